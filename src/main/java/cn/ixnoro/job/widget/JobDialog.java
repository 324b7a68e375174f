/*
 * Modal job picker: it hosts a JobList, forwards its item selection to an OnJobSelectListener,
 * then closes.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;

import cn.ixnoro.job.R;

public class JobDialog extends Dialog {

	private JobList jobList;
	private OnJobSelectListener listener;

	public JobDialog(Context context, OnJobSelectListener listener) {
		super(context, R.style.Time_Theme_dialog);
		this.listener = listener;
		
		setContentView(R.layout.dlg_job);
		jobList = (JobList) findViewById(R.id.dlg_job_list);
		
		// Touches outside do not close the dialog. The window is sized to the display width minus
		// 80 px, so a 1080 px display gives 1000 px.
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
		Point defaultSize = new Point();
		window.getWindowManager().getDefaultDisplay().getSize(defaultSize);
		params.width = defaultSize.x - 80;
		window.setAttributes(params);
		
		JobList.ItemSelectListener jobListener = new JobList.ItemSelectListener() {
			@Override
			public void onItemSelect(int cateId, String jobCode, String jobName) {
				// With a null listener, a selection is ignored and the dialog stays open.
				if(JobDialog.this.listener != null){
					JobDialog.this.listener.onSelect(cateId, jobCode, jobName);
					JobDialog.this.dismiss();
				}
			}
		};
		jobList.setSelectListener(jobListener);
	}

	/*------------------------------------- 职位选择监听器 -------------------------------------*/

    public interface OnJobSelectListener {
        /**
         * Receives the category id, job code and job name exactly as JobList reports them.
         */
        public void onSelect(int cateId, String jobCode, String jobName);
    }
}
