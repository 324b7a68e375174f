package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import cn.ixnoro.job.R;

import com.filippudak.ProgressPieView.ProgressPieView;

/**
 * Upload progress shown as a pie with the percentage.
 */
public class ProgressPieDialog extends Dialog {

	private ProgressPieView pieView;

	public ProgressPieDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_progress_pie);
		pieView = (ProgressPieView) findViewById(R.id.dlg_progress_content);
	}

	/**
	 * progress is a percentage, 0 to 100.
	 */
	public void setProgress(int progress) {
		pieView.setProgress(progress);
		pieView.setText(progress + "%");
	}
}
