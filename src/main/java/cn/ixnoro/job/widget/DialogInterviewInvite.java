/*
 * Shows an interview invitation dialog with a given address and one button that closes it. The
 * constructor does all the work in order: it inflates the layout, blocks dismissal by outside
 * touches, widens the window, fills in the address and wires the button, so a caller only has to
 * show it.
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

public class DialogInterviewInvite extends Dialog {

    private TextView closeButton;

    private TextView addressText;

    public DialogInterviewInvite(Context context,String address) {
        super(context, R.style.Time_Theme_dialog);
        setContentView(R.layout.dlg_view_invite);

        addressText = (TextView)findViewById(R.id.dlg_view_invite_address);
        closeButton = (TextView)findViewById(R.id.dlg_view_invite_btn);

        setCanceledOnTouchOutside(false);

        //计算宽度
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // The display size from getSize is in pixels, so a 1080-pixel-wide screen gives a
        // 1000-pixel-wide dialog.
        lp.width = size.x - 80;
        window.setAttributes(lp);

        addressText.setText(address);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterviewInvite.this.dismiss();
            }
        });
    }
}
