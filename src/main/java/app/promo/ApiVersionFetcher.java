package app.promo;

import com.renvovia.BaseActivity;

import org.json.JSONObject;

import app.core.ApiClient;
import app.core.ApiUrls;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks the backend which API address the app should use ({baseUrl}/version answers
 * {"response":{"url":"..."}}) and stores it with BaseActivity.saveApiUrl (FC_API), which
 * app.core.ApiClient puts in place of ApiUrls.baseUrl. Without such an answer the setting stays.
 */
public class ApiVersionFetcher {

    private final BaseActivity activity;

    public ApiVersionFetcher(BaseActivity activity) {
        this.activity = activity;
    }

    public void fetchApiUrl() {
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject payload = json.optJSONObject("response");
                    String url = payload != null ? payload.optString("url", "") : "";
                    if (url.startsWith("http"))
                        activity.saveApiUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onRequestError(Call call, Exception e) {
            }
        }, activity).get(ApiUrls.baseUrl + "/version");
    }
}
