/*
 * Shows a modal list of text choices under a title. The constructor inflates the layout, sizes the
 * window and adds one ItemChooseList per choice, all given the same chooseListener. When that
 * listener is invoked it forwards the choice text and its tag to the ChoiceListener and then
 * dismisses the dialog.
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

public class ChooseListDialog extends Dialog {

	private TextView titleView;
	private LinearLayout contentLayout;
	
	private Context context;
	private ChoiceListener listener;
	
	public ChooseListDialog(Context context, String title, String[] choices, int[] choiceTags, ChoiceListener listener) {
		super(context, R.style.Time_Theme_dialog);
		this.context = context;
		this.listener = listener;
		
		setContentView(R.layout.dlg_choose_list);
		
		titleView = (TextView) findViewById(R.id.dlg_choose_list_title);
		contentLayout = (LinearLayout) findViewById(R.id.dlg_choose_list_content);
		
		setCanceledOnTouchOutside(false);
		
		titleView.setText(title);
		
		Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        Point globalSize = new Point();
        d.getSize(globalSize);
        int padding = 40;
        // The window width is the display width less 40 on each side, so a display 1080 wide gives
        // 1000.
        lp.width = globalSize.x - padding*2;
        dialogWindow.setAttributes(lp);
		
        ItemChooseList.OnChooseListener chooseListener = new ItemChooseList.OnChooseListener() {
			
			@Override
			public void onChoose(String choice, Object tag) {
				// Forwarding and dismissal both happen only when a ChoiceListener was supplied.
				if (ChooseListDialog.this.listener != null) {
					ChooseListDialog.this.listener.onChoiceSelected(choice, tag);
					dismiss();
				}
			}
		};
        
        // choiceTags is read at the same index as choices, so it needs at least choices.length
        // entries.
        for (int i = 0, size = choices.length; i < size; i++) {
    		ItemChooseList item = new ItemChooseList(context);
    		item.setText(choices[i], choiceTags[i], chooseListener);
    		contentLayout.addView(item);
    	}
	}
	
	public interface ChoiceListener {
		public void onChoiceSelected(String choice, Object tag);
	}

}
