/*
 * Shows the about layout and closes the page when the back view is tapped; other behaviour comes
 * from BaseActivity.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.view.View;

public class PageAbout extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_about);
		
		View back = findViewById(R.id.page_about_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
