package app.feed2;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.renvovia.BaseActivity;

import app.core.ApiUrls;

import org.json.JSONObject;

/**
 * Base of the repositories: holds the calling activity and the callback that hears the outcome of
 * each request, and reads the user and device values the requests send.
 * A reply fails when it carries a top-level "error" (a message string); any other reply succeeds.
 */
public class ApiCallbacks {

    protected BaseActivity activity;
    protected LoadCallback callback;

    public ApiCallbacks(BaseActivity activity, LoadCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public String getAuid() {
        return activity.getUserName();
    }

    public void setAuid(String auid) {
        activity.saveUser(auid);
    }

    public String getOneSignalId() {
        return activity.getOneSignalId();
    }

    public String getDeviceId() {
        return activity.getUuid();
    }

    public String getAppVersion() {
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isSuccess(JSONObject json) {
        return json != null && (!json.has("error") || json.isNull("error"));
    }

    /**
     * Like isSuccess, but a failed reply is also reported to the callback with the server's message.
     */
    public boolean checkResponse(JSONObject json) {
        if (isSuccess(json))
            return true;
        callback.onError(new Exception(errorMessage(json)));
        return false;
    }

    public boolean handleResponse(JSONObject json) {
        if (isSuccess(json))
            return true;
        Log.d("APIRESPONSE", errorMessage(json));
        return false;
    }

    /**
     * The url with ApiUrls.baseUrl swapped for the saved API address, as app.core.ApiClient does.
     */
    protected String apiUrl(String url) {
        String apiUrl = activity.getApiUrl();
        if (!apiUrl.equals("") && apiUrl.length() > 5)
            url = url.replace(ApiUrls.baseUrl, apiUrl);
        return url;
    }

    protected String errorMessage(JSONObject json) {
        if (json == null)
            return "";
        return json.optString("error", "");
    }

    public interface LoadCallback {
        void onSuccess();

        void onError(Exception e);
    }
}
