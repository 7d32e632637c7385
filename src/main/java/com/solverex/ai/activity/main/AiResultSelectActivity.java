/*
 * Shows the outcome of a photo recognition: the uploaded image plus up to five dish-name buttons,
 * built from the UploadPicBean.Data passed under the "AI_RESULT" extra. Tapping a name sends task
 * 1210 ("Photo/Detail") with the aid and that dish name. onTaskResult then forwards the returned
 * PicDetailBean data to AiResultActivity and closes this screen. The sixth button instead opens
 * AiCorrectActivity with the image URL and aid. initView must run before initData, because
 * initData writes into the views it looks up.
 */
package com.solverex.ai.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.PicDetailBean;
import com.solverex.ai.task.bean.UploadPicBean;
import com.solverex.ai.util.ImageLoaderHelper;

public class AiResultSelectActivity extends BaseTaskActivity implements View.OnClickListener {
    private static final String TAG = AiResultSelectActivity.class
            .getCanonicalName();

    private Button mbt_1, mbt_2, mbt_3, mbt_4, mbt_5, mbt_6;
    /**
     * Set only when the launching intent carries an "AI_RESULT" extra; onClick reads it for every
     * button.
     */
    private UploadPicBean.Data data;
    private ImageView miv_main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_result_select_layout);
        // Views have to be resolved here before initData sets their text or visibility.
        initView();

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable("AI_RESULT") != null) {
                data = (UploadPicBean.Data) getIntent().getExtras()
                        .getSerializable("AI_RESULT");
                initData(data);
            }
        }
    }

    private void initData(UploadPicBean.Data data) {
        ImageLoaderHelper.displayRoundedImageCached(data.getImageUrl(), miv_main, 10, true);
        // Each of the five buttons shows the dish name at its own index, or is hidden when the
        // list is shorter. For example, size 3 shows names 0 to 2 on bt_1 to bt_3 and sets bt_4
        // and bt_5 to GONE. Names past the fifth are not shown.
        int size = data.getDishNames().size();
        if (size >= 1)
            mbt_1.setText(data.getDishNames().get(0));
        else
            mbt_1.setVisibility(View.GONE);
        if (size >= 2)
            mbt_2.setText(data.getDishNames().get(1));
        else
            mbt_2.setVisibility(View.GONE);
        if (size >= 3)
            mbt_3.setText(data.getDishNames().get(2));
        else
            mbt_3.setVisibility(View.GONE);
        if (size >= 4)
            mbt_4.setText(data.getDishNames().get(3));
        else
            mbt_4.setVisibility(View.GONE);
        if (size >= 5)
            mbt_5.setText(data.getDishNames().get(4));
        else
            mbt_5.setVisibility(View.GONE);
    }

    private void initView() {
        setCommonTitleText(R.string.ai_result);
        mbt_1 = (Button) findViewById(R.id.bt_1);
        mbt_2 = (Button) findViewById(R.id.bt_2);
        mbt_3 = (Button) findViewById(R.id.bt_3);
        mbt_4 = (Button) findViewById(R.id.bt_4);
        mbt_5 = (Button) findViewById(R.id.bt_5);
        mbt_6 = (Button) findViewById(R.id.bt_6);
        mbt_1.setOnClickListener(this);
        mbt_2.setOnClickListener(this);
        mbt_3.setOnClickListener(this);
        mbt_4.setOnClickListener(this);
        mbt_5.setOnClickListener(this);
        mbt_6.setOnClickListener(this);
        miv_main = (ImageView) findViewById(R.id.iv_main_share);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // bt_1 to bt_5 map to dish indices 0 to 4. Each size check repeats the bound used in
        // initData, so a tap never reads past the end of the list.
        switch (v.getId()) {
            case R.id.bt_1:
                if (data.getDishNames().size() > 0)
                    photoDetail(data.getAid(), data.getDishNames().get(0));
                break;
            case R.id.bt_2:
                if (data.getDishNames().size() > 1)
                    photoDetail(data.getAid(), data.getDishNames().get(1));
                break;
            case R.id.bt_3:
                if (data.getDishNames().size() > 2)
                    photoDetail(data.getAid(), data.getDishNames().get(2));
                break;
            case R.id.bt_4:
                if (data.getDishNames().size() > 3)
                    photoDetail(data.getAid(), data.getDishNames().get(3));
                break;
            case R.id.bt_5:
                if (data.getDishNames().size() > 4)
                    photoDetail(data.getAid(), data.getDishNames().get(4));
                break;
            case R.id.bt_6: {

                // bt_6 hands the image URL and aid to AiCorrectActivity under the keys "IAMGE_URL"
                // and "A_ID", then closes this screen.
                Intent intent = new Intent(mContext, AiCorrectActivity.class);
                intent.putExtra("IAMGE_URL", data.getImageUrl());
                intent.putExtra("A_ID", data.getAid());
                startActivity(intent);
                finish();
            }
            break;
            default:
                break;
        }


    }

    private void photoDetail(String aid, String dishName) {
        // The progress dialog stays up until onTaskResult dismisses it. 1210 is the task id that
        // onTaskResult matches to recognise this request's reply.
        showProgressDialog();
        requestAsync(1210, "Photo/Detail", "GET", PicDetailBean.class

                , "aid", aid, "dishName", dishName);

    }

    @Override
    public void onTaskResult(int taskId, Object extParam, BaseBean response) {
        super.onTaskResult(taskId, extParam, response);

        // The dialog is dismissed for every task result, before the id is checked.
        dismissProgressDialog();

        switch (taskId) {
            case 1210:
                // On success the detail payload goes to AiResultActivity under the same
                // "AI_RESULT" key this screen reads, and this screen finishes. On failure this
                // screen stays open.
                if (response.isStatusSuccess()) {
                    Bundle bundle = new Bundle();
                    PicDetailBean picDetailBean = (PicDetailBean) response;
                    Intent intent = new Intent(mContext, AiResultActivity.class);
                    bundle.putSerializable("AI_RESULT", picDetailBean.getData());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }
                break;
            default:
                break;
        }
    }
}
