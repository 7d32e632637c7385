/*
 * Edits sex, height, weight and birth year. onCreate loads the choice arrays and requests the
 * saved body data; the reply fills the labels and the wheel start indexes. Each row opens a
 * SingleSelectWheelDialog that is built on its first tap, and a pick writes straight into the
 * label. The operation button checks that no label still shows the please-select text, strips the
 * unit suffixes, maps sex to 1 or 0 and posts the update. On success, mSource decides between just
 * closing and opening BindMobileActivity after a home refresh.
 */
package com.solverex.ai.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.BodyDataBean;
import com.solverex.ai.util.StringUtils;
import com.solverex.ai.widget.dialog.SingleSelectWheelDialog;

import org.simple.eventbus.EventBus;

/**
 * 身体数据界面
 */
public class BodyDataActivity extends BaseTaskActivity implements View.OnClickListener {
    private LinearLayout mBirthdayLl;
    private LinearLayout mHeightLl;
    private LinearLayout mWeightLl;
    private LinearLayout mSexLl;
    private TextView mSexTv;
    private TextView mHeightTv;
    private TextView mWeightTv;
    private TextView mBirthdayTv;
    private Dialog mYearDialog;
    private Dialog mHeightDialog;
    private Dialog mWeightDialog;
    private Dialog mSexDialog;
    private String[] mYearArray;
    private String[] mHeightArray;
    private String[] mWeightArray;
    private String[] mSexArray;
    /**
     * Start positions for each wheel, kept until the body data reply replaces them; each is read
     * only when its dialog is first built, so later changes do not move an existing wheel.
     */
    private int mYearIndex = 80;
    private int mHeightIndex = 120;
    private int mWeightIndex = 50;
    private int mSexIndex = 0;
    private int mSource;//0：保存后关闭  1：保存后进入绑定手机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_data);
        // A missing extra gives 0, the close-after-save path.
        mSource = getIntent().getIntExtra("SOURCE", 0);
        initView();
        // The arrays are loaded before the request is sent because its reply looks values up in
        // them through getArrayIndex.
        initArray();
        showProgressDialog();
        requestAsync(2010, "User/BodyData", "GET", BodyDataBean.class, new String[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissAllWheelDialog();
    }

    private void initView() {
        setCommonTitleText(R.string.body_data);
        // The button text is complete or next step depending on mSource, matching whether saving
        // ends here or goes on to phone binding.
        setOperationTextView(getString(mSource == 0 ? R.string.complete : R.string.next_step), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDataComplete()) {
                    // Unit suffixes added by the wheels or the reply are removed before sending,
                    // so "170cm" becomes "170"; text without the suffix is sent unchanged.
                    String heightValue = mHeightTv.getText().toString().contains("cm") ? mHeightTv.getText().toString().replace("cm", "") : mHeightTv.getText().toString();
                    String weightValue = mWeightTv.getText().toString().contains("kg") ? mWeightTv.getText().toString().replace("kg", "") : mWeightTv.getText().toString();
                    // Only the exact male label maps to 1; any other text sends 0.
                    String sexValue = mSexTv.getText().toString().equals("男") ? "1" : "0";
                    showProgressDialog();
                    requestAsync(2012, "User/UpdateBodyData", BaseBean.class,
                            "birthday", mBirthdayTv.getText().toString()
                            , "gender", sexValue, "height", heightValue, "weight", weightValue);
                }
            }
        }, 0);
        mSexTv = (TextView) findViewById(R.id.tv_sex);
        mHeightTv = (TextView) findViewById(R.id.tv_height);
        mWeightTv = (TextView) findViewById(R.id.tv_weight);
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);
        mSexLl = (LinearLayout) findViewById(R.id.ll_sex);
        mHeightLl = (LinearLayout) findViewById(R.id.ll_height);
        mWeightLl = (LinearLayout) findViewById(R.id.ll_weight);
        mBirthdayLl = (LinearLayout) findViewById(R.id.ll_birthday);
        mSexLl.setOnClickListener(this);
        mHeightLl.setOnClickListener(this);
        mWeightLl.setOnClickListener(this);
        mBirthdayLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.ll_sex://性别
                // The dialog is created once with the index current at that moment; onSelect only
                // updates the label, so picks do not change the stored index.
                if (mSexDialog == null) {
                    mSexDialog = new SingleSelectWheelDialog(mContext)
                            .setData(mSexArray, mSexIndex, new SingleSelectWheelDialog.OnWheelSelectListener() {
                                @Override
                                public void onSelect(int id, int index) {
                                    mSexTv.setText(mSexArray[index]);
                                }
                            })
                            .setTitle(getString(R.string.sex));
                }
                if (!mSexDialog.isShowing()) {
                    mSexDialog.show();
                }
                break;
            case R.id.ll_height://身高
                if (mHeightDialog == null) {
                    mHeightDialog = new SingleSelectWheelDialog(mContext)
                            .setData(mHeightArray, mHeightIndex, new SingleSelectWheelDialog.OnWheelSelectListener() {
                                @Override
                                public void onSelect(int id, int index) {
                                    // The cm suffix is added for display and stripped again on
                                    // save.
                                    mHeightTv.setText(mHeightArray[index] + "cm");
                                }
                            })
                            .setTitle(getString(R.string.height));
                }
                if (!mHeightDialog.isShowing()) {
                    mHeightDialog.show();
                }
                break;
            case R.id.ll_weight://体重
                if (mWeightDialog == null) {
                    mWeightDialog = new SingleSelectWheelDialog(mContext)
                            .setData(mWeightArray, mWeightIndex, new SingleSelectWheelDialog.OnWheelSelectListener() {
                                @Override
                                public void onSelect(int id, int index) {
                                    mWeightTv.setText(mWeightArray[index] + "kg");
                                }
                            })
                            .setTitle(getString(R.string.weight));
                }
                if (!mWeightDialog.isShowing()) {
                    mWeightDialog.show();
                }
                break;
            case R.id.ll_birthday://出生年份
                if (mYearDialog == null) {
                    mYearDialog = new SingleSelectWheelDialog(mContext)
                            .setData(mYearArray, mYearIndex, new SingleSelectWheelDialog.OnWheelSelectListener() {
                                @Override
                                public void onSelect(int id, int index) {
                                    mBirthdayTv.setText(mYearArray[index]);
                                }
                            })
                            .setTitle(getString(R.string.born_year));
                }
                if (!mYearDialog.isShowing()) {
                    mYearDialog.show();
                }
                break;
        }
    }


    @Override
    public void onTaskResult(int taskId, Object data, BaseBean resultBean) {
        super.onTaskResult(taskId, data, resultBean);
        dismissProgressDialog();
        switch (taskId) {
            case 2010://进入身体数据界面后请求
                if (resultBean.isStatusSuccess()) {
                    BodyDataBean baseBean = (BodyDataBean) resultBean;
                    // Gender 1 shows male and any other non-empty value shows female; the matching
                    // index is looked up so a wheel built later opens on the shown value.
                    if (!StringUtils.isEmpty(baseBean.getData().getGender())) {
                        mSexTv.setText(baseBean.getData().getGender().equals("1") ? "男" : "女");
                        mSexIndex = getArrayIndex(mSexArray, baseBean.getData().getGender().equals("1") ? "男" : "女");
                    }
                    // A height or weight of "0" or empty counts as unset and leaves the label and
                    // default index untouched.
                    if (!"0".equals(baseBean.getData().getHeight()) && !StringUtils.isEmpty(baseBean.getData().getHeight())) {
                        mHeightTv.setText(baseBean.getData().getHeight() + "cm");
                        mHeightIndex = getArrayIndex(mHeightArray, baseBean.getData().getHeight());
                    }
                    if (!"0".equals(baseBean.getData().getWeight()) && !StringUtils.isEmpty(baseBean.getData().getWeight())) {
                        mWeightTv.setText(baseBean.getData().getWeight() + "kg");
                        mWeightIndex = getArrayIndex(mWeightArray, baseBean.getData().getWeight());
                    }
                    // For birthday, the unset marker is "0001" rather than "0".
                    if (!"0001".equals(baseBean.getData().getBirthday()) && !StringUtils.isEmpty(baseBean.getData().getBirthday())) {
                        mBirthdayTv.setText(baseBean.getData().getBirthday());
                        mYearIndex = getArrayIndex(mYearArray, baseBean.getData().getBirthday());
                    }
                } else {
                    showToast(resultBean.getMsg());
                }
                break;
            case 2012:
                if (resultBean.isStatusSuccess()) {
                    // Source 0 just closes. Source 1 opens phone binding, asks the home screen to
                    // refresh, then closes. Any other value leaves this screen open.
                    switch (mSource) {
                        case 0:
                            finish();
                            break;
                        case 1:
                            startActivity(new Intent(this, BindMobileActivity.class));
                            EventBus.getDefault().post("REFRESH_HOME_DATA");
                            finish();
                            break;
                    }
                } else {
                    showToast(resultBean.getMsg());
                }
                break;
        }
    }


    private void initArray() {
        mYearArray = getResources().getStringArray(R.array.array_birth_year);
        mHeightArray = getResources().getStringArray(R.array.height);
        mWeightArray = getResources().getStringArray(R.array.weight);
        mSexArray = getResources().getStringArray(R.array.gender);
    }

    /**
     * A linear search that returns the first exact match, or 0 when nothing matches or the array
     * is empty. For example, "b" in {"a","b","c"} gives 1 and "z" gives 0, so an unknown server
     * value opens the wheel on its first item.
     */
    private int getArrayIndex(String[] array, String value) {
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Runs from onDestroy so no wheel dialog stays showing over the finished activity; each
     * dismiss has its own try block, so a failure on one does not stop the rest.
     */
    private void dismissAllWheelDialog() {
        if (mYearDialog != null && mYearDialog.isShowing()) {
            try {
                mYearDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (mHeightDialog != null && mHeightDialog.isShowing()) {
            try {
                mHeightDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (mWeightDialog != null && mWeightDialog.isShowing()) {
            try {
                mWeightDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (mSexDialog != null && mSexDialog.isShowing()) {
            try {
                mSexDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Checks run in a fixed order (sex, height, weight, birth year), and only the first field
     * still showing the please-select text gets a toast.
     */
    private boolean isDataComplete() {
        if (mSexTv.getText().toString().equals(getResources().getString(R.string.please_select))) {
            showToast(" 请选择性别");
            return false;
        } else if (mHeightTv.getText().toString().equals(getResources().getString(R.string.please_select))) {
            showToast("请选择身高");
            return false;
        } else if (mWeightTv.getText().toString().equals(getResources().getString(R.string.please_select))) {
            showToast("请选择体重");
            return false;
        } else if (mBirthdayTv.getText().toString().equals(getResources().getString(R.string.please_select))) {
            showToast("请选择出生年份");
            return false;
        }
        return true;
    }
}
