/*
 * Shows a modal dialog that an outside touch cannot close, sized to the display width minus 80
 * pixels, whose single OK view only dismisses it.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.ixnoro.job.R;

public class RequireCodeDialog extends Dialog {
	private View okButton;
	
	public RequireCodeDialog(Context context) {
		super(context, R.style.Time_Theme_dialog);
		setContentView(R.layout.dlg_require_invite_code);
		okButton = findViewById(R.id.dlg_require_invite_code_ok);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Point size = new Point();
	    dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
	    // The width is in pixels. For example, a display 1080 pixels wide gives a dialog 1000
	    // pixels wide, and the height is left as the window attributes already had it.
	    lp.width = size.x - 80; 
		dialogWindow.setAttributes(lp);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
