/*
 * Replaces the base horizontal slides with vertical transitions: on entry the new activity comes
 * in toward the top, and on exit it leaves toward the bottom.
 */
package com.solverex.ai.framework;

import android.os.Bundle;

import com.solverex.ai.R;

/**
 * 统一的上下动画的基类Activity
 */
public abstract class BaseUpDownActivity extends BaseCommonTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, and BaseActivity.onCreate then calls the override again.
		enterAnimation();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		super.finish();
		exitAnimation();
	}
	
	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.in_to_top, R.anim.no_anim);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
	}

}
