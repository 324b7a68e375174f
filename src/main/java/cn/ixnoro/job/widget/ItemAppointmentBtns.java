/*
 * Builds a row of up to two action buttons for one interview state. It reads the state's operation
 * JSON to decide which buttons appear and what they say, and its optional extInfo JSON for the
 * interview time, enterprise id and address. Clicks are not handled here. Each button instead
 * passes a fixed action string plus the parsed values to Utils.sendBroadcast2, so the actual
 * handling lives wherever that action is received. All parsing happens once, in the constructor,
 * and the parsed fields are read again at click time.
 */
package cn.ixnoro.job.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.R;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.model.InterviewState;
import cn.ixnoro.job.util.Utils;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class ItemAppointmentBtns extends RelativeLayout {

    private ImageView normalLine;
    private ImageView fuzzyLine;
    private TextView yesButton;
    private TextView noButton;
    private ImageView fuzzyYesButton;

    private InterviewState interviewState;
    private int stateId;

    /**
     * Zero unless extInfo has a "millisecond" entry.
     */
    private long interviewTime;

    private int enterpriseId;
    /**
     * Null unless extInfo has an "invite" object.
     */
    private String enterpriseAddress;

    private String yesAction;
    private String noAction;

    /**
     * This is a field initializer, so it is set before initViews attaches it to the buttons. The
     * no button sends fewer values than the yes button: no time and no address.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_appointment_btns_yes:
                    // The arguments after the action string are alternating keys and values.
                    Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPOINTMENT_BTN_YES",
                            "action", yesAction,
                            "stateId", stateId,
                            "interviewTime", interviewTime,
                            "enterpriseId", enterpriseId,
                            "enterpriseAddress", enterpriseAddress);
                    break;
                case R.id.item_appointment_btns_no:
                    Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPOINTMENT_BTN_NO",
                            "action", noAction,
                            "stateId", stateId,
                            "enterpriseId", enterpriseId);
                    break;
            }
        }
    };

    /**
     * Must be given a non-null state, because initViews reads it straight away.
     */
    public ItemAppointmentBtns(Context context, InterviewState interviewState, boolean showFuzzy) {
        super(context);
        this.interviewState = interviewState;
        initViews(context, showFuzzy);
    }

    private void initViews(Context context, boolean showFuzzy) {
        LayoutInflater.from(context).inflate(R.layout.item_appointment_btns, this);
        normalLine = (ImageView)findViewById(R.id.item_appointment_btns_normal_line);
        fuzzyLine = (ImageView)findViewById(R.id.item_appointment_btns_fuzzy_line);
        yesButton = (TextView)findViewById(R.id.item_appointment_btns_yes);
        noButton = (TextView)findViewById(R.id.item_appointment_btns_no);
        fuzzyYesButton = (ImageView)findViewById(R.id.item_appointment_btn_yes_fuzzy);

        yesButton.setOnClickListener(clickListener);
        noButton.setOnClickListener(clickListener);

        //判断当前item要不要显示线条
        if (showFuzzy) {
            fuzzyLine.setVisibility(View.VISIBLE);
            normalLine.setVisibility(View.GONE);
        } else {
            fuzzyLine.setVisibility(View.GONE);
            normalLine.setVisibility(View.VISIBLE);
        }

        // Both buttons start hidden and are shown only after their label is known, so a parse
        // failure leaves the row without buttons.
        stateId = interviewState.getStateId();

        //隐藏两个按钮
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);

        try {
            // extInfo is optional, and each key inside it is optional too. Missing entries keep
            // their defaults of 0 or null.
            if (!TextUtils.isEmpty(interviewState.getExtInfo())) {
                JSONObject extInfo = new JSONObject(interviewState.getExtInfo());
                if (extInfo.has("millisecond")) {
                    interviewTime = JsonHelper.getLong(extInfo, "millisecond");
                }
                if (extInfo.has("enterprise")) {
                    enterpriseId = JsonHelper.getInt(JsonHelper.getObject(extInfo, "enterprise"),"enterpriseId");
                }
                if (extInfo.has("invite")) {
                    enterpriseAddress = JsonHelper.getString(JsonHelper.getObject(extInfo, "invite"),"address");
                }
            }
            // Here button1 maps to the yes button and button2 to the no button. If the operation
            // string is missing or not valid JSON, the exception is swallowed and neither button
            // shows. If that happens, yesAction and noAction stay null instead of "".
            JSONObject operation = new JSONObject(interviewState.getOperation());
            String operation2 = JsonHelper.getString(operation, "button2");
            String operation1 = JsonHelper.getString(operation, "button1");

            yesAction = "";
            noAction = "";

            if (!TextUtils.isEmpty(operation1)) {
                yesButton.setVisibility(View.VISIBLE);
                yesAction = operation1;
                yesButton.setText(getActionLabel(operation1));
            }
            if (!TextUtils.isEmpty(operation2)) {
                noButton.setVisibility(View.VISIBLE);
                noAction = operation2;
                noButton.setText(getActionLabel(operation2));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Maps an operation name to a label from the string resources. An unknown name returns "", so
     * its button still shows but with no text.
     */
    private String getActionLabel(String action) {
        String actionName = "";
        if (action.equals("skype")) {
            actionName = JobApplication.getInstance().getString(R.string.action_skype);
        } else if (action.equals("confirm_interview")) {
            actionName = JobApplication.getInstance().getString(R.string.action_agree);
        }
        // This chain tests different names from the one above, so at most one branch assigns a
        // label. For example, "skype" matches only the first chain, and "view_offer" only this
        // one.
        if (action.equals("cancel_interview") || action.equals("refuse_interview")) {
            actionName = JobApplication.getInstance().getString(R.string.action_cancel_and_reapply);
        } else if (action.equals("send_problem")) {
            actionName = JobApplication.getInstance().getString(R.string.action_send_problem);
        } else if (action.equals("send_complete")) {
            actionName = JobApplication.getInstance().getString(R.string.action_send_complete);
        } else if (action.equals("start_interview")) {
            actionName = JobApplication.getInstance().getString(R.string.action_start_interview);
        } else if (action.equals("send_recommend")) {
            actionName = JobApplication.getInstance().getString(R.string.action_send_recommend);
        } else if (action.equals("confirm_resume")) {
            actionName = JobApplication.getInstance().getString(R.string.action_confirm_resume);
        } else if (action.equals("refuse_resume")) {
            actionName = JobApplication.getInstance().getString(R.string.action_refuse_resume);
        } else if (action.equals("get_recommend")) {
            actionName = JobApplication.getInstance().getString(R.string.action_see_commend);
        } else if (action.equals("view_invite")) {
            actionName = JobApplication.getInstance().getString(R.string.action_view_invite);
        } else if (action.equals("view_offer")) {
            actionName = JobApplication.getInstance().getString(R.string.action_view_offer);
        }
        return actionName;
    }
}
