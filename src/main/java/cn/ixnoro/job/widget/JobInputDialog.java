/*
 * Collects one line of text in a modal dialog and reports the result through InputListener. The
 * constructor inflates the layout, looks up the input and the two buttons, widens the window and
 * wires both clicks, so the dialog is ready once it is built. Cancel always dismisses and then
 * calls onCancel. Confirm dismisses and calls onConfirm only when the text is non-empty, and
 * otherwise keeps the dialog open.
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

public class JobInputDialog extends Dialog {

    private EditText textInput;
    private TextView cancelButton, confirmButton;

    public interface InputListener {
        void onCancel();

        void onConfirm(String text);
    }

    private InputListener listener;

    public JobInputDialog(Context context, InputListener listener) {
        super(context, R.style.Time_Theme_dialog);
        this.listener = listener;

        setContentView(R.layout.dlg_job_input);

        textInput = findViewById(R.id.dlg_job_input_text);
        cancelButton = findViewById(R.id.dlg_job_input_cancel);
        confirmButton = findViewById(R.id.dlg_job_input_confirm);

        // Taps outside the window do not close the dialog, so a plain tap cannot bypass the
        // listener callbacks.
        this.setCanceledOnTouchOutside(false);

        final Window window = getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        // The width is the display width minus 80 pixels, not dp. On a 1080-pixel-wide screen the
        // dialog is 1000 pixels wide.
        lp.width = screenWidth - 80;
        window.setAttributes(lp);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closing.
                dismiss();
                if (JobInputDialog.this.listener != null) {
                    JobInputDialog.this.listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                // An empty field leaves the dialog open and shows a toast instead of calling
                // onConfirm. Whitespace-only text is not empty here and passes.
                if (!TextUtils.isEmpty(text)) {
                    dismiss();
                    if (JobInputDialog.this.listener != null) {
                        JobInputDialog.this.listener.onConfirm(text);
                    }
                } else {
                    // The toast uses the application instance as its context rather than the
                    // dialog's context.
                    Toast.makeText(JobApplication.getInstance(), R.string.interviewer_edit_job_info_job_input_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
