/*
 * Sends credit requests to the calculation service through app.core.ApiClient and publishes each
 * parsed result in a static field before calling onSuccess, so screens read results from the class
 * rather than from the callback. The fields are static, so every instance shares them and the
 * latest successful reply replaces them. A refused or unparsable reply calls onError and leaves
 * untouched any field it had not yet reached. loadCreditPlan keeps its parameters in formData, so
 * submitPlan can post the same plan again.
 */
package app.feed2;

import com.renvovia.BaseActivity;

import app.core.ApiClient;
import app.core.ApiUrls;

import app.data.CellItem;
import app.data.LoanOffer;
import app.data.TransferLimits;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Credit calculations on the calculation service: the limits of each credit type, a payment plan,
 * the banks' offers and sending a plan by e-mail. Results land in the static fields below.
 */
public class ContentLoader extends ApiCallbacks {

    /**
     * Limits of the home, car and need credit types, set by load from the "home", "car" and "need"
     * objects of the reply.
     */
    public static TransferLimits homeLimits;
    public static TransferLimits carLimits;
    public static TransferLimits needLimits;
    /**
     * Payment plan from the last successful loadCreditPlan call.
     */
    public static LoanOffer plan;
    /**
     * The parameters of the last plan request, sent again by submitPlan.
     */
    public static HashMap<String, String> formData;
    public static ArrayList<CellItem> credits;

    public ContentLoader(BaseActivity activity, LoadCallback callback) {
        super(activity, callback);
    }

    /**
     * The three limits are parsed one after another before onSuccess; if one of the objects is
     * missing, getJSONObject throws and onError is called, while limits assigned before the throw
     * keep their new values.
     */
    public void load() {
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (checkResponse(json)) {
                        JSONObject jresponse = json.getJSONObject("response");
                        homeLimits = new TransferLimits(jresponse.getJSONObject("home"));
                        carLimits = new TransferLimits(jresponse.getJSONObject("car"));
                        needLimits = new TransferLimits(jresponse.getJSONObject("need"));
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
        }, activity).get(ApiUrls.interestRatesUrl);
    }

    public void loadCreditPlan(final HashMap<String, String> params) {
        // The user id is written into the caller's map, and that same map object is stored in
        // formData, so later changes the caller makes to it also change formData.
        params.put("auid", getAuid());

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (checkResponse(json)) {
                        plan = new LoanOffer(json.getJSONObject("response"));
                        // formData is set only after the plan parses, so a failed request leaves
                        // the previous plan and its parameters together.
                        formData = params;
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
        }, activity).post(ApiUrls.creditUrl, params);
    }

    public void findCredits(HashMap<String, String> params) {
        params.put("auid", getAuid());

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (checkResponse(json)) {
                        // The list is built in a local variable and assigned only once every item
                        // has parsed, so a bad item leaves the previous credits in place and
                        // reports onError.
                        JSONArray jitems = json.getJSONObject("response").getJSONArray("items");
                        ArrayList<CellItem> items = new ArrayList<>();
                        for (int a = 0; a < jitems.length(); a++) {
                            items.add(new CellItem(jitems.getJSONObject(a)));
                        }
                        credits = items;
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
        }, activity).post(ApiUrls.kbulFindUrl, params);
    }

    /**
     * Unlike loadCreditPlan it adds no "auid" and keeps no result; parameters taken from formData
     * already carry the "auid" added when the plan was loaded.
     */
    public void submitPlan(HashMap<String, String> params) {
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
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
        }, activity).post(ApiUrls.creditUrl, params);
    }
}
