/*
 * Lays out clickable text labels left to right and wraps them onto new rows, reporting each tap as
 * the label's text plus its tag. setDatas appends one TextView per Label. onMeasure and onLayout
 * then run the same row-wrapping walk over the visible children, so the height measured matches
 * the positions used. Both walks use 20-pixel gaps and take each row's height from the current
 * child's measured height.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixnoro.job.util.Utils;

import java.util.ArrayList;

public class JobLabelView extends ViewGroup {

    private static final String TAG = JobLabelView.class.getSimpleName();

    private Context context;

    public interface SelectListener {
        void onSelect(String tag, Object code);
    }

    ;

    private SelectListener selectListener;
    private OnClickListener clickListener;

    public JobLabelView(Context context) {
        this(context, null);
    }

    public JobLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // One shared listener serves every child. The clicked view is cast to TextView, so any
        // child added other than through setDatas must also be a TextView.
        this.clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    TextView tv = (TextView) v;
                    selectListener.onSelect(tv.getText().toString(), tv.getTag());
                }
            }
        };
    }

    public void setJobSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Appends and never clears, so calling this twice shows both lists. The tag becomes the view
     * tag and is later handed back as the listener's second argument.
     */
    public void setDatas(ArrayList<Label> jobs) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for (Label job : jobs) {
            TextView tv = new TextView(context);
            tv.setText(job.text);
            tv.setTag(job.tag);
            tv.setPadding(Utils.dpToPx(11), Utils.dpToPx(8), Utils.dpToPx(11), Utils.dpToPx(8));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(0xFF000000);
            tv.setOnClickListener(clickListener);
            addView(tv, lp);
        }
    }

    /**
     * Always takes the width given by the parent spec. The height is the row count times the child
     * height, plus 20 pixels between rows, and 0 when no child is visible.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);

        int cCount = getChildCount();

        int cWidth = 0;
        int cHeight = 0;

        int currentHeight = 0;
        int currentWidth = 0;
        int row = 0;
        int count = 0;

        int leftHSpace = 20;//item的左右间距
        int topVSpace = 20;//item的上下间距
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size,
                // unbounded by this view's width.
                childView.measure(0, 0);//调用child的measure

                cWidth = childView.getMeasuredWidth();// measure后的宽
                cHeight = childView.getMeasuredHeight();
                currentWidth += cWidth + leftHSpace;
                // A trace with width 300 and three children 100 wide and 40 high: the running
                // width is 120, then 240, then 360, which exceeds 300. It resets to 120 and moves
                // to row 1, giving a height of 80 + 20 = 100.
                currentHeight = row * cHeight + cHeight;
                count++;
                // wrap to a new row, unless the very first child is already too wide
                if (currentWidth > selfWidth) {
                    currentWidth = cWidth + leftHSpace;
                    // count is never reset after the first child, so only a first child wider than
                    // the view stays on row 0. Every later overflow starts a new row.
                    if (count > 1) {
                        row++;
                        currentHeight = row * cHeight + cHeight;
                    } else {
                        currentHeight = row * cHeight + cHeight;
                        count = 1;
                    }
                }
            }
        }

        //再去设置自己的宽高
        setMeasuredDimension(selfWidth, currentHeight + row * topVSpace);
    }

    /**
     * Repeats the measuring walk step for step, so rows and wrap points match onMeasure. Positions
     * start at 0 and ignore padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();
        int width = 0;
        int height = 0;
        int currentHeight = 0;
        int selfWidth = r - l;
        int currentWidth = 0;
        int row = 0;
        int count = 0;
        int leftHSpace = 20;//item的左右间距
        int topVSpace = 20;//item的上下间距

        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);

            if (childView.getVisibility() != View.GONE) {
                width = childView.getMeasuredWidth();
                height = childView.getMeasuredHeight();

                currentWidth += width + leftHSpace;
                currentHeight = row * height + height;
                count++;

                if (currentWidth > selfWidth) {
                    currentWidth = width + leftHSpace;
                    if (count > 1) {
                        row++;
                        currentHeight = row * height + height;
                    } else {
                        currentHeight = row * height + height;
                        count = 1;
                    }
                }

                // The left edge is the running width minus this child and its gap. Each row below
                // the first is shifted down by 20 pixels per row. In the trace, the third child
                // lands at left 0, top 60, bottom 100.
                childView.layout(currentWidth - width - leftHSpace,
                        currentHeight - height + row * topVSpace,
                        currentWidth - leftHSpace,
                        currentHeight + row * topVSpace
                );
            }

        }
    }

    /**
     * The constructor accepts a String tag, but the field is typed Object.
     */
    public static class Label {
        public Object tag;
        public String text;

        public Label(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }
    }
}
