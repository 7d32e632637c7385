package com.solverex.ai.activity.main;

import android.os.Bundle;
import android.widget.ImageView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.util.ImageLoaderHelper;

/**
 * Opened from the gallery for a photo that went to correction: it shows only the photo from the
 * "MAIN_IMAGE" extra, with no recognised result.
 */
public class AiUnknownActivity extends BaseTaskActivity {
    private ImageView miv_main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_unknown);
        setCommonTitleText(R.string.ai_result);
        miv_main = (ImageView) findViewById(R.id.iv_main);
        ImageLoaderHelper.displayRoundedImageCached(getIntent().getStringExtra("MAIN_IMAGE"), miv_main, 10, true);
    }
}
