/*
 * Prompts for a salary in a modal, near-full-width dialog pre-filled with the caller's value, and
 * reports the result through SalaryInputListener. Cancel dismisses the dialog and calls onCancel.
 * Confirm refuses empty text with a toast and leaves the dialog open; otherwise it dismisses and
 * passes the raw text to onConfirm. The listener may be null, in which case both buttons only
 * close or keep the dialog.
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

public class SalaryInputDialog extends Dialog {
	private EditText salaryInput;
	private TextView cancelButton;
	private TextView confirmButton;
	private SalaryInputListener listener;
	
	public SalaryInputDialog(Context context, String originalValue, SalaryInputListener listener) {
		super(context, R.style.Time_Theme_dialog);
		this.listener = listener;
		setContentView(R.layout.dlg_salary_input);
		salaryInput = (EditText)findViewById(R.id.dlg_salary_input_text);
		cancelButton = (TextView)findViewById(R.id.dlg_salary_input_cancel);
		confirmButton = (TextView)findViewById(R.id.dlg_salary_input_confirm);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Point size = new Point();
	    dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
	    lp.width = size.x - 80; 
		dialogWindow.setAttributes(lp);
		salaryInput.setText(originalValue);
		// Moves the cursor to the end of the pre-filled text, so typing appends to it; this is
		// skipped for null or empty values, where there is nothing to place it after.
		if (!TextUtils.isEmpty(originalValue)) {
			salaryInput.setSelection(originalValue.length());
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (SalaryInputDialog.this.listener != null) {
					SalaryInputDialog.this.listener.onCancel();
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String salary = salaryInput.getText().toString();
				// Only zero-length text is rejected here, so whitespace or non-numeric text
				// reaches onConfirm unchanged.
				if (TextUtils.isEmpty(salary)) {
					Toast.makeText(JobApplication.getInstance(), R.string.applicant_expect_salary_tip, Toast.LENGTH_SHORT).show();
				} else {
					dismiss();
					if (SalaryInputDialog.this.listener != null) {
						SalaryInputDialog.this.listener.onConfirm(salary);
					}
				}
			}
		});
	}
	
	public interface SalaryInputListener {
		void onCancel();
		void onConfirm(String salary);
	}
}
