/*
 * Shows a tip message in a dialog with one OK button. The constructor sizes the window to the
 * display width minus 80 pixels and sets the text. Pressing OK closes the dialog and then notifies
 * the optional ConfirmListener.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ixnoro.job.R;

import com.gc.materialdesign.views.ButtonRectangle;

public class FillInfoTipDialog extends Dialog {

    private ConfirmListener listener;

    private TextView tipText;
    private ButtonRectangle okButton;

    public FillInfoTipDialog(Context context, String tip, ConfirmListener listener) {
        super(context, R.style.Time_Theme_dialog );
        this.listener = listener;
        setContentView(R.layout.dlg_fill_info_tip);

        tipText = (TextView)findViewById(R.id.dlg_fill_info_tip_txt);
        okButton = (ButtonRectangle)findViewById(R.id.dlg_fill_info_tip_ok);

        //计算宽度
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        lp.width = size.x - 80;
        window.setAttributes(lp);

        tipText.setText(tip);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the callback, so onConfirm runs after the dialog has
                // already been asked to close and can safely open another dialog.
                FillInfoTipDialog.this.dismiss();
                if (FillInfoTipDialog.this.listener != null) {
                    FillInfoTipDialog.this.listener.onConfirm();
                }
            }
        });
    }

    /**
     * Optional hook called once per OK press; pass null to only close the dialog.
     */
    public interface ConfirmListener {
        public void onConfirm();
    }
}
