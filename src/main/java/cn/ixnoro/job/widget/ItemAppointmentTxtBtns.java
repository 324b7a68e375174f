/*
 * Renders one appointment timeline entry. It shows a formatted state time, a message, a dot and
 * connector lines, and up to two action buttons whose labels come from the state's operation JSON.
 * The constructor parses the state's extra-info JSON into the ids, interview time and address that
 * the button clicks later broadcast, so click payloads hold whatever that parse left. The list
 * owner adjusts the decoration afterwards through the setters. syncLineHeight copies the height
 * computed in onMeasure onto both connector lines after a short delay.
 */
package cn.ixnoro.job.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.R;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.model.InterviewState;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.HtmlViewUtil;
import cn.ixnoro.job.util.Utils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Only a programmatic constructor taking an InterviewState exists, so this view cannot be inflated
 * from XML; the lint check for that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class ItemAppointmentTxtBtns extends RelativeLayout {

	/**
	 * Its measured height, read in onMeasure, is what lineHeight is derived from.
	 */
	private View mainView;
	// 线条
	private View lineTopView;
	/**
	 * Exactly one of normalLine and fuzzyLine is visible at a time; the constructor and
	 * setShowFuzzyLine always switch them together.
	 */
	private View normalLine;
	private View fuzzyLine;
	// Div
	private View divisionView;
	// 点
	private ImageView dotView;
	// 消息视图
	private TextView msgView;
	private TextView dateView;
	private TextView yesView;
	private TextView noView;
	/**
	 * The fields from stateId to enterpriseAddress are filled once in initViews and sent as
	 * broadcast extras on a click; keys missing from the extra-info JSON leave them at 0 or null.
	 */
	private int stateId;
	private long interviewTime;
	private int enterpriseId;
	private int interviewerId;
	private String enterpriseAddress;
	/**
	 * Raw action keys from the operation JSON, kept so the broadcast carries the key rather than
	 * the translated label; empty when that button is hidden.
	 */
	private String yesAction;
	private String noAction;
	/**
	 * Main view height minus Utils.dpToPx(19), recomputed on every measure pass; it is 0 until the
	 * first measure.
	 */
	private int lineHeight;
	private InterviewState interviewState;

	public ItemAppointmentTxtBtns(Context context, InterviewState inviteState, boolean showFuzzy) {
		super(context);
		this.interviewState = inviteState;
		initViews(context, showFuzzy);
	}

	private void initViews(Context context, boolean showFuzzy) {
        LayoutInflater.from(context).inflate(R.layout.item_appointment_txtbtns, this);

        mainView = findViewById(R.id.item_appointment_txtbtns_main);
        lineTopView = findViewById(R.id.item_appointment_txtbtns_line_top);
        normalLine = findViewById(R.id.item_appointment_txtbtns_normal_line);
        fuzzyLine = findViewById(R.id.item_appointment_txtbtns_fuzzy_line);
        dotView = (ImageView) findViewById(R.id.item_appointment_txtbtns_dot);
        msgView = (TextView) findViewById(R.id.item_appointment_txtbtns_msg);
        dateView = (TextView) findViewById(R.id.item_appointment_txtbtns_date);
        yesView = (TextView) findViewById(R.id.item_appointment_txtbtns_yes);
        noView = (TextView) findViewById(R.id.item_appointment_txtbtns_no);

        divisionView = (ImageView) findViewById(R.id.item_appointment_txtbtns_division);
        
        // The state time is read as epoch milliseconds and shown to the second.
        String datStr = DateUtil.format2(new Date(interviewState.getStateTime()), "yyyy-MM-dd HH:mm:ss");
        dateView.setText(datStr);

        yesView.setOnClickListener(clickListener);
        noView.setOnClickListener(clickListener);

        if(showFuzzy) {
			fuzzyLine.setVisibility(View.VISIBLE);
			normalLine.setVisibility(View.GONE);
		} else {
			fuzzyLine.setVisibility(View.GONE);
			normalLine.setVisibility(View.VISIBLE);
		}
        
        // Both buttons start hidden and are shown only when the operation JSON names an action for
        // them, so a parse failure leaves the item with no buttons.
        stateId = interviewState.getStateId();
        yesView.setVisibility(View.GONE);
        noView.setVisibility(View.GONE);
        // Any exception in either JSON block is swallowed; whatever was not yet assigned keeps its
        // default, and if extra-info parsing fails the operation JSON is never read.
        try {
        	// Extra info is optional, and each nested object is read only when its key is present;
        	// for example, JSON without "invite" leaves enterpriseAddress null.
        	if(!TextUtils.isEmpty(interviewState.getExtInfo())) {
        		JSONObject json = new JSONObject(interviewState.getExtInfo());
        		
        		if(json.has("millisecond")) {
        			interviewTime = JsonHelper.getLong(json, "millisecond");
        		}
        		
        		if(json.has("enterprise")) {
        			JSONObject enterprise = JsonHelper.getObject(json, "enterprise");
        			enterpriseId = JsonHelper.getInt(enterprise, "enterpriseId");
        		}

        		if(json.has("interviewer")) {
        			JSONObject interviewer = JsonHelper.getObject(json, "interviewer");
        			interviewerId = JsonHelper.getInt(interviewer, "interviewerId");
        		}
        		
        		if(json.has("invite")) {
        			JSONObject invite = JsonHelper.getObject(json, "invite");
        			enterpriseAddress = JsonHelper.getString(invite, "address");
        		}
        	}

			// The operation JSON is parsed even when extra info is empty; button1 drives the yes
			// view and button2 the no view.
			JSONObject json = new JSONObject(interviewState.getOperation());
			String actionNo = JsonHelper.getString(json, "button2");
			String actionYes = JsonHelper.getString(json, "button1");

			yesAction = "";
			noAction = "";
			if(!TextUtils.isEmpty(actionYes)) {
	        	yesView.setVisibility(View.VISIBLE);
				yesAction = actionYes;
				yesView.setText(getActionName(actionYes));
	        }
	        
	        if(!TextUtils.isEmpty(actionNo)) {
	        	noView.setVisibility(View.VISIBLE);
				noAction = actionNo;
				noView.setText(getActionName(actionNo));
	        }
		} catch (Exception e) {
			// ignore exception;
		}
	}
	
	/**
	 * Maps an action key to a string resource, and an unknown key yields an empty label, so a
	 * button can be visible with no text. The two if chains run independently: a key matched by
	 * the first keeps its label because no key in the second chain equals it, e.g.
	 * "confirm_interview" ends as action_agree.
	 */
	private String getActionName(String action) {
		String actionName = "";
		if(action.equals("skype")) {
			actionName = JobApplication.getInstance().getString(R.string.action_skype);
		} else if(action.equals("confirm_interview")) {
			actionName = JobApplication.getInstance().getString(R.string.action_agree);
		} 
		if(action.equals("cancel_interview") || action.equals("refuse_interview")) {
			actionName = JobApplication.getInstance().getString(R.string.action_cancel_and_reapply);
		} else if(action.equals("send_problem")) {
			actionName = JobApplication.getInstance().getString(R.string.action_send_problem);
		} else if(action.equals("send_complete")) {
			actionName = JobApplication.getInstance().getString(R.string.action_send_complete);
		} else if(action.equals("start_interview")) {
			actionName = JobApplication.getInstance().getString(R.string.action_start_interview);
		} else if(action.equals("send_recommend")) {
			actionName = JobApplication.getInstance().getString(R.string.action_send_recommend);
		} else if(action.equals("confirm_resume")) {
			actionName = JobApplication.getInstance().getString(R.string.action_confirm_resume);
		} else if(action.equals("refuse_resume")) {
			actionName = JobApplication.getInstance().getString(R.string.action_refuse_resume);
		} else if(action.equals("get_recommend")) {
			actionName = JobApplication.getInstance().getString(R.string.action_see_commend);
		} else if(action.equals("view_invite")) {
			actionName = JobApplication.getInstance().getString(R.string.action_view_invite);
		} else if(action.equals("view_offer")) {
			actionName = JobApplication.getInstance().getString(R.string.action_view_offer);
		}
		return actionName;
	}
	
	/**
	 * Each button broadcasts its stored action key plus the ids, and receivers tell the two apart
	 * by the intent action string; only the yes broadcast also carries interviewTime and
	 * enterpriseAddress.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_appointment_txtbtns_yes:
				Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPOINTMENT_BTN_YES", 
						"action", yesAction, "stateId", stateId, "interviewTime", interviewTime, 
						"enterpriseId", enterpriseId, "interviewerId", interviewerId, "enterpriseAddress", enterpriseAddress);
				break;
			case R.id.item_appointment_txtbtns_no:
				Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPOINTMENT_BTN_NO", "action", 
				noAction, "stateId", stateId, "enterpriseId", enterpriseId, "interviewerId", interviewerId);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * INVISIBLE rather than GONE keeps the top line's layout space while hiding it.
	 */
	public void setShowLineTop(boolean show) {
		if(show) {
			lineTopView.setVisibility(View.VISIBLE);
		} else {
			lineTopView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setShowFuzzyLine(boolean show) {
		if(show) {
			normalLine.setVisibility(View.GONE);
			fuzzyLine.setVisibility(View.VISIBLE);
		} else {
			normalLine.setVisibility(View.VISIBLE);
			fuzzyLine.setVisibility(View.GONE);
		}
	}
	
	public void setDot(boolean isSmall) {
		if(isSmall) {
			dotView.setImageResource(R.drawable.icon_dot_small);
		} else {
			dotView.setImageResource(R.drawable.icon_dot_big);
		}
	}
	
	public void setShowDivision(boolean show) {
		if(show) {
			divisionView.setVisibility(View.VISIBLE);
		} else {
			divisionView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With no extMsg the text is set plainly; otherwise HtmlViewUtil builds a clickable message
	 * that reports through handler with messageCode.
	 */
	public void setMessage(String msg, String extMsg, Handler handler, int messageCode) {
		if(TextUtils.isEmpty(extMsg)) {
			msgView.setText(msg);
		} else {
			HtmlViewUtil.setClickableHtml(msgView, msg, extMsg, handler, messageCode);
		}
	}

	/**
	 * Waits 100 ms, then applies lineHeight to both lines; if no measure pass has run by then,
	 * lineHeight is still 0. The same LayoutParams object is assigned to both lines, and the cast
	 * requires normalLine's parent to be a LinearLayout. new Handler() binds to the calling
	 * thread's Looper, so call this from a thread that has one, such as the main thread.
	 */
	public void syncLineHeight() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) normalLine.getLayoutParams();
				lp.height = lineHeight;
				normalLine.setLayoutParams(lp);
				fuzzyLine.setLayoutParams(lp);
			}
		}, 100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mainHeight = mainView.getMeasuredHeight();
		lineHeight = mainHeight - Utils.dpToPx(19);
	}
}
