/*
 * Guide page that plays a frame animation on a file image, then after 1650 ms swaps it for a phone
 * image that zooms and fades in. The tip text grows next, and an enter button is revealed last.
 * Each step starts from the previous one's end listener, except the first hand-off, which is timed
 * on the handler. Clicking the enter button sends msgCode through that same handler, so setHandler
 * must be called before playGuide.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;

public class ItemGuide3 extends RelativeLayout {

    private AnimationSet animSet;
    private ScaleAnimation scaleAnim;
    private ImageView fileView;
    private ImageView phoneView;
    private ImageView enterView;
    private TextView tipView;
    
    private Handler handler;
    private int msgCode;

    public ItemGuide3(Context context) {
        this(context, null);
    }

    public ItemGuide3(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_guide_3, this);

        fileView = (ImageView) findViewById(R.id.item_guide_3_file);
        phoneView = (ImageView) findViewById(R.id.item_guide_3_phone);
        enterView = (ImageView) findViewById(R.id.item_guide_3_enter);
        tipView = (TextView) findViewById(R.id.item_guide_3_tip);
        
        // The enter view starts INVISIBLE, so it gets no clicks until the tip animation's end
        // listener reveals it.
        enterView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(handler != null) {
					handler.sendEmptyMessage(msgCode);
				}
			}
		});

        initAnimations();

        // Everything except the file image stays hidden until its step in the sequence.
        phoneView.setVisibility(View.INVISIBLE);
        tipView.setVisibility(View.INVISIBLE);
        enterView.setVisibility(View.INVISIBLE);
    }

    private void initAnimations() {
        // The phone image shrinks from twice its size to normal about its centre while fading from
        // transparent to opaque, both over 1000 ms.
        ScaleAnimation sa = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1000);
        sa.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(1000);
        aa.setInterpolator(new AccelerateInterpolator());
        animSet = new AnimationSet(true);
        animSet.addAnimation(sa);
        animSet.addAnimation(aa);
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                tipView.startAnimation(scaleAnim);
                tipView.setVisibility(View.VISIBLE);
            }
        });

        scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(500);
        // When the tip finishes growing, the enter button appears, which ends the sequence.
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				enterView.setVisibility(View.VISIBLE);
			}
		});
    }
    
    public void setHandler(Handler handler, int msgCode){
    	this.handler = handler;
    	this.msgCode = msgCode;
    }
    
    public void playGuide() {
        // The cast requires fileView's background to be an AnimationDrawable.
        AnimationDrawable anim = (AnimationDrawable) fileView.getBackground();
        anim.start();
        
        // The 1650 ms delay is posted on the handler from setHandler, so that handler must be
        // non-null here; when the delay ends, the file image is hidden and the phone animation
        // begins.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				fileView.setVisibility(View.INVISIBLE);
		        phoneView.startAnimation(animSet);
			}
		}, 1650);
    }

}
