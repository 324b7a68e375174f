/*
 * Runs a guide page's intro animation as a chain. startFirstAnim slides image1 in, and each
 * animation's end listener starts the next, so image2, image3 and then the tip appear one after
 * another. All four views start INVISIBLE and become visible only as their own animation begins.
 * Each step lasts 500 ms, so the whole sequence takes about 2 s from the first call.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;

public class ItemGuide2 extends RelativeLayout {

    private TranslateAnimation slideIn1Anim;
    private TranslateAnimation slideIn2Anim;
    private TranslateAnimation slideIn3Anim;
    private ScaleAnimation scaleAnim;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private TextView tipView;

    public ItemGuide2(Context context) {
        this(context, null);
    }

    public ItemGuide2(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_guide_2, this);

        image1 = (ImageView) findViewById(R.id.item_guide_2_i1);
        image2 = (ImageView) findViewById(R.id.item_guide_2_i2);
        image3 = (ImageView) findViewById(R.id.item_guide_2_i3);
        tipView = (TextView) findViewById(R.id.item_guide_2_tip);

        initAnimations();

        // Hidden until their animation starts, so nothing shows before startFirstAnim.
        image1.setVisibility(View.INVISIBLE);
        image2.setVisibility(View.INVISIBLE);
        image3.setVisibility(View.INVISIBLE);
        tipView.setVisibility(View.INVISIBLE);
    }

    private void initAnimations() {
        // Starts one parent width to the left (-1.0 relative to parent) and ends at the laid-out
        // x, with no vertical movement; fillAfter holds the end position after it finishes.
        slideIn1Anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideIn1Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        slideIn1Anim.setFillAfter(true);
        slideIn1Anim.setDuration(500);
        // image1 becomes visible when its slide starts. The listeners read slideIn2Anim and
        // slideIn3Anim only when they run, which is why those fields can be assigned further down
        // this method.
        slideIn1Anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                image1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // image2 is started and made visible in the same step, so it never shows before
                // sliding.
                image2.startAnimation(slideIn2Anim);
                image2.setVisibility(View.VISIBLE);
            }
        });

        slideIn2Anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideIn2Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        slideIn2Anim.setFillAfter(true);
        slideIn2Anim.setDuration(500);
        slideIn2Anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The same hand-off again: the third image follows the second.
                image3.startAnimation(slideIn3Anim);
                image3.setVisibility(View.VISIBLE);
            }
        });

        slideIn3Anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideIn3Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        slideIn3Anim.setFillAfter(true);
        slideIn3Anim.setDuration(500);
        slideIn3Anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The tip grows last, once all three images are in place.
                tipView.startAnimation(scaleAnim);
                tipView.setVisibility(View.VISIBLE);
            }
        });

        // Grows from 0 to full size about its own centre over 500 ms; fillAfter keeps it at full
        // size.
        scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(500);
    }

    /**
     * Entry point of the chain; calling it again replays the sequence from image1.
     */
    public void startFirstAnim() {
        image1.startAnimation(slideIn1Anim);
    }

}
