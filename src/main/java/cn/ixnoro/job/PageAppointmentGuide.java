/*
 * Walks the user through a three-stage scripted timeline of sample appointment entries, moving on
 * one stage per tap on the main view and then opening PageMain. Each show*Stage method hides
 * everything, recolours the stage icons, fills lists with fixed demo items, positions a mask and a
 * tip, scrolls to the bottom, then starts a dot animation. All the scale animations share one
 * listener, so every animation end calls onAnimationStepEnd, which reads animationStep to chain
 * dot, line and tip and finally clears animating. Stage 3 reuses the success and interviewing
 * lists filled during stage 2, so stages must run in order.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.InterviewState;
import cn.ixnoro.job.widget.ItemAppointmentBtns;
import cn.ixnoro.job.widget.ItemAppointmentTxt;
import cn.ixnoro.job.widget.ItemAppointmentTxtBtns;
import cn.ixnoro.job.widget.SlowScrollView;

public class PageAppointmentGuide extends BaseActivity {

	/**
	 * Set while a stage's dot-line-tip chain runs; the click handler ignores taps until the final
	 * tip animation ends and onAnimationStepEnd clears it.
	 */
	private boolean animating;
	private ImageView stepImage;
	private ImageView applyIcon;
	private ImageView successIcon;
	private ImageView interviewingIcon;
	private ImageView invitationIcon;
	private ImageView offerIcon;
	private TextView applyTxt;
	private TextView successTxt;
	private TextView interviewingTxt;
	private TextView invitationTxt;
	private TextView offerTxt;
	
	private int greenColor;
	private int greyColor;
	
	/**
	 * Current stage, 1 to 3; set by each show*Stage method and read by the click handler to pick
	 * the next stage.
	 */
	private int stage = 1;
	/**
	 * Position in the chained animation sequence: 1–3 belong to stage 1, 4–6 to stage 2, 7–9 to
	 * stage 3; any other value makes onAnimationStepEnd do nothing.
	 */
	private int animationStep;
	
	private View mainView;
	
	private SlowScrollView scrollView;
	
	private View applyContent;
	private View successContent;
	private View interviewingContent;
	private View invitationContent;
	private View offerContent;
	
	private LinearLayout applyList;
	private LinearLayout successList;
	private LinearLayout interviewingList;
	private LinearLayout invitationList;
	private LinearLayout offerList;
	
	private ImageView maskTop;
	private ImageView maskBottom;
	
	private ImageView dotLeftTop;
	private ImageView dotRightTop;
	private ImageView dotLeftBottom;
	private ImageView dotRightBottom;
	
	private ImageView lineLeftTop;
	private ImageView lineRightTop;
	private ImageView lineLeftBottom;
	private ImageView lineRightBottom;
	
	private TextView tip;
	
	private ScaleAnimation dotAppearAnim;
	private ScaleAnimation lineFromBottomAnim;
	private ScaleAnimation lineFromTopAnim;
	private ScaleAnimation lineFromRightAnim;
	
	private ScaleAnimation tipFadeInAnim;
	private ScaleAnimation tipAppearAnim;
	/**
	 * Attached to every animation built in onCreate, so whichever animation ends, the same
	 * animationStep state machine advances.
	 */
	private Animation.AnimationListener animationListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_appointment_guide);
		mainView = findViewById(R.id.page_appointment_guide_main);
		stepImage = (ImageView) findViewById(R.id.page_appointment_guide_step);
		applyIcon = (ImageView) findViewById(R.id.page_appointment_guide_stage_apply_icon);
		successIcon = (ImageView) findViewById(R.id.page_appointment_guide_stage_success_icon);
		interviewingIcon = (ImageView) findViewById(R.id.page_appointment_guide_stage_interviewing_icon);
		invitationIcon = (ImageView) findViewById(R.id.page_appointment_guide_stage_invitation_icon);
		offerIcon = (ImageView) findViewById(R.id.page_appointment_guide_stage_offer_icon);
		applyTxt = (TextView) findViewById(R.id.page_appointment_guide_stage_apply_txt);
		successTxt = (TextView) findViewById(R.id.page_appointment_guide_stage_success_txt);
		interviewingTxt = (TextView) findViewById(R.id.page_appointment_guide_stage_interviewing_txt);
		invitationTxt = (TextView) findViewById(R.id.page_appointment_guide_stage_invitation_txt);
		offerTxt = (TextView) findViewById(R.id.page_appointment_guide_stage_offer_txt);
		
		scrollView = (SlowScrollView) findViewById(R.id.page_appointment_guide_scrollview);
		
		applyContent = findViewById(R.id.page_appointment_guide_content_apply);
		applyList = (LinearLayout) findViewById(R.id.page_appointment_guide_content_apply_list);
		successContent = findViewById(R.id.page_appointment_guide_content_success);
		successList = (LinearLayout) findViewById(R.id.page_appointment_guide_content_success_list);
		interviewingContent = findViewById(R.id.page_appointment_guide_content_interviewing);
		interviewingList = (LinearLayout) findViewById(R.id.page_appointment_guide_content_interviewing_list);
		invitationContent = findViewById(R.id.page_appointment_guide_content_invitation);
		invitationList = (LinearLayout) findViewById(R.id.page_appointment_guide_content_invitation_list);
		offerContent = findViewById(R.id.page_appointment_guide_content_offer);
		offerList = (LinearLayout) findViewById(R.id.page_appointment_guide_content_offer_list);
		
		maskTop = (ImageView) findViewById(R.id.page_appointment_guide_mask_top);
		maskBottom = (ImageView) findViewById(R.id.page_appointment_guide_mask_bottom);
		
		dotLeftTop = (ImageView) findViewById(R.id.page_appointment_guide_dot_lefttop);
		dotRightTop = (ImageView) findViewById(R.id.page_appointment_guide_dot_righttop);
		dotLeftBottom = (ImageView) findViewById(R.id.page_appointment_guide_dot_leftbottom);
		dotRightBottom = (ImageView) findViewById(R.id.page_appointment_guide_dot_rightbottom);
		
		lineLeftTop = (ImageView) findViewById(R.id.page_appointment_guide_line_lefttop);
		lineRightTop = (ImageView) findViewById(R.id.page_appointment_guide_line_righttop);
		lineLeftBottom = (ImageView) findViewById(R.id.page_appointment_guide_line_leftbottom);
		lineRightBottom = (ImageView) findViewById(R.id.page_appointment_guide_line_rightbottom);
		
		tip = (TextView) findViewById(R.id.page_appointment_guide_tip);
		
		// Cached once here for updateStageIcons, which applies them on every stage change.
		greenColor = getResources().getColor(R.color.btn_green);
		greyColor = getResources().getColor(R.color.font_grey);
		
		// A tap moves stage 1 to 2 and stage 2 to 3, swapping the step image first; on stage 3 it
		// opens PageMain and finishes this activity so back does not return to the guide.
		mainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps during an animation chain are dropped, not queued, so a new stage cannot
				// start and overwrite animationStep while the previous chain is still running.
				if(!animating) {
					switch(stage) {
					case 1:
						stepImage.setImageResource(R.drawable.icon_apply_guide_step2);
						showSuccessStage();
						break;
					case 2:
						stepImage.setImageResource(R.drawable.icon_apply_guide_step3);
						showInterviewingStage();
						break;
					case 3:
						Intent intent = new Intent(PageAppointmentGuide.this, PageMain.class);
						startActivity(intent);
						finish();
						break;
					}
				}
			}
			
		});
		
		animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				onAnimationStepEnd();
			} 
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		};
		
		// Scales from zero to full size around the view's centre.
		dotAppearAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,     
                Animation.RELATIVE_TO_SELF, 0.5f);  
		
		dotAppearAnim.setDuration(500);   
		dotAppearAnim.setAnimationListener(animationListener);
		  
		// Vertical-only growth pivoted on the top edge, so the line extends downward.
		lineFromBottomAnim = new ScaleAnimation(1.0f, 1.0f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0f);  
		
		lineFromBottomAnim.setDuration(500);
		lineFromBottomAnim.setAnimationListener(animationListener);
		    
		// Vertical-only growth pivoted on the bottom edge, so the line extends upward; the same
		// instance is started on both the left and right top lines.
		lineFromTopAnim = new ScaleAnimation(1.0f, 1.0f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f);  
		
		lineFromTopAnim.setDuration(500);
		lineFromTopAnim.setAnimationListener(animationListener);
		  
		lineFromRightAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
	              Animation.RELATIVE_TO_SELF, 1.0f, 
	              Animation.RELATIVE_TO_SELF, 0.0f);  
		
		lineFromRightAnim.setDuration(500);
		lineFromRightAnim.setAnimationListener(animationListener);
		  
		// Both tip animations scale up from a bottom corner: this one from the bottom-left,
		// tipAppearAnim from the bottom-right, matching whether the tip sits over the left or the
		// right line.
		tipFadeInAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
                Animation.RELATIVE_TO_SELF, 0.0f, 
                Animation.RELATIVE_TO_SELF, 1.0f);  
		
		tipFadeInAnim.setDuration(500);
		tipFadeInAnim.setAnimationListener(animationListener);
		  
		tipAppearAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
                Animation.RELATIVE_TO_SELF, 1.0f, 
                Animation.RELATIVE_TO_SELF, 1.0f);
		
		tipAppearAnim.setDuration(500);
		tipAppearAnim.setAnimationListener(animationListener);
		
		// Stage 1 and its animation chain start at once; the guide is recorded as shown at this
		// point, before the user taps through it.
		showApplyStage();
		Preferences.setAppointGuideShown(true);
	}

	// Each stage animates its dot, then its line, then the tip; the last step unlocks clicks.
	private void onAnimationStepEnd() {
		// Worked chain for stage 1: showApplyStage sets step 1 and starts the dot; the dot's end
		// runs case 1 (line, step 2); the line's end runs case 2 (tip, step 3); the tip's end runs
		// case 3, clearing animating. Stages 2 and 3 follow the same pattern from steps 4 and 7.
		switch(animationStep) {
		case 1:
			lineLeftTop.startAnimation(lineFromTopAnim);
			lineLeftTop.setVisibility(View.VISIBLE);
			animationStep = 2;
			break;
		case 2:
			tip.setVisibility(View.VISIBLE);
			tip.startAnimation(tipFadeInAnim);
			animationStep = 3;
			break;
		case 3:
			animating = false;
			break;
		case 4:
			lineRightTop.setVisibility(View.VISIBLE);
			lineRightTop.startAnimation(lineFromTopAnim);
			animationStep = 5;
			break;
		case 5:
			tip.setVisibility(View.VISIBLE);
			tip.startAnimation(tipAppearAnim);
			animationStep = 6;
			break;
		case 6:
			animating = false;
			break;
		case 7:
			lineLeftTop.setVisibility(View.VISIBLE);
			lineLeftTop.startAnimation(lineFromTopAnim);
			animationStep = 8;
			break;
		case 8:
			tip.setVisibility(View.VISIBLE);
			tip.startAnimation(tipFadeInAnim);
			animationStep = 9;
			break;
		case 9:
			animating = false;
			break;
		}
	}
	/**
	 * Colours the five stage icons and labels: stage 1 marks apply and success green, stage 2 adds
	 * interviewing, stage 3 adds invitation and swaps in the offer icon while its label stays
	 * grey; values outside 1–3 change nothing.
	 */
	private void updateStageIcons(int stage) {
		switch(stage) {
		case 1:
			applyIcon.setImageResource(R.drawable.icon_apply_small);
			applyTxt.setTextColor(greenColor);
			successIcon.setImageResource(R.drawable.icon_appointment);
			successTxt.setTextColor(greenColor);
			interviewingIcon.setImageResource(R.drawable.icon_interviewing_disable);
			interviewingTxt.setTextColor(greyColor);
			invitationIcon.setImageResource(R.drawable.icon_invitation_disable);
			invitationTxt.setTextColor(greyColor);
			offerIcon.setImageResource(R.drawable.icon_offer_disable);
			offerTxt.setTextColor(greyColor);
			break;
		case 2:
			applyIcon.setImageResource(R.drawable.icon_apply_small);
			applyTxt.setTextColor(greenColor);
			successIcon.setImageResource(R.drawable.icon_appointment_small);
			successTxt.setTextColor(greenColor);
			interviewingIcon.setImageResource(R.drawable.icon_interviewing);
			interviewingTxt.setTextColor(greenColor);
			invitationIcon.setImageResource(R.drawable.icon_invitation_disable);
			invitationTxt.setTextColor(greyColor);
			offerIcon.setImageResource(R.drawable.icon_offer_disable);
			offerTxt.setTextColor(greyColor);
			break;
		case 3:
			applyIcon.setImageResource(R.drawable.icon_apply_small);
			applyTxt.setTextColor(greenColor);
			successIcon.setImageResource(R.drawable.icon_appointment_small);
			successTxt.setTextColor(greenColor);
			interviewingIcon.setImageResource(R.drawable.icon_interviewing_small);
			interviewingTxt.setTextColor(greenColor);
			invitationIcon.setImageResource(R.drawable.icon_invitation_small);
			invitationTxt.setTextColor(greenColor);
			offerIcon.setImageResource(R.drawable.icon_offer);
			offerTxt.setTextColor(greyColor);
			break;
		}
	}
	
	/**
	 * Resets every content block, mask, dot, line and the tip to GONE so each stage starts from a
	 * blank layout and shows only what it turns back on.
	 */
	private void hideAllContent() {
		applyContent.setVisibility(View.GONE);
		successContent.setVisibility(View.GONE);
		interviewingContent.setVisibility(View.GONE);
		invitationContent.setVisibility(View.GONE);
		offerContent.setVisibility(View.GONE);
		
		maskTop.setVisibility(View.GONE);
		maskBottom.setVisibility(View.GONE);
		
		dotLeftTop.setVisibility(View.GONE);
		dotRightTop.setVisibility(View.GONE);
		dotLeftBottom.setVisibility(View.GONE);
		dotRightBottom.setVisibility(View.GONE);
		
		lineLeftTop.setVisibility(View.GONE);
		lineRightTop.setVisibility(View.GONE);
		lineLeftBottom.setVisibility(View.GONE);
		lineRightBottom.setVisibility(View.GONE);
		
		tip.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the apply list with two fixed demo entries; removeAllViews first keeps repeated calls
	 * from stacking duplicates. The first entry has no top connector but a divider, the second a
	 * top connector and no divider.
	 */
	private void populateApplyList() {
		applyList.removeAllViews();
		ItemAppointmentTxt item = new ItemAppointmentTxt(this);
		item.setShowLineTop(false);
		item.setDate("2015-04-01 11:08");
		item.setShowDivision(true);
		item.setMessage(
				getString(R.string.appointment_guide_text1),
				getString(R.string.appointment_guide_text11),
				null,
				0);
		item.setShowFuzzyLine(false);
		item.setDot(true);
		// Called once all flags and the message are set, as every item here is before being added.
		item.syncLineHeight();
		applyList.addView(item);
		
		item = new ItemAppointmentTxt(this);
		item.setShowLineTop(true);
		item.setDot(true);
		item.setShowDivision(false);
		item.setShowFuzzyLine(false);
		item.setDate("2015-04-01 16:43");
		item.setMessage(
				getString(R.string.appointment_guide_text2),
				getString(R.string.appointment_guide_text21),
				null,
				0);
		
		item.syncLineHeight();
		applyList.addView(item);
		
	}
	
	/**
	 * Stage 1 shows the apply and success blocks, with the success list in its highlighted form
	 * that ends in an action-button row.
	 */
	private void showApplyStage() {
		hideAllContent();
		stage = 1;
		updateStageIcons(stage);
		populateApplyList();
		applyContent.setVisibility(View.VISIBLE);
		successContent.setVisibility(View.VISIBLE);
		populateSuccessList(true);
		
		maskTop.setVisibility(View.VISIBLE);
		// The mask spans exactly the apply block. addRule replaces any earlier anchor for the same
		// verb, so later stages can re-anchor ALIGN_BOTTOM on these same params.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) maskTop.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.page_appointment_guide_content_apply);
		rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.page_appointment_guide_content_apply);
		maskTop.setLayoutParams(rlp);
		
		dotLeftTop.setVisibility(View.VISIBLE);
		tip.setText(R.string.appointment_guide_tip1);
		rlp = (RelativeLayout.LayoutParams) tip.getLayoutParams();
		// Places the tip above the left top line that animates in just before it.
		rlp.addRule(RelativeLayout.ABOVE, R.id.page_appointment_guide_line_lefttop);
		tip.setLayoutParams(rlp);
		
		// The scroll is queued on the main looper instead of run now, so it happens after this
		// method returns and the newly visible blocks have been laid out, letting fullScroll reach
		// the real bottom.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
		
		// Both fields are set before the dot animation starts because its end callback reads
		// animationStep to decide what runs next.
		animating = true;
		animationStep = 1;
		dotLeftTop.startAnimation(dotAppearAnim);
	}
	
	/**
	 * highLight true (stage 1) ends the list with an undotted entry followed by a button row built
	 * from an InterviewState whose operation JSON names two buttons; false (stage 2) gives the
	 * same entry a dot and no buttons.
	 */
	private void populateSuccessList(boolean highLight) {
		successList.removeAllViews();
		ItemAppointmentTxt item = new ItemAppointmentTxt(this);
		item.setShowLineTop(false);
		item.setDot(true);
		item.setShowDivision(false);
		item.setShowFuzzyLine(false);
		item.setDate("2015-04-01 16:43");
		item.setMessage(
				getString(R.string.appointment_guide_text3),
				getString(R.string.appointment_guide_text31),
				null,
				0);
		item.syncLineHeight();
		successList.addView(item);
		
		item = new ItemAppointmentTxt(this);
		item.setShowLineTop(true);
		item.setShowFuzzyLine(false);
		item.setDate("2015-04-02 19:30");
		item.setMessage(
				getString(R.string.appointment_guide_text4),
				"",
				null,
				0);
		
		if(highLight) {
			item.setDot(false);
			item.setShowDivision(false);
			item.syncLineHeight();
			successList.addView(item);
			InterviewState is = new InterviewState();
			is.setOperation("{\"button2\":\"cancel_interview\",\"button1\":\"start_interview\"}");
			ItemAppointmentBtns btnsItem = new ItemAppointmentBtns(this, is, true);
			successList.addView(btnsItem);
		} else {
			item.setDot(true);
			item.setShowDivision(false);
			item.syncLineHeight();
			successList.addView(item);
		}
	}
	
	/**
	 * Stage 2 rebuilds the success list without buttons and fills the interviewing list; the mask
	 * now covers apply through success, and the tip sits above the right top line.
	 */
	private void showSuccessStage() {
		hideAllContent();
		stage = 2;
		updateStageIcons(stage);
		applyContent.setVisibility(View.VISIBLE);
		populateSuccessList(false);
		successContent.setVisibility(View.VISIBLE);
		populateInterviewingList();
		interviewingContent.setVisibility(View.VISIBLE);
		
		maskTop.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) maskTop.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.page_appointment_guide_content_apply);
		rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.page_appointment_guide_content_success);
		maskTop.setLayoutParams(rlp);
		
		dotRightTop.setVisibility(View.VISIBLE);
		tip.setText(R.string.appointment_guide_tip2);
		rlp = (RelativeLayout.LayoutParams) tip.getLayoutParams();
		rlp.addRule(RelativeLayout.ABOVE, R.id.page_appointment_guide_line_righttop);
		tip.setLayoutParams(rlp);
		
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
		
		animating = true;
		// Selects the 4–6 branch of onAnimationStepEnd.
		animationStep = 4;
		dotRightTop.startAnimation(dotAppearAnim);
	}
	
	/**
	 * Adds one dotted text entry and one text-with-buttons entry whose operation JSON names a
	 * single button and whose state time is a fixed value.
	 */
	private void populateInterviewingList() {
		interviewingList.removeAllViews();
		ItemAppointmentTxt item = new ItemAppointmentTxt(this);
		item.setShowLineTop(false);
		item.setDot(true);
		item.setShowDivision(true);
		item.setShowFuzzyLine(false);
		item.setDate("2015-04-03 20:40");
		item.setMessage(
				getString(R.string.appointment_guide_text5),
				"",
				null,
				0);
		item.syncLineHeight();
		interviewingList.addView(item);
		
		InterviewState is = new InterviewState();
		is.setOperation("{\"button1\":\"get_recommend\"}");
		is.setStateTime(1428065280000L);
		ItemAppointmentTxtBtns item4 = new ItemAppointmentTxtBtns(this, is, false);
		item4.setShowLineTop(true);
		item4.setDot(false);
		item4.setShowDivision(true);
		item4.setMessage(
				getString(R.string.appointment_guide_text8),
				"",
				null,
				0);
		item4.syncLineHeight();
		interviewingList.addView(item4);
	}
	
	/**
	 * Stage 3 populates only the invitation content here; apply, success and interviewing keep the
	 * views added by stages 1 and 2, which hideAllContent only hid, so making them visible again
	 * shows those items.
	 */
	private void showInterviewingStage() {
		hideAllContent();
		stage = 3;
		updateStageIcons(stage);
		populateInvitationList();
		applyContent.setVisibility(View.VISIBLE);
		successContent.setVisibility(View.VISIBLE);
		interviewingContent.setVisibility(View.VISIBLE);
		invitationContent.setVisibility(View.VISIBLE);
		offerContent.setVisibility(View.VISIBLE);
		
		maskTop.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) maskTop.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.page_appointment_guide_content_apply);
		rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.page_appointment_guide_content_interviewing);
		maskTop.setLayoutParams(rlp);
		
		dotLeftTop.setVisibility(View.VISIBLE);
		tip.setText(R.string.appointment_guide_tip3);
		rlp = (RelativeLayout.LayoutParams) tip.getLayoutParams();
		rlp.addRule(RelativeLayout.ABOVE, R.id.page_appointment_guide_line_lefttop);
		tip.setLayoutParams(rlp);
		
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
		
		animating = true;
		// Selects the 7–9 branch, which repeats stage 1's left-line and tip steps with this
		// stage's tip text.
		animationStep = 7;
		dotLeftTop.startAnimation(dotAppearAnim);
	}
	
	/**
	 * Builds the dotted invitation entry, then a text-with-buttons entry with a fuzzy line and a
	 * single button named in its operation JSON.
	 */
	private void populateInvitationList() {
		invitationList.removeAllViews();
		ItemAppointmentTxt item = new ItemAppointmentTxt(this);
		item.setShowLineTop(false);
		item.setDot(true);
		item.setShowDivision(false);
		item.setShowFuzzyLine(false);
		item.setDate("2015-04-03 21:03");
		item.setMessage(
				getString(R.string.appointment_guide_text9),
				"",
				null,
				0);
		item.syncLineHeight();
		invitationList.addView(item);
		
		InterviewState is = new InterviewState();
		is.setOperation("{\"button1\":\"view_offer\"}");
		is.setStateTime(1428200400000L);
		ItemAppointmentTxtBtns item2 = new ItemAppointmentTxtBtns(this, is, false);
		item2.setShowLineTop(false);
		item2.setDot(false);
		item2.setShowDivision(false);
		item2.setShowFuzzyLine(true);
		
		item2.setMessage(
				getString(R.string.appointment_guide_text10),
				"",
				null,
				0);
		item2.syncLineHeight();
		// This second entry goes into offerList, so it shows inside the offer block that stage 3
		// makes visible.
		offerList.addView(item2);
	}

}
