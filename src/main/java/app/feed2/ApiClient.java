/*
 * Runs the account requests through app.core.ApiClient. E-mail sign-in, sign-up and Google sign-in
 * all go through signIn and share its reply handling, while the password reminder only stores the
 * message and reports success. Every request adds the current user id as "auid". A refused reply
 * passes through refused, which stores the message in responseMessage, shows it in a warning
 * dialog on the UI thread and calls onError; a reply that cannot be parsed calls onError without a
 * dialog.
 */
package app.feed2;

import com.renvovia.BaseActivity;

import app.core.ApiUrls;
import app.core.DialogHelper;
import app.data.UserProfile2;

import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Sign-in, sign-up, Google sign-in and the password reminder. A successful sign-in keeps the user
 * id the server answers with ("auid") as the logged-in user, and the user's profile. A refused
 * request shows the server's message, since the screens' onError only closes their loading dialog.
 */
public class ApiClient extends ApiCallbacks {

    /**
     * The "message" of the last reply, if it carried one.
     */
    public static String responseMessage;

    public ApiClient(BaseActivity activity, LoadCallback callback) {
        super(activity, callback);
    }

    public void login(String email, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("email", email);
        params.put("password", password);
        signIn(ApiUrls.loginUrl, params);
    }

    public void signup(HashMap<String, String> params) {
        // The user id is put into the caller's own map, so the map passed in is changed, and any
        // "auid" it already held is replaced.
        params.put("auid", getAuid());
        signIn(ApiUrls.registerUrl, params);
    }

    public void googleLogin(HashMap<String, String> params) {
        params.put("auid", getAuid());
        signIn(ApiUrls.googleAuthUrl, params);
    }

    public void remindPassword(String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("email", email);

        new app.core.ApiClient(new app.core.ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (refused(json)) return;
                    // A successful reply must carry a "response" object, or getJSONObject throws
                    // and the catch reports an error; its "message" is optional and leaves
                    // responseMessage null when missing.
                    responseMessage = json.getJSONObject("response").optString("message", null);
                    callback.onSuccess();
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

    /**
     * On a refused reply: keeps and shows the server's message, then reports the error.
     */
    private boolean refused(JSONObject json) {
        if (isSuccess(json))
            return false;
        responseMessage = errorMessage(json);
        // The dialog is posted to the UI thread because this runs in the response callback; it
        // reads responseMessage when it runs, not when it is posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogHelper().showWarningDialog(activity, responseMessage, null);
            }
        });
        callback.onError(new Exception(responseMessage));
        return true;
    }

    private void signIn(String url, HashMap<String, String> params) {
        new app.core.ApiClient(new app.core.ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (refused(json)) return;
                    // refused has already filtered out errors, so from here a missing "response"
                    // or "auid" throws into the catch before saveLoggedInUser runs, and a user is
                    // stored only when the id is present.
                    JSONObject jresponse = json.getJSONObject("response");
                    responseMessage = jresponse.optString("message", null);
                    activity.saveLoggedInUser(jresponse.getString("auid"));
                    // The profile is optional: without a "user" object the logged-in user id is
                    // still saved, but no profile is.
                    if (jresponse.has("user"))
                        activity.saveProfile(new UserProfile2(jresponse.getJSONObject("user")));
                    callback.onSuccess();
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
        }, activity).post(url, params);
    }
}
