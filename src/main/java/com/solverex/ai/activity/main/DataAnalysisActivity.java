/*
 * Shows the details of one body-fat measurement and lets the user delete it, open the history list
 * or unbind the paired scale. onCreate reads the record id and connection flag from the Intent,
 * builds the views, then requests the record; onTaskResult fills the page through setDetailContent
 * or, after a delete, empties it with clearDetailContent and requests record 0 again. mDataId is
 * shared state: each loaded record replaces it, and the delete request sends it. The header's
 * connected or disconnected look is set from the Intent flag, then updated by device-state strings
 * on the EventBus and by the unbind action.
 */
package com.solverex.ai.activity.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.BodyFatDataDetailBean;
import com.solverex.ai.task.bean.UploadFatDataBean;
import com.solverex.ai.util.PrefUtil;
import com.solverex.ai.widget.BodyAnalysisUnit;
import com.solverex.ai.widget.dialog.CommonDialogUtils;
import com.solverex.ai.widget.dialog.CommonTextDialog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 体脂数据分析页面
 */
public class DataAnalysisActivity extends BaseTaskActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mWeightTv;
    private RelativeLayout mTitleBarRl;
    private RelativeLayout mTopRl;
    private TextView mTimeTv;
    private TextView mLastTv;
    private TextView mLastStatusTv;
    private TextView mFirstTv;
    private TextView mFirstStatusTv;
    private TextView mHistoryTv;
    private TextView mDeleteTv;
    private TextView mUnbindTv;
    private BodyAnalysisUnit mBmiBau;  //Bmi分析项
    private BodyAnalysisUnit mVisceralBau;  //内脏脂肪等级分析项
    private BodyAnalysisUnit mFatBau;  //体脂率分析项
    private CommonTextDialog mDialog;

    private BodyAnalysisUnit mMuscleBau;  //肌肉率分析项
    private BodyAnalysisUnit mWaterBau;  //水分率分析项
    private BodyAnalysisUnit mBoneBau;  //骨密度分析项
    /**
     * Starts as the DATA_ID extra, is replaced by the id of each non-zero record that loads, and
     * is the id sent with the delete request.
     */
    private int mDataId = 0;  //数据界面Id
    /**
     * Read only in initView; later connection changes update the header directly through the
     * String subscriber and the unbind dialog.
     */
    private boolean mConnectStatus;  //是否已和设备连接
    /**
     * Both icons get their bounds in initView, because setCompoundDrawables draws a drawable at
     * its own bounds and would show nothing without them.
     */
    private Drawable mUpDrawable;  //较上次、较首次上涨图标
    private Drawable mDownDrawable;  //较上次、较首次下跌图标
    /**
     * These grade colors are resolved once in initView so each call to setDetailContent can reuse
     * them instead of reading resources again.
     */
    private int mColor_facc13;  //等级颜色--低
    private int mColor_bba92e;  //等级颜色--偏低
    private int mColor_98CA5E;  //等级颜色--标准
    private int mColor_FF0000;  //等级颜色--高
    private int mColor_F9A250;  //等级颜色--偏高
    private int mColor_65863F;  //等级颜色--优
    private int mColor_FF6666;  //等级颜色--不足

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_analysis);

        // A missing extra gives 0, the same id used to reload after a delete or a return from
        // history.
        mDataId = getIntent().getIntExtra("DATA_ID", 0);
        mConnectStatus = getIntent().getBooleanExtra("CONNECT_STATUS", false);
        initView();
        //获取某一条测量数据详情
        getDataDetail(mDataId);
        // Registration comes before the post, so the String subscriber is already listening when
        // state strings arrive; the posted string itself matches neither branch of that subscriber
        // and is ignored here.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post("DEVICE_STATE_TRY_CONNECTED");
    }

    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mWeightTv = (TextView) findViewById(R.id.tv_weight);
        mTitleBarRl = (RelativeLayout) findViewById(R.id.rl_title_bar);
        mTopRl = (RelativeLayout) findViewById(R.id.rl_top);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mLastTv = (TextView) findViewById(R.id.tv_last);
        mLastStatusTv = (TextView) findViewById(R.id.tv_last_status);
        mFirstTv = (TextView) findViewById(R.id.tv_first);
        mFirstStatusTv = (TextView) findViewById(R.id.tv_first_status);
        mHistoryTv = (TextView) findViewById(R.id.tv_history);
        mDeleteTv = (TextView) findViewById(R.id.tv_delete);
        mUnbindTv = (TextView) findViewById(R.id.tv_unbind);
        mBmiBau = (BodyAnalysisUnit) findViewById(R.id.bau_bmi);
        mVisceralBau = (BodyAnalysisUnit) findViewById(R.id.bau_visceral_fat);
        mFatBau = (BodyAnalysisUnit) findViewById(R.id.bau_fat);
        mMuscleBau = (BodyAnalysisUnit) findViewById(R.id.bau_muscle);
        mWaterBau = (BodyAnalysisUnit) findViewById(R.id.bau_water);
        mBoneBau = (BodyAnalysisUnit) findViewById(R.id.bau_bone);
        mBackIv.setOnClickListener(this);
        mHistoryTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this must come after it; delete stays
        // disabled until a record with a non-zero id loads.
        mDeleteTv.setClickable(false);
        mUnbindTv.setOnClickListener(this);
        mTitleTv.setText(mConnectStatus ? "星禾体脂秤已连接" : "星禾体脂秤未连接");
        // The same flag picks both header backgrounds: a drawable when connected, a plain color
        // when not.
        mTitleBarRl.setBackgroundResource(mConnectStatus ? R.drawable.common_bg : R.color.common_aaaaaa);
        mTopRl.setBackgroundResource(mConnectStatus ? R.drawable.common_bg : R.color.common_aaaaaa);
        mUpDrawable = getResources().getDrawable(R.drawable.date_icon_up);
        mUpDrawable.setBounds(0, 0, mUpDrawable.getMinimumWidth(), mUpDrawable.getMinimumHeight());
        mDownDrawable = getResources().getDrawable(R.drawable.date_icon_down);
        mDownDrawable.setBounds(0, 0, mDownDrawable.getMinimumWidth(), mDownDrawable.getMinimumHeight());
        mColor_facc13 = getResources().getColor(R.color.common_facc13);
        mColor_bba92e = getResources().getColor(R.color.common_bba92e);
        mColor_98CA5E = getResources().getColor(R.color.common_98ca5e);
        mColor_FF0000 = getResources().getColor(R.color.common_ff0000);
        mColor_F9A250 = getResources().getColor(R.color.common_f9a250);
        mColor_65863F = getResources().getColor(R.color.common_65863f);
        mColor_FF6666 = getResources().getColor(R.color.common_ff6666);
    }

    /**
     * 获取某一条测量数据详情
     * @Param dataId 数据界面Id
     */
    private void getDataDetail(int dataId) {
        // Every request result goes through onTaskResult, which dismisses this dialog whatever the
        // request id.
        showProgressDialog();
        // Request id 2030 is the key onTaskResult uses to route the response to the detail branch.
        requestAsync(2030, "BodyFat/DataDetail", "GET",
                BodyFatDataDetailBean.class,
                "dataId", "" + dataId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_history:
                // Request code 3 is matched in onActivityResult, where result code 4 triggers a
                // reload.
                startActivityForResult(new Intent(this, DataHistoryActivity.class), 3);
                break;
            case R.id.tv_delete:
                // Both confirmation dialogs are kept in the one mDialog field, so each confirm
                // listener dismisses the most recently shown dialog.
                mDialog = CommonDialogUtils.showCommonDialogText(this, "",
                        "确认删除该数据", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The delete runs only after confirmation; its response arrives in
                                // onTaskResult under id 2034, which clears the page on success.
                                mDialog.dismiss();
                                //删除某一条测量数据
                                requestAsync(2034, "BodyFat/DelData",
                                        BaseBean.class,
                                        "dataId", "" + mDataId);
                            }
                        });
                break;
            case R.id.tv_unbind:
                mDialog = CommonDialogUtils.showCommonDialogText(this, "",
                        "解除匹配后,下次测量需重新完成设备链接匹配,确认解除?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                //清空保存的蓝牙设备Mac地址，并进行UI刷新
                                PrefUtil.putString("KEY_BLE_MAC_ADDRESS", "");
                                showToast("解除成功");
                                // Goes out to other subscribers; this page's own String subscriber
                                // matches neither of its branches for this string.
                                EventBus.getDefault().post("UNBIND_MAC_ADRESS");
                                mTitleTv.setText("星禾体脂秤未连接");
                                mTitleBarRl.setBackgroundResource(R.color.common_aaaaaa);
                                mTopRl.setBackgroundResource(R.color.common_aaaaaa);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Subscriber
    public void onEventReceive(UploadFatDataBean.Data bean) {
        // Other action names are ignored; on this one the page loads the record whose id arrived
        // with the event.
        if ("GET_BODYFAT_DATA_SUCCEED".equals(bean.getEventActionsName())) {
            getDataDetail(bean.getDataId());
        }
    }

    /**
     * 设备连接状态变化时刷新标题栏
     *
     * @param str
     */
    @Subscriber
    public void onEventReceive(String str) {
        // Any other string, including the one this page posts in onCreate, leaves the header
        // unchanged.
        if ("DEVICE_STATE_CONNECTED".equals(str)) {
            mTitleTv.setText("星禾体脂秤已连接");
            mTitleBarRl.setBackgroundResource(R.drawable.common_bg);
            mTopRl.setBackgroundResource(R.drawable.common_bg);
        } else if ("DEVICE_STATE_DISCONNECTED".equals(str)) {
            mTitleTv.setText("星禾体脂秤未连接");
            mTitleBarRl.setBackgroundResource(R.color.common_aaaaaa);
            mTopRl.setBackgroundResource(R.color.common_aaaaaa);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops calling this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTaskResult(int requestId, Object obj, BaseBean result) {
        super.onTaskResult(requestId, obj, result);
        // Runs for every request id, including the delete, which showed no progress dialog of its
        // own.
        dismissProgressDialog();
        switch (requestId) {
            case 2030:
                if (result.isStatusSuccess()) {
                    // For this request the result bean is cast back to the detail type.
                    BodyFatDataDetailBean fatDataDetailBean = (BodyFatDataDetailBean) result;
                    // A record with id 0 is treated as having no data: the page is left as it is
                    // and delete stays disabled.
                    if (fatDataDetailBean.getData().getDataId() == 0) {
                        mDeleteTv.setClickable(false);
                    } else {
                        setDetailContent(fatDataDetailBean.getData());
                        // Saving the loaded id makes a later delete target the record on screen,
                        // even when the request was made with id 0.
                        mDataId = fatDataDetailBean.getData().getDataId();
                        mDeleteTv.setClickable(true);
                    }
                }
                break;
            case 2034:
                if (result.isStatusSuccess()) {
                    // The page is emptied and delete disabled first, then record 0 is requested;
                    // if that reply has id 0 the page stays empty.
                    clearDetailContent();
                    mDeleteTv.setClickable(false);
                    getDataDetail(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code is passed to the superclass unchanged.
        if (requestCode == 3 && resultCode == 4) {
            //从历史数据界面返回，重新获取最新的测量数据
            getDataDetail(0);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 显示某一条测量数据详情
     */
    private void setDetailContent(BodyFatDataDetailBean.Data fatDataDetail) {
        // Fills every field from one record; setGradeVisible below undoes the hidden grades left
        // by clearDetailContent.
        mWeightTv.setText(fatDataDetail.getWeight());
        mTimeTv.setText(fatDataDetail.getTestTime());
        mBmiBau.setScore(fatDataDetail.getBmi());
        mVisceralBau.setScore(fatDataDetail.getVisceralFat());
        mFatBau.setScore(fatDataDetail.getBodyFat());
        mMuscleBau.setScore(fatDataDetail.getMuscleRate());
        mWaterBau.setScore(fatDataDetail.getWaterContent());
        mBoneBau.setScore(fatDataDetail.getBoneQuality());

        // Only the size of the change is shown: a value of -1.5 appears as "1.5kg", and its sign
        // picks the arrow below.
        mLastTv.setText(Math.abs(fatDataDetail.getCompareToLastTime()) + "kg");
        mFirstTv.setText(Math.abs(fatDataDetail.getCompareToFirstTime()) + "kg");
        // Only a value above 0 gets the up arrow, so a change of exactly 0 shows the down arrow.
        mLastStatusTv.setCompoundDrawables(null, null, fatDataDetail.getCompareToLastTime() > 0 ? mUpDrawable : mDownDrawable, null);
        mFirstStatusTv.setCompoundDrawables(null, null, fatDataDetail.getCompareToFirstTime() > 0 ? mUpDrawable : mDownDrawable, null);

        // Grades are made visible before the status switches, so a status outside a switch's cases
        // still shows whatever grade text and colors the unit had before.
        mBmiBau.setGradeVisible(View.VISIBLE);
        mVisceralBau.setGradeVisible(View.VISIBLE);
        mFatBau.setGradeVisible(View.VISIBLE);
        mMuscleBau.setGradeVisible(View.VISIBLE);
        mWaterBau.setGradeVisible(View.VISIBLE);
        mBoneBau.setGradeVisible(View.VISIBLE);

        // BMI uses four levels, 1 to 4, from low to high; each level sets the label, its text
        // color and its matching background together.
        switch (fatDataDetail.getBmiStatus()) {
            case 1:
                mBmiBau.setGrade("偏低");
                mBmiBau.setGradeTextColor(mColor_bba92e);
                mBmiBau.setGradeBackground(R.drawable.rectangle_runway_bba92e);
                break;
            case 2:
                mBmiBau.setGrade("标准");
                mBmiBau.setGradeTextColor(mColor_98CA5E);
                mBmiBau.setGradeBackground(R.drawable.rectangle_runway_98ca5e);
                break;
            case 3:
                mBmiBau.setGrade("偏高");
                mBmiBau.setGradeTextColor(mColor_F9A250);
                mBmiBau.setGradeBackground(R.drawable.rectangle_runway_f9a250);
                break;
            case 4:
                mBmiBau.setGrade("高");
                mBmiBau.setGradeTextColor(mColor_FF0000);
                mBmiBau.setGradeBackground(R.drawable.rectangle_runway_ff0000);
                break;
            default:
                break;
        }

        // Visceral fat uses three levels that begin at standard, so 1 here means standard, not
        // low.
        switch (fatDataDetail.getVisceralFatStatus()) {
            case 1:
                mVisceralBau.setGrade("标准");
                mVisceralBau.setGradeTextColor(mColor_98CA5E);
                mVisceralBau.setGradeBackground(R.drawable.rectangle_runway_98ca5e);
                break;
            case 2:
                mVisceralBau.setGrade("偏高");
                mVisceralBau.setGradeTextColor(mColor_F9A250);
                mVisceralBau.setGradeBackground(R.drawable.rectangle_runway_f9a250);
                break;
            case 3:
                mVisceralBau.setGrade("高");
                mVisceralBau.setGradeTextColor(mColor_FF0000);
                mVisceralBau.setGradeBackground(R.drawable.rectangle_runway_ff0000);
                break;
            default:
                break;
        }

        // Body fat has the widest scale, five levels from low to high; for example 3 shows the
        // standard label in green.
        switch (fatDataDetail.getBodyFatStatus()) {
            case 1:
                mFatBau.setGrade("低");
                mFatBau.setGradeTextColor(mColor_facc13);
                mFatBau.setGradeBackground(R.drawable.rectangle_runway_facc13);
                break;
            case 2:
                mFatBau.setGrade("偏低");
                mFatBau.setGradeTextColor(mColor_bba92e);
                mFatBau.setGradeBackground(R.drawable.rectangle_runway_bba92e);
                break;
            case 3:
                mFatBau.setGrade("标准");
                mFatBau.setGradeTextColor(mColor_98CA5E);
                mFatBau.setGradeBackground(R.drawable.rectangle_runway_98ca5e);
                break;
            case 4:
                mFatBau.setGrade("偏高");
                mFatBau.setGradeTextColor(mColor_F9A250);
                mFatBau.setGradeBackground(R.drawable.rectangle_runway_f9a250);
                break;
            case 5:
                mFatBau.setGrade("高");
                mFatBau.setGradeTextColor(mColor_FF0000);
                mFatBau.setGradeBackground(R.drawable.rectangle_runway_ff0000);
                break;
            default:
                break;
        }

        // Muscle, water and bone each use three levels, with 3 as the best grade; muscle's lowest
        // label differs from the label water and bone use.
        switch (fatDataDetail.getMuscleRateStatus()) {
            case 1:
                mMuscleBau.setGrade("偏低");
                mMuscleBau.setGradeTextColor(mColor_bba92e);
                mMuscleBau.setGradeBackground(R.drawable.rectangle_runway_bba92e);
                break;
            case 2:
                mMuscleBau.setGrade("标准");
                mMuscleBau.setGradeTextColor(mColor_98CA5E);
                mMuscleBau.setGradeBackground(R.drawable.rectangle_runway_98ca5e);
                break;
            case 3:
                mMuscleBau.setGrade("优");
                mMuscleBau.setGradeTextColor(mColor_65863F);
                mMuscleBau.setGradeBackground(R.drawable.rectangle_runway_65863f);
                break;
            default:
                break;
        }

        switch (fatDataDetail.getWaterContentStatus()) {
            case 1:
                mWaterBau.setGrade("不足");
                mWaterBau.setGradeTextColor(mColor_FF6666);
                mWaterBau.setGradeBackground(R.drawable.rectangle_runway_ff6666);
                break;
            case 2:
                mWaterBau.setGrade("标准");
                mWaterBau.setGradeTextColor(mColor_98CA5E);
                mWaterBau.setGradeBackground(R.drawable.rectangle_runway_98ca5e);
                break;
            case 3:
                mWaterBau.setGrade("优");
                mWaterBau.setGradeTextColor(mColor_65863F);
                mWaterBau.setGradeBackground(R.drawable.rectangle_runway_65863f);
                break;
            default:
                break;
        }

        switch (fatDataDetail.getBoneQualityStatus()) {
            case 1:
                mBoneBau.setGrade("不足");
                mBoneBau.setGradeTextColor(mColor_FF6666);
                mBoneBau.setGradeBackground(R.drawable.rectangle_runway_ff6666);
                break;
            case 2:
                mBoneBau.setGrade("标准");
                mBoneBau.setGradeTextColor(mColor_98CA5E);
                mBoneBau.setGradeBackground(R.drawable.rectangle_runway_98ca5e);
                break;
            case 3:
                mBoneBau.setGrade("优");
                mBoneBau.setGradeTextColor(mColor_65863F);
                mBoneBau.setGradeBackground(R.drawable.rectangle_runway_65863f);
                break;
            default:
                break;
        }
    }

    /**
     * 删除某一条数据之后，需清空页面详情
     */
    private void clearDetailContent() {
        // Each value becomes a dash so the page shows no figures from the deleted record.
        mWeightTv.setText("--");
        mTimeTv.setText("--");
        mBmiBau.setScore("--");
        mVisceralBau.setScore("--");
        mFatBau.setScore("--");
        mMuscleBau.setScore("--");
        mWaterBau.setScore("--");
        mBoneBau.setScore("--");

        mLastTv.setText("--kg");
        mFirstTv.setText("--kg");
        // Removing the arrows keeps the "--kg" placeholders from showing a direction.
        mLastStatusTv.setCompoundDrawables(null, null, null, null);
        mFirstStatusTv.setCompoundDrawables(null, null, null, null);

        // INVISIBLE rather than GONE hides the grades but keeps their space, so the layout does
        // not shift when they come back.
        mBmiBau.setGradeVisible(View.INVISIBLE);
        mVisceralBau.setGradeVisible(View.INVISIBLE);
        mFatBau.setGradeVisible(View.INVISIBLE);
        mMuscleBau.setGradeVisible(View.INVISIBLE);
        mWaterBau.setGradeVisible(View.INVISIBLE);
        mBoneBau.setGradeVisible(View.INVISIBLE);
    }
}
