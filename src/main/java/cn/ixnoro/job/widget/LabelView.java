/*
 * Shows a padded text tag that can act as an on/off toggle, switching between a plain
 * black-on-background style and a blue style with white text. Tapping flips the state only when
 * canSelect is true, then reports the new state, the text and the view tag to the ToggleListener.
 * setIsSelected sets the state and style from code without notifying the listener.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.util.Utils;

public class LabelView extends TextView {

    private boolean selected = false;
    /**
     * This is only set by the (Context, boolean) constructor. Views built through the AttributeSet
     * constructor keep it false, so their clicks never toggle.
     */
    private boolean canSelect;
    private ToggleListener listener;

    public interface ToggleListener {
        void onToggle(boolean selected, String labelName, String labelId);
    }

    ;

    /**
     * canSelect is assigned after the delegated constructor has already attached the click
     * listener. This works because the listener reads the field at click time.
     */
    public LabelView(Context context, boolean canSelect) {
        this(context, null);
        this.canSelect = canSelect;
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setPadding(Utils.dpToPx(14), Utils.dpToPx(11), Utils.dpToPx(14), Utils.dpToPx(11));
        this.setBackgroundResource(R.drawable.shape_tag_bg);
        this.setTextColor(0xFF000000);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The style is changed before the listener is called, so the callback sees the
                // view already restyled. A null tag is reported as the string "null".
                if (canSelect) {
                    selected = !selected;
                    if (selected) {
                        setBackgroundResource(R.drawable.shape_default_btn_blue);
                        setTextColor(0xFFFFFFFF);
                    } else {
                        setBackgroundResource(R.drawable.shape_tag_bg);
                        setTextColor(0xFF000000);
                    }
                    if (listener != null) {
                        listener.onToggle(selected, LabelView.this.getText().toString(), String.valueOf(LabelView.this.getTag()));
                    }
                }
            }
        });
    }

    /**
     * This updates the look to match the given state but does not call the ToggleListener, so
     * setting the initial state does not fire a toggle event.
     */
    public void setIsSelected(boolean isSelected) {
        this.selected = isSelected;

        if (selected) {
            this.setBackgroundResource(R.drawable.shape_default_btn_blue);
            this.setTextColor(0xFFFFFFFF);
        } else {
            this.setBackgroundResource(R.drawable.shape_tag_bg);
            this.setTextColor(0xFF000000);
        }
    }

    public void setLabelSelectListener(ToggleListener listener) {
        this.listener = listener;
    }


}
