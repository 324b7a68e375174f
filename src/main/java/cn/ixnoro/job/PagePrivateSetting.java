/*
 * Lets the user choose whether to accept interviews through a switch whose checked state means not
 * accepting. Each toggle posts the new value to UpdateAcceptInterview. Only a successful reply
 * writes the value to Preferences; a failed or error reply sets the switch back from the stored
 * value.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.view.View;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.Switch;

import org.json.JSONObject;

public class PagePrivateSetting extends BaseActivity {
    private View backView;
    private Switch acceptSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_private_setting);

        backView = findViewById(R.id.page_private_setting_back);
        acceptSwitch = (Switch) findViewById(R.id.page_private_setting_switch);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A checked switch means refusing, so the value sent is the negation of isChecked.
        acceptSwitch.setOncheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(boolean isChecked) {
                saveAcceptInterview(!isChecked);
            }
        });

        if (Preferences.isAcceptInterview()) {
            acceptSwitch.setChecked(false); // 开关是反向的，为false的时候是接受面试
        } else {
            acceptSwitch.setChecked(true); // 开关是反向的，为true的时候是不接受面试
        }
    }

    private void saveAcceptInterview(boolean isAccept) {
        RequestParams param = Utils.buildCommonParams();
        // Sent as 1 or 0. The callback reads it back from the request params to learn which value
        // was saved.
        param.put("accept", isAccept ? 1 : 0);
        ApiClient.getInstance().request(APIConfig.API.UpdateAcceptInterview, param, updateCallback);
    }

    private ResponseHandler updateCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            ApiResult result = Utils.handleResponse(PagePrivateSetting.this, content);
            if (result != null && result.isSuccess()) {
                // Compared with the string "1" to recover the value that saveAcceptInterview sent.
                if (params.getValue("accept").equals("1")) {
                    Preferences.setAcceptInterview(true);
                } else {
                    Preferences.setAcceptInterview(false);
                }
            } else {
                // A null result and a non-success reply both undo the toggle.
                restoreSwitch();
            }
        }

        @Override
        public void showError(int status) {
            restoreSwitch();
            showToast(R.string.submit_fail);
        }
    };

    /**
     * Sets the switch to the inverse of the stored preference, which undoes a toggle the server
     * did not accept.
     */
    private void restoreSwitch() {
        acceptSwitch.setChecked(!Preferences.isAcceptInterview()); // 开关是反向的
    }

}
