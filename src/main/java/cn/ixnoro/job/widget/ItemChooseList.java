/*
 * One row of a choice list: it shows a name and, on tap, passes that name and an arbitrary tag
 * back to the listener given in setText.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;

public class ItemChooseList extends LinearLayout {

    private OnChooseListener listener;

    private String name;
    private Object tag;
    private TextView nameView;

    public ItemChooseList(Context context) {
        this(context, null);
    }

    public ItemChooseList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_choose_list, this);

        nameView = (TextView) findViewById(R.id.item_choose_list_name);

        setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps before setText, or with a null listener, do nothing.
				if(listener != null) {
					listener.onChoose(name, tag);
				}
			}
		});
    }

    /**
     * Replaces all three values at once, so a reused row reports only the latest name and tag.
     */
    public void setText(String name, Object tag, OnChooseListener listener) {
        this.name = name;
        this.tag = tag;
        this.listener = listener;

        nameView.setText(name);
    }

    /*------------------------------------- 选择监听器 -------------------------------------*/

    public interface OnChooseListener {
        /**
         * Called from the row's click listener with the values from the most recent setText.
         */
        public void onChoose(String name, Object tag);
    }

}
