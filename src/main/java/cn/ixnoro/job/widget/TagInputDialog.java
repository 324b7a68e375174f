/*
 * Collects one free-text tag in a modal dialog sized to the display width minus 80 pixels, and
 * hands it to a TagInputListener. The cancel view dismisses the dialog and notifies onCancel. The
 * confirm view shows a toast and stays open when the field is empty; otherwise it dismisses and
 * passes the text to onConfirm. A null listener is allowed.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.R;

public class TagInputDialog extends Dialog {
	private EditText tagInput;
	private TextView cancelButton;
	private TextView confirmButton;
	private TagInputListener listener;
	
	public TagInputDialog(Context context, TagInputListener listener) {
		super(context, R.style.Time_Theme_dialog);
		this.listener = listener;
		setContentView(R.layout.dlg_tag_input);
		tagInput = (EditText)findViewById(R.id.dlg_tag_input_text);
		cancelButton = (TextView)findViewById(R.id.dlg_tag_input_cancel);
		confirmButton = (TextView)findViewById(R.id.dlg_tag_input_confirm);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Point size = new Point();
	    dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
	    lp.width = size.x - 80; 
		dialogWindow.setAttributes(lp);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissal happens before the callback runs, and a null listener skips only the
				// callback.
				dismiss();
				if (TagInputDialog.this.listener != null) {
					TagInputDialog.this.listener.onCancel();
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String digest = tagInput.getText().toString();
				// A single space counts as a valid tag, because only zero-length input is refused.
				if (TextUtils.isEmpty(digest)) {
					Toast.makeText(JobApplication.getInstance(), R.string.interviewer_edit_job_info_tag_input_tip, Toast.LENGTH_SHORT).show();
				} else {
					dismiss();
					if (TagInputDialog.this.listener != null) {
						TagInputDialog.this.listener.onConfirm(digest);
					}
				}
			}
		});
	}
	
	public interface TagInputListener {
		void onCancel();
		void onConfirm(String tag);
	}
}
