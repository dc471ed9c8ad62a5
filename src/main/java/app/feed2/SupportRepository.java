/*
 * Loads a shared settings object and sends two kinds of user messages: a notification report and a
 * validated support message. Each call reports through the inherited LoadCallback. settings is
 * static and shared by all instances. The two submit methods add identifying values to the
 * caller's map in place and treat any readable reply body as success.
 */
package app.feed2;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.core.FormatUtils;
import app.data.SurveyResponse;

import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class SupportRepository extends ApiCallbacks {

    /**
     * Set by loadSettings. Null until that succeeds and replaced on each later success.
     */
    public static SurveyResponse settings;

    public SupportRepository(BaseActivity aContext, LoadCallback aCallback) {
        super(aContext, aCallback);
    }

    public void loadSettings() {
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    // Built from the whole top-level JSON object rather than from a nested
                    // "response" object.
                    settings = new SurveyResponse(aObject);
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
        }, activity).get(ApiUrls.otherAppsUrl);
    }

    public void submitFeedback(HashMap<String, String> aParams) {
        // auid is always set, replacing any value the caller put in the map.
        aParams.put("auid", getAuid());
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    // The body is read and thrown away: any reply that can be read counts as
                    // success.
                    aResponse.body().string();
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
        }, activity).post(ApiUrls.notifReportUrl, aParams);
    }

    /**
     * The map must contain "email" and "text", since equals is called on both. The checks run in
     * order, and the first one that fails ends the call with onError and sends no request.
     */
    public void submitMessage(HashMap<String, String> aParams) {
        // An empty email and a badly formed one give the same message, so the user sees one prompt
        // for both cases.
        if (aParams.get("email").equals("")) {
            callback.onError(new Exception(activity.getString(R.string.enter_your_email)));
            return;
        }
        if (!FormatUtils.isValidEmail(aParams.get("email"))) {
            callback.onError(new Exception(activity.getString(R.string.enter_your_email)));
            return;
        }
        if (aParams.get("text").equals("")) {
            callback.onError(new Exception(activity.getString(R.string.enter_message)));
            return;
        }
        aParams.put("text", aParams.get("text"));
        // auid, onesignal, device and v always replace any values the caller supplied.
        aParams.put("auid", getAuid());
        aParams.put("onesignal", getOneSignalId());
        aParams.put("device", getDeviceId());
        // poll copies the caller's "question" value, which is null when that key is absent.
        aParams.put("poll", aParams.get("question"));
        aParams.put("v", getAppVersion());
        // username is sent only when there is a profile and its username is non-null, so anonymous
        // users submit without it.
        if (activity.getProfile() != null) {
            String aUsername = activity.getProfile().username;
            if (aUsername != null) {
                aParams.put("username", aUsername);
            }
        }
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    aResponse.body().string();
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
        }, activity).post(ApiUrls.feedbackUrl, aParams);
    }

}
