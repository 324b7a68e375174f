/*
 * Shows an intro screen whose next control opens PageAppointmentGuide and finishes this activity,
 * so backing out of the guide skips this screen.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PageAppointmentGuideEntry extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_appointment_guide_entry);
		
		View next = findViewById(R.id.page_appointment_guide_entry_next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PageAppointmentGuideEntry.this, PageAppointmentGuide.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
