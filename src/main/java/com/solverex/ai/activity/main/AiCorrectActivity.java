/*
 * Lets the user submit a corrected answer for a recognised photo. The photo URL and the answer id
 * arrive as the extras IAMGE_URL and A_ID, and the image is shown with rounded corners. The submit
 * button posts the trimmed text with the id to Photo/Correct under request code 1010. onTaskResult
 * matches that code, dismisses the progress dialog that putCorrect showed, and on success opens
 * ThankCorrectActivity.
 */
package com.solverex.ai.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.CorrectBean;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.StringUtils;

public class AiCorrectActivity extends BaseTaskActivity implements View.OnClickListener{

	private static final String TAG = AiCorrectActivity.class.getCanonicalName();
	private String iamge_url;
	private String a_id;
	private ImageView miv_main;
	private Button msubmit;
	
	private EditText met_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ai_correct_layout);
		initView();
		// Without extras, no image is loaded and a_id stays null.
		if(getIntent().getExtras() != null){
			iamge_url = getIntent().getExtras().getString("IAMGE_URL");
			a_id = getIntent().getExtras().getString("A_ID");
			
			ImageLoaderHelper.displayRoundedImage(iamge_url, miv_main, R.drawable.general_pic_loading, 10);

		}
	}
	
	private void initView() {
		setCommonTitleText(R.string.correct_title);
		
		miv_main = (ImageView) findViewById(R.id.iv_main);
		msubmit = (Button) findViewById(R.id.submit);
		msubmit.setOnClickListener(this);
		met_name = (EditText) findViewById(R.id.et_name);
		// The name field also sends its clicks to onClick, where only the submit id does anything.
		met_name.setOnClickListener(this);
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
		
		switch (v.getId()) {
		case R.id.submit:
			// Text made only of spaces counts as empty.
			if(StringUtils.isEmpty(met_name.getText().toString())){
				showToast(R.string.submit_tips);
			}else{
				// The emptiness check and this send both read the current text; only the trimmed
				// version is sent.
				putCorrect(a_id,met_name.getText().toString().trim());
			}
			
			break;

		default:
			break;
		}
	}
	private void putCorrect(String a_id, String answer ) {
		showProgressDialog();
		// The code 1010 ties the reply to onTaskResult, and the trailing arguments alternate
		// parameter names and values.
		requestAsync(1010,"Photo/Correct","POST",CorrectBean.class,
				"aid",a_id,
				"answer",answer);
	}
	@Override
	public void onTaskResult(int updateWho, Object taskParams, BaseBean bean) {
		super.onTaskResult(updateWho, taskParams, bean);
		// Only an accepted answer opens the thank-you screen and finishes this activity; a refused
		// one keeps it open with the server's message.
		if (updateWho == 1010) {
			dismissProgressDialog();
			if (bean.isStatusSuccess()) {
				Intent intent = new Intent(mContext,ThankCorrectActivity.class);
				startActivity(intent);
				
				// Because this activity finishes, going back from the thank-you screen skips this
				// form.
				finish();
			}
		}
	}
	
}
