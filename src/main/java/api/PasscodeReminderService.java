/*
 * Sends a passcode reminder request for an e-mail address and reports the outcome to the
 * LoadCallback given at construction. The request carries the stored user id as "auid" and a fixed
 * "type" of "passcode", and a reply with a top-level "error" is reported through checkResponse.
 */
package api;

import com.renvovia.BaseActivity;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.feed2.ApiCallbacks;

import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks the server to e-mail the user the passcode of the investments lock.
 */
public class PasscodeReminderService extends ApiCallbacks {

    public PasscodeReminderService(BaseActivity activity, LoadCallback callback) {
        super(activity, callback);
    }

    public void sendReminder(String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("email", email);
        params.put("type", "passcode");

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    // A body that is not JSON throws here and reaches the catch, so onError is
                    // called instead of onSuccess; a refused reply gets its onError from
                    // checkResponse, not from this block.
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (checkResponse(json)) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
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
        }, activity).post(ApiUrls.rememberUrl, params);
    }
}
