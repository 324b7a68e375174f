package cn.ixnoro.job.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;

/**
 * TimePickerDialog without the second onTimeSet of Android 4.1 to 4.4, whose onStop reports the
 * time again after the button did (and also when the dialog is only closed).
 */
public class FixTimePickerDialog extends TimePickerDialog {

	public FixTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, theme, listener, hourOfDay, minute, is24HourView);
	}

	@Override
	protected void onStop() {
		// From 5.0 on, onStop reports nothing and only releases the dialog's back callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			super.onStop();
		}
	}
}
