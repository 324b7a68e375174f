/*
 * Shows a small menu with a back button and two entries. One entry opens PageMessage with the
 * extra "debug_system" set to true; the other opens PageHideInterviewFeedback. Back simply
 * finishes the screen.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PageHideClientService extends BaseActivity {
	private View backView, messageView, problemView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_hide_client_service);
		backView = findViewById(R.id.page_hide_client_service_back);
		messageView = findViewById(R.id.page_hide_client_service_msg);
		problemView = findViewById(R.id.page_hide_client_service_problem);
		backView.setOnClickListener(clickListener);
		messageView.setOnClickListener(clickListener);
		problemView.setOnClickListener(clickListener);
	}

	/**
	 * Shared by the three views wired in onCreate; it chooses the action by view id and ignores
	 * other ids.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_hide_client_service_back:
				finish();
				break;
			case R.id.page_hide_client_service_msg:
				Intent msgIntent = new Intent(PageHideClientService.this, PageMessage.class);
				msgIntent.putExtra("debug_system", true);
				startActivity(msgIntent);
				break;
			case R.id.page_hide_client_service_problem:
				Intent problemIntent=new Intent(PageHideClientService.this,PageHideInterviewFeedback.class);
				startActivity(problemIntent);
				break;
			}
		}
	};
}
