/*
 * Fetches one page of calendar alarm entries and registers an alarm for an entry, reporting each
 * outcome through the LoadCallback inherited from ApiCallbacks. Parsed results go into static
 * fields, so every instance reads the same last-loaded page, with date, prev and next describing
 * where that page sits. loadPage can answer from this shared state without a request, while
 * postAlarm changes no local state at all.
 */
package app.feed2;

import com.renvovia.BaseActivity;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.data.CellItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class AlarmRepository extends ApiCallbacks {

    /**
     * Null until the first successful loadPage; each parsed response replaces the list with a new
     * one rather than appending to it.
     */
    public static ArrayList<CellItem> alarms;
    public static String date;
    /**
     * prev and next are copied unchanged from the response, next to date, and stay as they were
     * when a later request fails before reaching them.
     */
    public static String prev;
    public static String next;

    public AlarmRepository(BaseActivity aContext, LoadCallback aCallback) {
        super(aContext, aCallback);
    }

    public void loadPage(boolean aDirect, String aTime) {
        String aUrl = ApiUrls.calendarUrl + "?auid=" + getAuid();
        // A null aTime is sent as an empty value, so the URL ends in "&time=".
        aUrl += "&time=" + (aTime == null ? "" : aTime);
        // With aDirect false, any cached list counts as a hit and onSuccess fires with no request.
        // The check ignores aTime, so a request for a different time still gets the cached page.
        if (!aDirect && alarms != null) {
            callback.onSuccess();
            return;
        }
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    JSONObject aResponseObj = aObject.getJSONObject("response");
                    // The list is cleared before date, next and prev are read, so a response
                    // missing one of them leaves an empty list cached and ends in onError.
                    alarms = new ArrayList<>();
                    date = aResponseObj.getString("date");
                    next = aResponseObj.getString("next");
                    prev = aResponseObj.getString("prev");
                    JSONArray aItems = aResponseObj.getJSONArray("items");
                    for (int a = 0; a < aItems.length(); a++) {
                        alarms.add(new CellItem(aItems.getJSONObject(a)));
                    }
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
        }, activity).get(aUrl);
    }

    /**
     * The entry id and auid go as form parameters. Any JSON body holding a "response" object
     * counts as success, and its contents are not read.
     */
    public void postAlarm(String aId) {
        String aUrl = ApiUrls.calendarUrl + "/alarm";
        HashMap<String, String> aParams = new HashMap<>();
        aParams.put("auid", getAuid());
        aParams.put("id", aId);
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    JSONObject aResponseObj = aObject.getJSONObject("response");
                    callback.onSuccess();
                } catch (Exception e) {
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
        }, activity).post(aUrl, aParams);
    }

}
