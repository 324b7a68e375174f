/*
 * Entry screen that clears a piracy flag in AppConfig, sends a startup log without waiting for its
 * reply, then routes the user. If the first guide has not been shown it opens the guide, and if no
 * token is saved it opens login. Otherwise it waits one second and opens the home page for the
 * stored user type. Every route finishes this page.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageWelcome extends BaseActivity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_welcome);
        // Cleared on every creation of this page, before any navigation.
        AppConfig.getInstance().setHasHandlerPiracy(false);
        // Sent before navigate, so the request is issued even when this page finishes at once.
        uploadStartupLog();
        navigate();
    }

    @Override
    protected void onDestroy() {
        // A null token matches every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void navigate() {
        if (Preferences.isFirstGuideShown()) {
            if (TextUtils.isEmpty(Preferences.getToken())) {
                gotoLogin();
                this.finish();
            } else {
                // This Handler is tied to the main thread, so the delayed start runs there. The
                // welcome screen stays visible for that second.
                // The pending start is dropped when this page is destroyed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoHome();
                        PageWelcome.this.finish();
                    }
                }, 1000);
            }
        } else {
            gotoGuide();
            this.finish();
        }
    }

    private void gotoHome() {
        // Type 1 goes to the main page or, until the appointment guide has been shown, to that
        // guide's entry page; type 2 goes to the interviewer main page.
        if (Preferences.getUserType() == 1) {
            if (Preferences.isAppointGuideShown()) {
                Intent page = new Intent(this, PageMain.class);
                startActivity(page);
            } else {
                Intent page = new Intent(this, PageAppointmentGuideEntry.class);
                startActivity(page);
            }
        } else if (Preferences.getUserType() == 2) {
            Intent page = new Intent(this, PageInterviewerMain.class);
            startActivity(page);
        } else {
            // Any other type clears the stored user data and starts no page, while the delayed
            // runnable still finishes this one.
            Preferences.clearUserData();
        }
    }

    private void gotoLogin() {
        Intent page = new Intent(this, PageLoginEntry.class);
        startActivity(page);
    }

    private void gotoGuide() {
        Intent page = new Intent(this, PageGuide.class);
        startActivity(page);
    }

    private void uploadStartupLog() {
        RequestParams param = Utils.buildCommonParams();
        // If building the JSON throws, the exception is swallowed and the request still goes out
        // without the "log" parameter.
        try {
            JSONObject json = new JSONObject();
            // The user fields are sent empty. The record carries the app version, the time in
            // epoch milliseconds, and a yyyy-MM-dd date from the device clock.
            json.put("userToken", "");
            json.put("userName", "");
            json.put("versionName", AppConfig.getInstance().getAppVersion());
            json.put("actionType", "StartUp");
            json.put("actionName", "");
            json.put("actionValue", "");
            json.put("actionTime", System.currentTimeMillis());
            String date = DateUtil.format2(new Date(), "yyyy-MM-dd");
            json.put("actionDate", date);
            JSONArray array = new JSONArray();
            array.put(json);
            // The array holds exactly one record and is sent in its string form.
            param.put("log", array.toString());
        } catch (Exception e) {
        }
        // Both callbacks are empty, so the response and any error are ignored.
        ApiClient.getInstance().request(APIConfig.API.UploadActionLog, param, new ResponseHandler() {

            @Override
            public void onSuccess(JSONObject content, RequestParams params) {
            }

            @Override
            public void showError(int status) {
            }

        });
    }

}
