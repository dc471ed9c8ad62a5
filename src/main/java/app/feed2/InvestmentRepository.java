/*
 * Loads and changes a user's investment data over HTTP, keeping each parsed result in static
 * fields that every instance and caller shares. Read methods each fill one group of these fields:
 * the portfolio summary, alarms, logs with their totals, the option list, a single option, or code
 * triples. They then signal the inherited LoadCallback, so callers read the fields only after
 * onSuccess. Create, update and delete choose an endpoint suffix from a type string. They add the
 * auid to the caller's map and report success only when isSuccess accepts the reply. Any parse or
 * network failure goes to onError.
 */
package app.feed2;

import com.renvovia.BaseActivity;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.data.AlertMessage;
import app.data.CellItem;
import app.data.Portfolio;
import app.data.Quote;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class InvestmentRepository extends ApiCallbacks {

    /**
     * Set by loadSummary. Its details message is filled in locally and does not come from the
     * response's portfolio data.
     */
    public static Portfolio investment;
    public static ArrayList<CellItem> logs;
    /**
     * Total number of logs as reported by the server, which can differ from logs.size() when the
     * server sends only part of them.
     */
    public static int logCount;
    public static ArrayList<CellItem> alarms;
    public static ArrayList<Quote> investmentItems;
    public static Quote investmentItem;
    /**
     * Each entry holds three strings in fixed order: index 0 is "code", 1 is "code1" and 2 is
     * "code2".
     */
    public static ArrayList<String[]> codes;
    /**
     * Filled by loadLogs from the response's "delete" object; they are not cleared when a later
     * load fails.
     */
    public static String deleteMessage, deleteId;
    /**
     * The "volume" number from the logs response, read as a double.
     */
    public static double totalVolume;

    public InvestmentRepository(BaseActivity aContext, LoadCallback aCallback) {
        super(aContext, aCallback);
    }

    /**
     * The caller's map is changed in place: auid is added only when the map has none, so a
     * caller-supplied auid is kept. For example, "sell" with an empty map sends a DELETE to
     * investmentUrl + "/sell" with just the auid.
     */
    public void deleteInvestment(String aType, HashMap<String, String> aParams) {
        String aUrl = ApiUrls.investmentUrl;
        if (aParams.get("auid") == null) {
            aParams.put("auid", getAuid());
        }
        // Unlike create and update, this switch also accepts "log". An unknown type adds no
        // suffix, so the request goes to the bare investmentUrl.
        switch (aType) {
            case "sell":
                aUrl += "/sell";
                break;
            case "exchange":
                aUrl += "/exchange";
                break;
            case "alarm":
                aUrl += "/alarm";
                break;
            case "log":
                aUrl += "/log";
                break;
        }
        // The tracking event is sent before the request with the same parameters, so it is logged
        // even when the delete later fails.
        activity.onTrackScreen("INVESTMENT_DELETED", aParams);
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    // A reply that parses but fails isSuccess is reported as an Exception with no
                    // message, so callers cannot tell it apart by text.
                    if (isSuccess(new JSONObject(aJson))) {
                        callback.onSuccess();
                    } else {
                        callback.onError(new Exception());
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
        }, activity).delete(aUrl, aParams);
    }

    /**
     * A null category omits the id parameter. The server's default reply then fills
     * investmentItems.
     */
    public void loadItems(String aCategory) {
        String aUrl = ApiUrls.investmentOptionsUrl + "?auid=" + getAuid();
        if (aCategory != null) {
            aUrl += "&id=" + aCategory;
        }
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    JSONObject aResponseObj = aObject.getJSONObject("response");
                    JSONArray aValues = aResponseObj.getJSONArray("items");
                    // The list is only replaced after the "items" array is found, so a reply
                    // without it leaves the previous list in place.
                    investmentItems = new ArrayList<>();
                    for (int a = 0; a < aValues.length(); a++) {
                        investmentItems.add(new Quote(aValues.getJSONObject(a)));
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
     * aCode is sent as code and aType as type. aId is optional and is added as id only when
     * non-null.
     */
    public void loadItem(String aType, String aCode, String aId) {
        // aCode and aType are put into the URL as given, without encoding.
        String aUrl = ApiUrls.investmentOptions2Url + "?auid=" + getAuid() + "&code=" + aCode + "&type=" + aType;
        if (aId != null) {
            aUrl += "&id=" + aId;
        }
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    JSONObject aResponseObj = aObject.getJSONObject("response");
                    JSONObject aItem = aResponseObj.getJSONObject("item");
                    // Only the single "item" object is kept. It replaces any previous
                    // investmentItem, and investmentItems is left untouched.
                    investmentItem = new Quote(aItem);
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
     * Gets the code triples for one id. Every entry must carry all three keys, or the whole load
     * fails.
     */
    public void loadCodes(String aId) {
        String aUrl = ApiUrls.investmentExListUrl + "?auid=" + getAuid() + "&id=" + aId;
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    JSONObject aResponseObj = aObject.getJSONObject("response");
                    JSONArray aCodes = aResponseObj.getJSONArray("codes");
                    // The list is replaced before the entries are parsed, so a bad entry partway
                    // through leaves a partly filled list and ends in onError.
                    codes = new ArrayList<>();
                    for (int a = 0; a < aCodes.length(); a++) {
                        JSONObject aCode = aCodes.getJSONObject(a);
                        String[] aStrings = new String[3];
                        aStrings[0] = aCode.getString("code");
                        aStrings[1] = aCode.getString("code1");
                        aStrings[2] = aCode.getString("code2");
                        codes.add(aStrings);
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

    public void loadSummary() {
        // This URL and the alarm and log URLs below carry no auid parameter, unlike the other
        // loads in this class.
        String aUrl = ApiUrls.investmentUrl + "/?1";
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    // The portfolio comes from the nested "response" object, while the details
                    // message comes from the top-level "info" field beside it.
                    investment = new Portfolio(aObject.getJSONObject("response"));
                    // details is always replaced with a fixed title and the "investment" type. A
                    // missing "info" field throws here, after investment is already set, so
                    // callers get onError with a new portfolio stored.
                    investment.details = new AlertMessage();
                    investment.details.title = "Henüz yatırım eklenmemiş";
                    investment.details.message = aObject.getString("info");
                    investment.details.type = "investment";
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
     * Fills the static alarms list from the response's "alarms" array. This list is separate from
     * the one AlarmRepository holds.
     */
    public void loadAlarms() {
        String aUrl = ApiUrls.investmentUrl + "/alarm/?1";
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    JSONObject aResponseObj = aObject.getJSONObject("response");
                    JSONArray aValues = aResponseObj.getJSONArray("alarms");
                    alarms = new ArrayList<>();
                    for (int a = 0; a < aValues.length(); a++) {
                        alarms.add(new CellItem(aValues.getJSONObject(a)));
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

    public void loadLogs() {
        String aUrl = ApiUrls.investmentUrl + "/logs/?1";
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    JSONObject aResponseObj = aObject.getJSONObject("response");
                    JSONArray aValues = aResponseObj.getJSONArray("logs");
                    // volume and the delete fields are read before the logs list is rebuilt. If
                    // one is missing, logs keeps its previous contents while totalVolume may
                    // already be updated.
                    totalVolume = aResponseObj.getDouble("volume");
                    JSONObject aDelete = aResponseObj.getJSONObject("delete");
                    deleteId = aDelete.getString("id");
                    deleteMessage = aDelete.getString("message");
                    logs = new ArrayList<>();
                    for (int a = 0; a < aValues.length(); a++) {
                        logs.add(new CellItem(aValues.getJSONObject(a)));
                    }
                    // count is read last, so a reply without it still replaces logs with the new
                    // entries before onError is reported.
                    logCount = aResponseObj.getInt("count");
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
     * Sends a POST, choosing a suffix the same way deleteInvestment does but without a "log" case.
     * Any other type posts to the bare investmentUrl.
     */
    public void createInvestment(String aType, HashMap<String, String> aParams) {
        String aUrl = ApiUrls.investmentUrl;
        switch (aType) {
            case "sell":
                aUrl += "/sell";
                break;
            case "exchange":
                aUrl += "/exchange";
                break;
            case "alarm":
                aUrl += "/alarm";
                break;
        }
        // auid is added to the caller's map only when it is missing, so the map passed in comes
        // back changed.
        if (aParams.get("auid") == null) {
            aParams.put("auid", getAuid());
        }
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    if (isSuccess(aObject)) {
                        callback.onSuccess();
                    } else {
                        callback.onError(new Exception());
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
        }, activity).post(aUrl, aParams);
    }

    /**
     * Same endpoint choice and auid handling as createInvestment, but sent as a PUT and tracked as
     * INVESTMENT_UPDATED before the request.
     */
    public void updateInvestment(String aType, HashMap<String, String> aParams) {
        String aUrl = ApiUrls.investmentUrl;
        switch (aType) {
            case "sell":
                aUrl += "/sell";
                break;
            case "exchange":
                aUrl += "/exchange";
                break;
            case "alarm":
                aUrl += "/alarm";
                break;
        }
        if (aParams.get("auid") == null) {
            aParams.put("auid", getAuid());
        }
        // Tracking happens after auid is filled in, so the logged parameters include it.
        activity.onTrackScreen("INVESTMENT_UPDATED", aParams);
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    if (isSuccess(aObject)) {
                        callback.onSuccess();
                    } else {
                        callback.onError(new Exception());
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
        }, activity).put(aUrl, aParams);
    }

}
