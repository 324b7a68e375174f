/*
 * Shows a three-page introduction in a ViewPager, records that the guide was shown, and then
 * leaves for login or home. Page changes update the three dot indicators and start the animations
 * of the second and third pages once each. The screen exits when a drag on the last page ends, or
 * when guideItem3 posts message 100 to guideHandler. Both paths open PageLoginEntry when no token
 * is stored and the home page otherwise, then finish.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.ixnoro.job.adapter.ViewPagerAdapter;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.widget.ItemGuide1;
import cn.ixnoro.job.widget.ItemGuide2;
import cn.ixnoro.job.widget.ItemGuide3;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class PageGuide extends BaseActivity {
	private ViewPager viewPager;
	private ImageView dot1, dot2, dot3;
	
	private ViewPagerAdapter guideAdapter;
	private ItemGuide1 guideItem1;
	private ItemGuide2 guideItem2;
	private ItemGuide3 guideItem3;
	private Handler guideHandler;
	private int scrollState, currentPosition;
	/**
	 * Guard the one-time animations, so swiping back and forth does not restart them.
	 */
	private boolean item2Started=false;
	private boolean item3Started=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_guide);
		viewPager = (ViewPager) findViewById(R.id.page_guide_viewpage);
		dot1 = (ImageView) findViewById(R.id.page_guide_dot_1);
		dot2 = (ImageView) findViewById(R.id.page_guide_dot_2);
		dot3 = (ImageView) findViewById(R.id.page_guide_dot_3);
		
		guideHandler = new Handler(new GuideMessageHandler());
		guideAdapter = new ViewPagerAdapter();
		// Recorded as soon as the screen is created, before any page has been viewed.
		Preferences.setFirstGuideShown(true);
		guideItem1=new ItemGuide1(this);
		guideItem2=new ItemGuide2(this);
		guideItem3=new ItemGuide3(this);
		// guideItem3 receives guideHandler and the code 100, which GuideMessageHandler handles.
		guideItem3.setHandler(guideHandler, 100);
		ArrayList<View> guideItemViews = new ArrayList<View>();
		guideItemViews.add(guideItem1);
		guideItemViews.add(guideItem2);
		guideItemViews.add(guideItem3);
		guideAdapter.addViews(guideItemViews);
		viewPager.setAdapter(guideAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch(position) {
				case 0:
					dot1.setEnabled(true);
					dot2.setEnabled(false);
					dot3.setEnabled(false);
					break;
				case 1:
					dot1.setEnabled(false);
					dot2.setEnabled(true);
					dot3.setEnabled(false);
					if(!item2Started){
						guideItem2.startFirstAnim();
						item2Started=true;
					}
					break;
				case 2:
					dot1.setEnabled(false);
					dot2.setEnabled(false);
					dot3.setEnabled(true);
					if(!item3Started){
						guideItem3.playGuide();
						item3Started=true;
					}
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Keeps the page index of the latest scroll report for the exit check below.
				currentPosition = position;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// scrollState still holds the previous state, so this matches a change straight
				// from dragging to idle while the last scroll report was page 2.
				if(scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE && currentPosition == 2) {//如果已经到最后一屏并且手指抬起
					if(TextUtils.isEmpty(Preferences.getToken()))
						openLogin();
					else
						openHome();
					finish();
				}
				// Stored after the check so the next call compares against this state.
				scrollState = state;
			}
		});
		// The first page sets its dot and starts its animation here, because ViewPager does not
		// call onPageSelected for the initial page.
		dot1.setEnabled(true);
		dot2.setEnabled(false);
		dot3.setEnabled(false);
		guideItem1.startAnim();
	}

	private void openHome() {
		// Only user types 1 and 2 open a page; for any other type nothing starts, yet both callers
		// still finish this activity.
		if(Preferences.getUserType()==1){
			Intent page = new Intent(this, PageMain.class);
			startActivity(page);
		}else if(Preferences.getUserType()==2){
			Intent page = new Intent(this, PageInterviewerMain.class);
			startActivity(page);
		}
	}
	
	private void openLogin() {
		Intent page = new Intent(this, PageLoginEntry.class);
		startActivity(page);
	}
	
	private class GuideMessageHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 100:
				if(TextUtils.isEmpty(Preferences.getToken()))
					openLogin();
				else
					openHome();
				finish();
				break;
			}
			return false;
		}
	}
}
