/*
 * Shows a modal dialog that an outside touch cannot close, sized to the display width minus 80
 * pixels. Its OK view passes a fixed action string and an empty argument array to
 * Utils.sendBroadcast2, then dismisses the dialog.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.ixnoro.job.R;
import cn.ixnoro.job.util.Utils;

public class RequireCodeJumpDialog extends Dialog {
	private View okButton;
	
	public RequireCodeJumpDialog(Context context) {
		super(context, R.style.Time_Theme_dialog);
		setContentView(R.layout.dlg_require_code_jump);
		// This looks up the same view id that RequireCodeDialog uses, so dlg_require_code_jump
		// must define dlg_require_invite_code_ok; otherwise okButton is null and setting its
		// listener throws.
		okButton = findViewById(R.id.dlg_require_invite_code_ok);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Point size = new Point();
	    dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
	    lp.width = size.x - 80; 
		dialogWindow.setAttributes(lp);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.sendBroadcast2("cn.ixnoro.job.intent.action.ACTION_REGIST_APPLICANT", new Object[0]);
				dismiss();
			}
		});
	}
}
