// Stand-in for the MaterialDesignLibrary (com.gc.materialdesign) message dialog: title, message,
// accept and (once its text is set) cancel buttons. A button dismisses the dialog, then runs its listener.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

/**
 * Lays out the title (hidden when null), the message and an end-aligned button row in code. One
 * shared click handler picks the accept or cancel listener by the clicked button at click time, so
 * listeners set after showing still apply.
 */
public class Dialog extends android.app.Dialog {

	private final ButtonFlat acceptButton, cancelButton;
	private View.OnClickListener acceptListener, cancelListener;

	public Dialog(Context context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		root.addView(titleView);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextSize(16);
		messageView.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				View.OnClickListener listener = v == acceptButton ? acceptListener : cancelListener;
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
		cancelButton = new ButtonFlat(context, null);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(click);
		buttons.addView(cancelButton);
		acceptButton = new ButtonFlat(context, null);
		acceptButton.setText("确定");
		acceptButton.setOnClickListener(click);
		buttons.addView(acceptButton);
		root.addView(buttons);
		setContentView(root);
	}

	public void setAcceptText(String text) {
		acceptButton.setText(text);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
		cancelButton.setVisibility(View.VISIBLE);
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		acceptListener = listener;
	}

	public void setOnCancelButtonClickListener(View.OnClickListener listener) {
		cancelListener = listener;
	}
}
