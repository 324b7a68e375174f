/*
 * Holds one parsed server reply: a result code, a message and a JSON payload, each filled in
 * through a setter.
 */
package cn.ixnoro.job.api;

import org.json.JSONObject;

public class ApiResult {

    /**
     * 服务器返回状态代码
     */
    private int resultCode;

    /**
     * 服务器返回提示信息
     */
    private String message;

    /**
     * 服务器返回数据
     */
    private JSONObject jsonData;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        // Success means exactly code 100; any other code, including the default 0, is not.
        return resultCode == 100;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

}
