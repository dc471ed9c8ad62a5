/*
 * Client-side repository for alarm and portfolio records. Each public method builds a URL or
 * parameter map around the stored auid from the inherited getAuid, sends one asynchronous
 * ApiClient request, and reports the outcome through the single inherited callback as onSuccess or
 * onError. Results are kept in static fields, so every instance and screen shares them. The load
 * methods answer from that cache unless refresh is true. loadPortfolio may store a new auid taken
 * from the server reply, and every later call sends that value. Callers read the static lists
 * after onSuccess; overlapping requests replace them in whatever order their responses arrive.
 */
package app.feed2;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.core.DialogHelper;
import app.data.CellItem;
import app.data.Order;
import app.data.Quote;

import okhttp3.Call;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmRepository2 extends ApiCallbacks {

    /**
     * Alarm rows from the last loadAlarms; null until the first load, and that null is what makes
     * loadAlarms go to the network when refresh is false.
     */
    public static ArrayList<CellItem> alarmItems;
    /**
     * Portfolio rows from the last loadPortfolio; like alarmItems, null means not yet loaded and
     * forces a request.
     */
    public static ArrayList<CellItem> portfolioItems;


    /**
     * Quote passed to the most recent togglePortfolio call. The response handler writes through
     * this field rather than through the argument, so it updates whichever item was toggled last.
     */
    public static Quote selectedItem;


    public AlarmRepository2(BaseActivity activity, LoadCallback callback) {
        super(activity, callback);
    }

    /**
     * With refresh false and a cached list, onSuccess is called synchronously and no request is
     * sent. Otherwise the alarm list for the current auid is fetched, and alarmItems is rebuilt
     * from response.items.
     */
    public void loadAlarms(boolean refresh) {
        if (!refresh && alarmItems != null) {
            callback.onSuccess();
            return;
        }
        // With no stored auid, the cache becomes an empty non-null list first, so readers see no
        // rows instead of null; the request below is still sent.
        if (getAuid().equals("")) {
            alarmItems = new ArrayList<>();

        }

        // For example, an auid of "abc" produces alarmUrl + "?auid=abc", and an empty auid
        // produces a trailing "?auid=".
        String url = ApiUrls.alarmUrl + "?auid=" + getAuid();
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject body = new JSONObject(result).getJSONObject("response");
                    // The list is replaced only after the response object has parsed, so a body
                    // without response keeps the old cache. A failure inside the item loop leaves
                    // a partly filled list in place before onError.
                    alarmItems = new ArrayList<>();
                    JSONArray list = body.getJSONArray("items");
                    for (int i = 0; i < list.length(); i++) {
                        CellItem item = new CellItem(list.getJSONObject(i));
                        alarmItems.add(item);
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
        }, activity).get(url);
    }

    /**
     * Uses the same cache rule as loadAlarms. On a real request it also sends the push identifiers
     * the activity holds, and it may adopt the auid the server returns.
     */
    public void loadPortfolio(boolean refresh) {
        if (!refresh && portfolioItems != null) {
            callback.onSuccess();
            return;
        }
        String url = ApiUrls.personalUrl + "?auid=" + getAuid();
        // Each identifier is appended only when it is non-empty. For example, auid "A", OneSignal
        // id "x" and an empty push token give personalUrl?auid=A&onesignal=x.
        if (!activity.getOneSignalId().equals("")) {
            url = url + "&onesignal=" + activity.getOneSignalId();

        }
        if (!activity.getPushToken().equals("")) {
            url = url + "&ftok=" + activity.getPushToken();

        }
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject responseJson = new JSONObject(result);
                    JSONObject body = responseJson.getJSONObject("response");
                    // getString throws when the reply has no auid, so such a body ends in the
                    // catch branch and portfolioItems keeps its old value.
                    String auid = responseJson.getString("auid");
                    // The server's auid is stored only when none is stored yet or the stored one
                    // equals "misafir2"; any other stored value is kept unchanged.
                    if (getAuid().equals("") || getAuid().equals("misafir2")) {
                        setAuid(auid);
                    }
                    portfolioItems = new ArrayList<>();
                    JSONArray list = body.getJSONArray("items");
                    for (int i = 0; i < list.length(); i++) {
                        CellItem item = new CellItem(list.getJSONObject(i));
                        portfolioItems.add(item);
                    }
                    callback.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new DialogHelper().showWarningDialog(activity, activity.getString(R.string.error_unknown), null);

                        }
                    });


                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
                // The warning is shown only while the activity exists and is not finishing, so no
                // window is opened on a closing screen.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new DialogHelper().showWarningDialog(activity, activity.getString(R.string.error_unknown), null);

                        }
                    });


                }

            }

            @Override
            public void onRequestError(Call call, Exception e) {
                callback.onError(e);
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new DialogHelper().showWarningDialog(activity, activity.getString(R.string.error_unknown), null);

                        }
                    });


                }

            }


        }, activity).get(url);
    }

    /**
     * POSTs the given item-list string with orderify=1 to the personal endpoint. The body is read
     * only to consume it; any readable response counts as success, and isSuccess is not checked.
     */
    public void saveOrder(String list) {
        String url = ApiUrls.personalUrl;
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("items", list);
        params.put("orderify", "1");
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    response.body().string();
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

    /**
     * Creates an alarm with POST when order.id is null and updates it with PUT otherwise. When
     * stat is true, only the status change is sent; when stat is false, the full alarm definition
     * is sent.
     */
    public void saveAlarm(Order order, boolean stat, String status) {
        String url = ApiUrls.alarmUrl;
        // An order whose cell equals 47 goes to the pivot alarm endpoint instead, for both the
        // POST and the PUT path.
        if (order.cell == 47) {
            url = ApiUrls.pivotAlarmUrl;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        // Tracking is called while params holds only auid; the other fields are added to the same
        // map afterwards.
        activity.onTrackScreen("ALARM_UPDATED", params);

        // bank is always present in the request, as an empty string when the order has none.
        if (order.bank != null) {
            params.put("bank", order.bank);
        } else {
            params.put("bank", "");
        }
        if (order.id != null) {
            params.put("id", order.id);
        }
        // With stat true, the status argument is sent as stat, and code, type, value and sellbuy
        // are left out.
        if (stat) {
            params.put("stat", status);
        } else {
            params.put("source", "and");

            params.put("code", order.code);
            params.put("type", order.kind);
            // Numbers are sent as their Java string forms; for example, type 3 becomes "3" and
            // value 12.5 becomes "12.5".
            params.put("atype", Integer.toString(order.type));
            params.put("value", Double.toString(order.value));
            params.put("sellbuy", order.sellBuy);

        }

        // The two listeners below are identical; only the HTTP verb differs.
        if (order.id == null) {
            new ApiClient(new ApiClient.ResponseListener() {
                @Override
                public void onResponse(Response response) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // A readable body that fails isSuccess is reported to onError as an
                        // Exception with no message.
                        if (isSuccess(jsonObject)) {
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
            }, activity).post(url, params);
        } else {
            new ApiClient(new ApiClient.ResponseListener() {
                @Override
                public void onResponse(Response response) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (isSuccess(jsonObject)) {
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
            }, activity).put(url, params);
        }
    }

    /**
     * Sends a DELETE with auid and id. As in saveOrder, any readable response counts as success.
     */
    public void deleteAlarm(String id) {
        String url = ApiUrls.alarmUrl;
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("id", id);
        activity.onTrackScreen("ALARM_DELETED", params);
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    response.body().string();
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
        }, activity).delete(url, params);
    }

    /**
     * POSTs the quote's id, code, type and optional bank to the personal endpoint, then stores the
     * boolean found under response in selectedItem.already. The cached portfolioItems is not
     * touched, so a later loadPortfolio needs refresh true to show the change.
     */
    public void togglePortfolio(Quote item) {
        String url = ApiUrls.personalUrl;
        selectedItem = item;
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("id", item.id);
        params.put("code", item.code);
        params.put("type", item.type);
        // bank is left out when it is null, whereas saveAlarm sends an empty string in that case.
        if (item.bank != null) {
            params.put("bank", item.bank);
        }
        activity.logEvent("PORTFOLIO_ADD_REMOVED", item.code + ":" + item.type);
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    // getBoolean throws if response is not a boolean; in that case already stays
                    // unchanged and onError is called.
                    boolean already = new JSONObject(result).getBoolean("response");
                    selectedItem.already = already;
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
