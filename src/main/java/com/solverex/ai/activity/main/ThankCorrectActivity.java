package com.solverex.ai.activity.main;

import android.os.Bundle;
import android.view.View;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;

/**
 * Thank-you screen opened by AiCorrectActivity once Photo/Correct has answered. It carries no
 * extras; the title bar's back and the finish button both close it.
 */
public class ThankCorrectActivity extends BaseTaskActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_correct);
        setCommonTitleText(R.string.correct_title);
        findViewById(R.id.bt_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_finish) {
            finish();
        }
    }
}
