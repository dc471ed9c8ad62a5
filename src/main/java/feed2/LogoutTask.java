/*
 * Sends the device's auid to the logout endpoint through ApiClient. Once checkResponse accepts the
 * JSON reply, the activity's session and then its user are cleared, and onSuccess runs. Network
 * failures, request errors and unreadable replies reach onError.
 */
package feed2;

import com.renvovia.BaseActivity;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.feed2.ApiCallbacks;

import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Signs the user out on the server, then forgets the user and the session on this device.
 */
public class LogoutTask extends ApiCallbacks {

    public LogoutTask(BaseActivity activity, LoadCallback callback) {
        super(activity, callback);
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    // Local sign-out waits for the server's acceptance, so a rejected reply leaves
                    // the session and user in place.
                    if (checkResponse(json)) {
                        activity.clearSession();
                        activity.clearUser();
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    // Parse errors reach onError here, and so do exceptions thrown by the clears
                    // or by onSuccess.
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onRequestError(Call call, Exception e) {
                callback.onError(e);
            }
        }, activity).post(ApiUrls.logoutUrl, params);
    }
}
