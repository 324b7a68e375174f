package cn.ixnoro.job.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;

/**
 * First guide page. The centre image grows in, then the developer, product, business and design
 * icons pop up around it one after another, and finally the tip. Call startAnim to run it.
 */
public class ItemGuide1 extends RelativeLayout {

    private View[] views;

    public ItemGuide1(Context context) {
        this(context, null);
    }

    public ItemGuide1(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_guide_1, this);

        ImageView developerView = (ImageView) findViewById(R.id.item_guide_1_developer);
        ImageView producterView = (ImageView) findViewById(R.id.item_guide_1_producter);
        ImageView businesserView = (ImageView) findViewById(R.id.item_guide_1_businesser);
        ImageView designerView = (ImageView) findViewById(R.id.item_guide_1_designer);
        developerView.setImageResource(R.drawable.icon_developer);
        producterView.setImageResource(R.drawable.icon_producter);
        businesserView.setImageResource(R.drawable.icon_businesser);
        designerView.setImageResource(R.drawable.icon_designer);
        TextView tipView = (TextView) findViewById(R.id.item_guide_1_tip);

        // Played in this order; every view stays hidden until its own animation starts.
        views = new View[] { findViewById(R.id.item_guide_1_center), developerView, producterView,
                businesserView, designerView, tipView };
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void startAnim() {
        play(0);
    }

    /**
     * Scales view number index in from nothing around its centre and chains the next one when it
     * ends: 500 ms for the centre, 300 ms for each of the others.
     */
    private void play(final int index) {
        if (index >= views.length) {
            return;
        }
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(index == 0 ? 500 : 300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                play(index + 1);
            }
        });
        // A hidden view is not drawn, so it is shown together with the start of its animation.
        views[index].startAnimation(anim);
        views[index].setVisibility(View.VISIBLE);
    }

}
