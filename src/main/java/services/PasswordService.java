/*
 * Posts the auid and the typed password to the check endpoint. When checkResponse accepts the
 * reply, the static passwordValid takes the reply's response.valid flag before onSuccess runs, so
 * callers read the answer from passwordValid inside onSuccess. Failures and unreadable replies go
 * to onError.
 */
package services;

import com.renvovia.BaseActivity;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.feed2.ApiCallbacks;

import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Checks the user's current password with the server.
 */
public class PasswordService extends ApiCallbacks {

    /**
     * The answer of the last check; set before onSuccess is called.
     */
    public static boolean passwordValid;

    public PasswordService(BaseActivity activity, LoadCallback callback) {
        super(activity, callback);
    }

    public void verifyPassword(String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("password", password);

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (checkResponse(json)) {
                        // getJSONObject and getBoolean throw a JSONException when the fields are
                        // absent or of another type. Such a reply lands in the catch and reaches
                        // onError, and passwordValid keeps its earlier value.
                        passwordValid = json.getJSONObject("response").getBoolean("valid");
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
        }, activity).post(ApiUrls.checkPassUrl, params);
    }
}
