/*
 * Clips an ImageView's drawing to a circle or a rounded rectangle. The constructor reads the
 * shape, corner radius and optional first image from styled attributes, and onDraw rebuilds the
 * clip path from the current size before ImageView draws inside it.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.ixnoro.job.R;

/**
 * ImageView drawn as a circle (type circle, the default) or with rounded corners of borderRadius
 * (type round). app:src sets the first image. Without android:scaleType the image is
 * centre-cropped, so it fills the shape.
 */
public class CustomImageView extends ImageView {

	/**
	 * Also the default when no type attribute is set; any other type value draws rounded corners.
	 */
	private static final int TYPE_CIRCLE = 0;

	private final int type;
	private final float borderRadius;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
		type = a.getInt(R.styleable.CustomImageView_type, TYPE_CIRCLE);
		// The default radius is 10 dp turned into pixels, e.g. 20 px at density 2.
		borderRadius = a.getDimension(R.styleable.CustomImageView_borderRadius,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		int src = a.getResourceId(R.styleable.CustomImageView_src, 0);
		// Every value is read before recycling, since a recycled TypedArray must not be used
		// again.
		a.recycle();

		if (src != 0) {
			setImageResource(src);
		}
		// Only the raw android:scaleType attribute is checked, so any scale type set in XML is
		// kept.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The path is reused across draws, so it is reset first; otherwise each frame would add
		// another shape.
		clipPath.reset();
		if (type == TYPE_CIRCLE) {
			// The radius is half the shorter side, so a 100 by 60 view gets a circle of radius 30
			// centred at (50, 30), cutting off the sides.
			clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			rect.set(0, 0, w, h);
			clipPath.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		}
		// Saving and restoring keeps the clip from reaching anything drawn on this canvas after
		// the image.
		int count = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
