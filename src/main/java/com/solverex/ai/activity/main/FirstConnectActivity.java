/*
 * Runs the waiting screen after a scale connection attempt. It spins a loading image, posts
 * "DEVICE_STATE_TRY_CONNECTED" on EventBus, and waits for an UploadFatDataBean.Data event named
 * "GET_BODYFAT_DATA_SUCCEED". When that event arrives it shows the weight, fades it, and three
 * seconds later closes itself and opens DataAnalysisActivity with the event's data id. The
 * how-to-use link instead opens HtmlActivity with the URL from the intent. onDestroy stops the
 * animations, drops the pending switch and unregisters from EventBus.
 */
package com.solverex.ai.activity.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.UploadFatDataBean;
import com.solverex.ai.util.AppLogger;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FirstConnectActivity extends BaseTaskActivity implements View.OnClickListener {
    private static final String TAG = FirstConnectActivity.class.getCanonicalName();
    ImageView mImageLoading;
    TextView mtv_weight;
    /**
     * Holds the last rotation angle the animator reported, so a new rotation starts from where the
     * last one stopped.
     */
    float currentValue = 0;
    ObjectAnimator objAnim = null;
    private String webview_url;
    /**
     * Holds the data id from the latest weight event, which is passed on to DataAnalysisActivity.
     */
    private int dataId;
    /**
     * Posts the delayed switch to the analysis screen; onDestroy removes its callbacks.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fist_connect_layout);
        initView();

        Bundle bundle = getIntent().getExtras();
        // An absent URL becomes an empty string, which the how-to-use link passes to HtmlActivity.
        webview_url = bundle.getString("WEBVIEW_URL", "");

        // Posted after initView, which has already registered this screen as a subscriber.
        EventBus.getDefault().post("DEVICE_STATE_TRY_CONNECTED");

    }

    private void initView() {
        setBackgroundResource(R.drawable.common_bg);
        findViewById(R.id.tv_how_use).setOnClickListener(this);

        mtv_weight = (TextView) findViewById(R.id.tv_weight);

        setBackImageView(R.drawable.general_navig_return, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        EventBus.getDefault().register(this);
        mImageLoading = (ImageView) findViewById(R.id.iv_loading);
        startAnimation();
    }


    @Subscriber
    public void onEventReceive(UploadFatDataBean.Data bean) {
        // Other action names arriving with the same event type are ignored.
        if ("GET_BODYFAT_DATA_SUCCEED".equals(bean.getEventActionsName())) {
            AppLogger.logInfoTagged("BF_ID", bean.getDataId() + "Weight: " + bean.getWeight());
            dataId = bean.getDataId();
            mtv_weight.setText(bean.getWeight());
            startWeightAnimation();
        }
    }


    public void startAnimation() {
        // Makes one full turn from currentValue - 360 to currentValue every 3000 ms, repeated
        // forever; starting from 0, it turns from -360 to 0.
        objAnim = ObjectAnimator.ofFloat(mImageLoading, "Rotation", currentValue - 360, currentValue);
        objAnim.setDuration(3000);
        objAnim.setRepeatCount(ValueAnimator.INFINITE);
        objAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (Float) animation.getAnimatedValue();
            }
        });
        objAnim.start();
    }


    public void startWeightAnimation() {
        // Fades the weight text from fully visible to invisible over 1000 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        mtv_weight.startAnimation(alphaAnimation);
        alphaAnimation.setRepeatCount(3);

        // After 3000 ms this screen finishes and DataAnalysisActivity opens with CONNECT_STATUS
        // true and the stored data id.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(mContext, DataAnalysisActivity.class);
                intent.putExtra("CONNECT_STATUS", true);
                intent.putExtra("DATA_ID", dataId);
                FirstConnectActivity.this.startActivity(intent);
            }
        }, 3000);
    }

    public void pauseAnimation() {
        // Stops the endless rotation and any running view animations; it is called from onDestroy.
        objAnim.cancel();
        mImageLoading.clearAnimation();
        mtv_weight.clearAnimation();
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
        pauseAnimation();
        // A screen left before its three seconds are up opens no analysis.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
       // The how-to-use link opens the page in HtmlActivity and closes this screen, which also
       // drops any pending switch to analysis.
       if(v.getId()==R.id.tv_how_use){

           Intent intent = new Intent(mContext, HtmlActivity.class);
           intent.putExtra("WEBVIEW_URL", webview_url);
           startActivity(intent);
           finish();
       }
    }
}
