/*
 * Sends the auto-login request with the common request parameters and, on a successful reply,
 * copies the server's user record and status flags into local storage and app-wide settings, then
 * broadcasts intents so screens can refresh their markers. autoLogin stores the calling activity
 * in a weak reference that the shared callback reads later when it processes the response. User
 * type 1 is handled as an applicant and every other type as an interviewer, which decides both the
 * JSON keys read and the setters called. Errors are ignored, so earlier values stay in place.
 */
package cn.ixnoro.job.util;

import android.app.Activity;

import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AutoLoginManager {

    private static AutoLoginManager instance;

    // Weak, so this singleton does not keep a finished page alive.
    private WeakReference<Activity> activity;

    /**
     * Synchronized so two threads making the first call at once cannot create two instances.
     */
    public static synchronized AutoLoginManager getInstance() {
        if (instance == null) {
            instance = new AutoLoginManager();
        }
        return instance;
    }

    /**
     * Each call overwrites the stored activity, so the callback always uses the activity from the
     * latest call.
     */
    public void autoLogin(Activity context) {
        RequestParams param = Utils.buildCommonParams();
        ApiClient.getInstance().request(APIConfig.API.AutoLogin, param, loginCallback, context);
        activity = new WeakReference<Activity>(context);
    }


    /**
     * One handler object serves every request this manager makes.
     */
    private ResponseHandler loginCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            // activity.get() may be null once the page has been collected; a null result from the
            // response check skips every update below.
            ApiResult result = Utils.handleResponse(activity.get(), content);
            if (result != null) {
                JSONObject json = result.getJsonData();
                JsonModelMapper.saveUserInfo(JsonHelper.getObject(json, "user"));
                // This only turns the tip on; any value other than 1 leaves the stored setting as
                // it was.
                if (JsonHelper.getInt(json, "needMsgTip") == 1) {
                    Preferences.setReceiveMsgTip(true);
                }
                boolean showInfoRed;
                if (Preferences.getUserType() == 1) {
                    showInfoRed = JsonHelper.getBoolean(json, "applicantInfoRed");
                } else {
                    showInfoRed = JsonHelper.getBoolean(json, "interviewerInfoRed");
                }

                int newRecordCount = JsonHelper.getInt(json, "newRecordCount");
                // Any positive count, for example 3, raises the record flag; 0 or a negative count
                // clears it.
                boolean showRecordRed = (newRecordCount > 0) ? true : false;
                boolean showMsgRedDot = JsonHelper.getBoolean(json, "newRed");

                AppConfig.getInstance().setNewRecordFlag(showRecordRed);
                AppConfig.getInstance().setNewMessageFlag(showMsgRedDot);
                // The value is inverted because a red info marker means the profile is incomplete,
                // so true from the server stores false.
                AppConfig.getInstance().setFullUserInfo(!showInfoRed);
                // For type 1, each applicant section counts as complete only when its value is
                // exactly 1.
                if (Preferences.getUserType() == 1) {
                    int hasBaseDetail = JsonHelper.getInt(json, "hasBaseDetail");
                    int hasExpect = JsonHelper.getInt(json, "hasExpect");
                    int hasCareer = JsonHelper.getInt(json, "hasCareer");
                    AppConfig.getInstance().setFullApplicantBaseDetail((hasBaseDetail == 1));
                    AppConfig.getInstance().setFullApplicantExpect((hasExpect == 1));
                    AppConfig.getInstance().setFullApplicantCareer((hasCareer == 1));
                } else {
                    int hasBaseDetail = JsonHelper.getInt(json, "hasBaseDetail");
                    int hasPrivateInfo = JsonHelper.getInt(json, "hasPrivateInfo");
                    int hasCompany = JsonHelper.getInt(json, "hasCompany");
                    int hasJobInfo = JsonHelper.getInt(json, "hasJobInfo");
                    // The enterprise id is stored only for users who are not type 1.
                    int enterpriseId = JsonHelper.getInt(json, "enterpriseId");

                    AppConfig.getInstance().setFullInterviewerBaseDetail((hasBaseDetail == 1));
                    AppConfig.getInstance().setFullInterviewerPrivateInfo((hasPrivateInfo == 1));
                    AppConfig.getInstance().setFullInterviewerCompany((hasCompany == 1));
                    AppConfig.getInstance().setFullInterviewerJobInfo((hasJobInfo == 1));
                    AppConfig.getInstance().setEnterpriseId(enterpriseId);
                }
                // These three broadcasts go out on every successful reply, so listeners can
                // re-read the flags just set.
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_FULL_INFO");
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH");
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
                // A role-specific interview record broadcast follows only when new records exist.
                if (showRecordRed) {
                    if (Preferences.getUserType() == 1) {
                        Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
                    } else {
                        Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");
                    }
                }
                if (showMsgRedDot) {
                    Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH");
                }
            }
        }

        // Failures are dropped without feedback, and the flags keep whatever values they had.
        @Override
        public void showError(int statusCode) {
        }
    };
}
