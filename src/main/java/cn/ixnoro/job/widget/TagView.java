/*
 * Lays out tag labels left to right in wrapping rows and relays each label's toggle to one
 * TagSelectListener. setDatas rebuilds the children as LabelView instances from TagData, and
 * setSelectedTag and setSelectedLabel match those children by their tag value. onMeasure and
 * onLayout repeat the same row-breaking arithmetic with a fixed 20-pixel spacing, so they must
 * change together. canSelect is read only when labels are built, so setCanSelect must be called
 * before setDatas.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class TagView extends ViewGroup {
	private static  final String TAG = TagView.class.getSimpleName();
	private Context context;
	private TagSelectListener tagSelectListener;
	private LabelView.ToggleListener labelSelectListener;
	private boolean canSelect = true;
	
	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		// Every label shares this one listener, which reads tagSelectListener at toggle time, so a
		// listener set after setDatas still receives events.
		labelSelectListener = new LabelView.ToggleListener() {
			
			@Override
			public void onToggle(boolean selected, String text, String tag) {
				if (tagSelectListener != null) {
					tagSelectListener.onTagSelected(selected, text, tag);
				}
			}
		};
	}
	
	public void setCanSelect(boolean flag) {
		canSelect = flag;
	}
	
	public void setTagSelectListener(TagSelectListener listener) {
		tagSelectListener = listener;
	}

	public void setDatas(ArrayList<TagData> tags) {
		removeAllViews();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (TagData data : tags) {
			LabelView label = new LabelView(context, canSelect);
			label.setText(data.text);
			label.setTag(data.tag);
			label.setLabelSelectListener(labelSelectListener);
			addView(label, lp);
		}
	}
	
	public void setSelectedTag(HashMap<String, String> tag) {
		for (int i = 0, len = getChildCount(); i < len; i++) {
			View child = getChildAt(i);
			if (child instanceof LabelView) {
				// A null tag becomes the string "null" here, so it matches only a key with that
				// text.
				String labelTag = String.valueOf(((LabelView)child).getTag());
				if (tag.containsKey(labelTag)) {
					((LabelView)child).setIsSelected(true);
				} else {
					((LabelView)child).setIsSelected(false);
				}
			}
		}
	}
	
	public void setSelectedLabel(String label, boolean isSelected) {
		for (int i = 0, len = getChildCount(); i < len; i++) {
			View child = getChildAt(i);
			if (child instanceof LabelView) {
				String labelTag = String.valueOf(((LabelView)child).getTag());
				// This compares against each label's tag, not its display text, and label must be
				// non-null.
				if (label.equals(labelTag)) {
					((LabelView)child).setIsSelected(isSelected);
				}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int row = 0;
		int right = 0;
		int childrenCount = getChildCount();
		int spacing = 20;
		int height = 0;
		int childInEachRow = 0;
		for (int i = 0; i < childrenCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(0, 0);
				int cWidth = child.getMeasuredWidth();
				int cHeight = child.getMeasuredHeight();
				// Worked example: width 300 with labels 100 wide and 40 high. right runs 120, then
				// 240, then 360 on the third label, which exceeds 300, so right resets to 120, row
				// becomes 1 and height 80. The measured height is then 80 + 1*20 = 100.
				right += cWidth + spacing;
				height = row * cHeight + cHeight;
				++childInEachRow;
				if (right > width) {
					right = cWidth + spacing;
					// childInEachRow is never reset on a wrap, so this else branch runs only when
					// the first visible child alone is wider than the view; that child then stays
					// on row 0.
					if (childInEachRow > 1) {
						height = ++row * cHeight + cHeight;
					} else {
						height = row * cHeight + cHeight;
						childInEachRow = 1;
					}
				}
			}
		}
		// This adds 20 pixels per row break. Row offsets use the last child's height, so the rows
		// line up only when all labels share one height.
		setMeasuredDimension(width, height + row * spacing);
	}
	
	// Flow layout: children wrap to a new row once they exceed the available width
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = 0;
		int height = 0;
		int row = 0;
		int childrenCount = getChildCount();
		int spacing = 20;
		int width = r - l;
		int cWidth;
		int cHeight;
		int childrenInEachRow = 0;
		for (int i = 0; i < childrenCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				cWidth = child.getMeasuredWidth();
				cHeight = child.getMeasuredHeight();
				right += cWidth + spacing;
				height = row * cHeight + cHeight;
				++childrenInEachRow;
				if (right > width) {
					right = cWidth + spacing;
					if (childrenInEachRow > 1) {
						height = ++row * cHeight + cHeight;
					} else {
						height = row * cHeight + cHeight;
						childrenInEachRow = 1;
					}
				}
				// Using the onMeasure example, the third label gets left 0, top 80 + 20 - 40 = 60,
				// right 100 and bottom 100, which matches the measured height.
				child.layout(right - cWidth - spacing, height + row * spacing - cHeight, right - spacing, height + row * spacing);
			}
		}
	}
	
	public static class TagData {
		public String tag;
		public String text;
		
		public TagData(String tag, String text) {
			this.tag = tag;
			this.text = text;
		}
	}
	
	public interface TagSelectListener {
		void onTagSelected(boolean selected, String text, String tag);
	}
}
