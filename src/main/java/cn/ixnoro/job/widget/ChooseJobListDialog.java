/*
 * Shows a job picker dialog with one ItemChooseList row per name, about as wide as the screen less
 * 80 pixels, which outside touches do not close. Each row carries its category and code packed as
 * "cate#code"; choosing a row unpacks them, reports them to the listener, then dismisses the
 * dialog. Without a listener, choosing does nothing.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;

public class ChooseJobListDialog extends Dialog
{
	public interface OnJobChosenListener {
		void onJobChosen(String jobName, int cate, String code);
	}
	
	private Context context;
	private TextView titleView = null;
	private LinearLayout contentLayout = null;
	private OnJobChosenListener listener = null;
	
	/**
	 * The names, cates and codes arrays are read in parallel; cates and codes need at least
	 * names.length entries.
	 */
	public ChooseJobListDialog(Context context,
			String title, String[] names, int[] cates, String[] codes,
			OnJobChosenListener listener) {
		super(context, R.style.Time_Theme_dialog);
		this.context = context;
		this.listener = listener;
		this.setContentView(R.layout.dlg_choose_job_list);
		titleView = (TextView) findViewById(R.id.dlg_choose_job_list_title);
		contentLayout = (LinearLayout) findViewById(R.id.dlg_choose_job_list_content);
		this.setCanceledOnTouchOutside(false);
		titleView.setText(title);
		
		Window window = getWindow();
		WindowManager.LayoutParams param = window.getAttributes();  

	    Point size = new Point();  
	    Display display = window.getWindowManager().getDefaultDisplay();  
	    display.getSize(size);
	    // On a 1080-pixel-wide display this gives 1000.
	    param.width = size.x-80;
	    window.setAttributes(param);
	    
	    ItemChooseList.OnChooseListener itemSelectListener = new ItemChooseList.OnChooseListener() {
			@Override
			public void onChoose(final String name, Object extra) {
				if (ChooseJobListDialog.this.listener != null) {
					// extra has the form "cate#code"
					String[] tokens = String.valueOf(extra).split("#");
					ChooseJobListDialog.this.listener.onJobChosen(name, Integer.parseInt(tokens[0]), tokens[1]);
					// Dismisses only after the listener returns.
					ChooseJobListDialog.this.dismiss();
				}
			}
		};
		
		int length = names.length;
		for (int i = 0; i < length; i++) {
			ItemChooseList item = new ItemChooseList(this.context);
			// For example, cate 3 and code "A01" give "3#A01".
			String extra = cates[i] + "#" + codes[i];
			item.setText(names[i], extra, itemSelectListener);
			contentLayout.addView(item);
		}
	    
	}

}
