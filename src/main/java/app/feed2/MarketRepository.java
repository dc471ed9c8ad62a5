/*
 * Client-side repository for market data. Each public method makes one asynchronous ApiClient
 * request, parses the JSON reply into data objects, stores them in static fields and then calls
 * the inherited callback's onSuccess, or onError on failure. Because the fields are static, all
 * instances and screens share one cache, and callers read fields such as listsByKey, detail or
 * operations after onSuccess. Several methods write the same field: submitVote and submitBuySell
 * change parts of detail, creating an empty Quote if detail is still null, and both paging methods
 * overwrite lastCursor. Failures in loadDetail also show a dialog that can recreate the activity.
 */
package app.feed2;

import android.util.Log;
import android.view.View;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.data.CellItem;
import app.data.Quote;
import app.data.RangeSummary;
import app.data.SellingInfo;
import app.data.SortOptions;
import app.data.StatusItem;
import app.data.VoteStats;

import okhttp3.Call;
import okhttp3.Response;

import dialogs.DialogBuilder2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketRepository extends ApiCallbacks {

    /**
     * Cached lists keyed by type: "stock" comes from the stock endpoint, and currency, gold,
     * exchange, coin, endex and emtia come from one market request. The map is created on the
     * first response that is parsed.
     */
    public static HashMap<String, ArrayList<CellItem>> listsByKey;
    /**
     * The single page from the latest loadMoreByType. Each call replaces it rather than appending,
     * so callers must merge pages themselves.
     */
    public static ArrayList<CellItem> pagedItems;
    /**
     * The single page from the latest loadMoreByCode, paired with secondaryHasMore; each call
     * replaces it.
     */
    public static ArrayList<CellItem> secondaryItems;
    /**
     * Cursor written by both paging methods, so it holds the value from whichever response arrived
     * last. It starts as an empty string.
     */
    public static String lastCursor = "";
    public static boolean hasMore;
    public static boolean secondaryHasMore;

    /**
     * Quote from the last loadDetail. submitVote and submitBuySell update parts of it in place.
     */
    public static Quote detail;
    /**
     * Sort options from the latest stock response that carried a filter array; a response without
     * one leaves the previous options in place.
     */
    public static ArrayList<SortOptions> filters;
    public static ArrayList<SellingInfo> operations;
    /**
     * Quotes from loadItemsByKey, stored under the key that was requested.
     */
    public static HashMap<String, ArrayList<Quote>> itemsByGroup;
    /**
     * Range summaries keyed by type only, so two codes of the same type overwrite each other.
     */
    public static HashMap<String, RangeSummary> summaryByType;

    public MarketRepository(BaseActivity activity, ApiCallbacks.LoadCallback callback) {
        super(activity, callback);
    }

    /**
     * For type "stock", fetches the full stock list, sorted when options are given. For any other
     * type, one market request fills all six fixed keys at once; for example, dir "asc" and sortBy
     * "name" give stockUrl?all=1&dir=asc&sortby=name.
     */
    public void  loadStockList(final String type, SortOptions options,boolean refresh) {
        String url = ApiUrls.marketUrl + "?1";
        if (type.equals("stock")) {
            url = ApiUrls.stockUrl + "?all=1";
            if (options != null) {
                url += "&dir=" + options.dir + "&sortby=" + options.sortBy;
            }
        }

        // The cache check runs before the request, and a hit calls onSuccess synchronously. A
        // non-stock type is found here only if it is one of the six keys filled below; any other
        // value always triggers a request.
        if (!refresh && listsByKey != null && listsByKey.get(type) != null) {
            callback.onSuccess();
            return;
        }

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final JSONObject body = jsonObject.getJSONObject("response");
                    ArrayList<CellItem> items = new ArrayList<>();
                    if (type.equals("stock")) {
                        if (listsByKey == null) {
                            listsByKey = new HashMap<>();
                        }
                        JSONArray list = body.getJSONArray("items");
                        for (int i = 0; i < list.length(); i++) {
                            items.add(new CellItem(list.getJSONObject(i)));
                        }
                        // When filter is missing, the previous filters are kept unchanged.
                        if (body.has("filter")) {
                            final JSONArray array = body.getJSONArray("filter");
                            filters = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                SortOptions options = new SortOptions(array.getJSONObject(i));
                                filters.add(options);
                            }
                        }
                        // The stock entry is stored only after the items and filters have parsed,
                        // so a failure leaves the previous entry in place.
                        listsByKey.put(type, items);
                    } else {
                        // Every key must be present. getJSONArray throws on the first missing key
                        // after the earlier keys have already been replaced, and onError is then
                        // reported.
                        final String[] keys = {"currency", "gold", "exchange", "coin", "endex", "emtia"};
                        if (listsByKey == null) {
                            listsByKey = new HashMap<>();
                        }
                        for (int i = 0; i < keys.length; i++) {
                            String key = keys[i];
                            JSONArray jsonArray = body.getJSONArray(key);
                            final ArrayList<CellItem> arrayList = new ArrayList<>();

                            for (int j = 0; j < jsonArray.length(); j++) {
                                arrayList.add(new CellItem(jsonArray.getJSONObject(j)));
                            }
                            listsByKey.put(key, arrayList);

                        }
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
     * Fetches the converter data and keeps, for the given key only, the entries whose CellItem
     * cell equals 21. The result is stored in itemsByGroup under that key.
     */
    public void loadItemsByKey(final String key) {
        String url = ApiUrls.converterUrl;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final JSONObject body = jsonObject.getJSONObject("response");
                    // Logs the Response object's toString, which gives the status line and URL;
                    // the body has already been consumed on the line above.
                    Log.e("aaaa",response.toString());
                    if (itemsByGroup == null) {
                        itemsByGroup = new HashMap<>();
                    }

                    JSONArray list = body.getJSONArray(key);
                    ArrayList<Quote> items = new ArrayList<>();

                    for (int i = 0; i < list.length(); i++) {
                        // Each entry is parsed as a CellItem just to read cell, and parsed again
                        // as a Quote when it matches; other entries are dropped.
                        if (new CellItem(list.getJSONObject(i)).cell == 21) {
                            items.add(new Quote(list.getJSONObject(i)));
                        }

                    }
                    // An empty list is stored when no entry matches, so the key is still present
                    // after success.
                    itemsByGroup.put(key,items);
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
     * GETs marketUrl/ops with code and type, plus time when now is not null; for example, code
     * "ABC", type "gold" and a null now give marketUrl + "/ops?code=ABC&type=gold". The resulting
     * RangeSummary is stored under type.
     */
    public void loadSummary(String code, String type, String now) {
        String url = ApiUrls.marketUrl + "/ops?code=" + code + "&type=" + type;
        if (now != null) {
            url += "&time=" + now;
        }
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final JSONObject body = jsonObject.getJSONObject("response");
                    if (summaryByType == null) {
                        summaryByType = new HashMap<>();
                    }
                    summaryByType.put(type, new RangeSummary(body));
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
     * GETs baseUrl/kind?bank=1&code=code and replaces detail with the parsed response. Network or
     * request errors also show a connection dialog whose refresh button recreates the activity.
     */
    public void loadDetail(String kind, String code) {
        String url = ApiUrls.baseUrl + "/" + kind + "?bank=1&code=" + code;
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    final JSONObject body = new JSONObject(response.body().string()).getJSONObject("response");
                    detail = new Quote(body);
                    callback.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);

                // The dialog is built only while the activity exists and is not finishing, and it
                // is posted to the UI thread because it is a window.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new DialogBuilder2(activity, R.style.CustomDialog)
                                    .setTitleColor(R.color.white)
                                    .setIcon(R.drawable.connection_warning)
                                    .setButtonColor(R.color.windows_blue)
                                    .setMessageColor(R.color.greyish_brown)
                                    .setPositiveButton(R.string.modal_refresh, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            activity.recreate();
                                        }
                                    })
                                    .setMessage(activity.getString(R.string.error_500))
                                    .show();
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
                            new DialogBuilder2(activity, R.style.CustomDialog)
                                    .setTitleColor(R.color.white)
                                    .setIcon(R.drawable.connection_warning)
                                    .setButtonColor(R.color.windows_blue)
                                    .setMessageColor(R.color.greyish_brown)
                                    .setPositiveButton(R.string.modal_refresh, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            activity.recreate();
                                        }
                                    })
                                    .setMessage(activity.getString(R.string.error_500))
                                    .show();
                        }
                    });


                }

            }
        }, activity).get(url);
    }

    /**
     * Adds auid to the caller's own map and posts that map to the vote endpoint. Tracking receives
     * the map after auid has been added; on success the response object becomes detail.vote.
     */
    public void submitVote(HashMap<String, String> params) {
        String url = ApiUrls.voteUrl;
        params.put("auid", getAuid());
        activity.onTrackScreen("MARKTED_VOTED", params);
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject responseJson = new JSONObject(result);
                    if (isSuccess(responseJson)) {
                        // The body is parsed again from the same string. An empty Quote is created
                        // when detail is null, so a vote can be stored even before any loadDetail.
                        final JSONObject body = new JSONObject(result).getJSONObject("response");
                        if (detail == null) {
                            detail = new Quote();

                        }
                        detail.vote = new VoteStats(body);
                        callback.onSuccess();
                    } else {
                        // A readable reply that fails isSuccess is reported to onError as an
                        // Exception with no message.
                        callback.onError(new Exception());
                    }

                } catch (Throwable t) {
                    // Parse and other errors are rethrown unchecked out of onResponse; ApiClient
                    // hands them to onFailure, which calls callback.onError.
                    throw sneakyThrow(t);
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

            // Rethrows any throwable without declaring it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, activity).post(url, params);
    }


    /**
     * GETs the stats endpoint with code, type and time all appended; string concatenation turns a
     * null argument into the text "null". The reply's response must be an array, which replaces
     * operations.
     */
    public void loadOperations(String type, String code, String time) {
        String url = ApiUrls.statsUrl + "?1" + "&code=" + code + "&type=" + type + "&time=" + time;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    final JSONArray list = new JSONObject(result).getJSONArray("response");
                    // The list is replaced only after the array has parsed, so a failure inside
                    // the loop leaves a partly filled list before onError.
                    operations = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        operations.add(new SellingInfo(list.getJSONObject(i)));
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
     * PUTs auid, code and type to the pivot alarm endpoint and copies the returned stat into the
     * given StatusItem. Tracking is called while params still holds only auid.
     */
    public void updateAlarmStat(StatusItem item, String type, String code) {
        String url = ApiUrls.pivotAlarmUrl;
        HashMap<String, String> params = new HashMap<>();
        params.put("auid", getAuid());
        activity.onTrackScreen("PIVOT_ALARM_UPDATED", params);

        params.put("code", code);
        params.put("type", type);
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject jsonResponse = new JSONObject(result);
                    final JSONObject body = new JSONObject(result).getJSONObject("response");
                    // The item's status is written before isSuccess is checked, so it changes even
                    // when the reply is then reported as an error. A body without response or stat
                    // goes to the catch branch with the item unchanged.
                    item.status = body.getBoolean("stat");


                    if (isSuccess(jsonResponse)) {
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


    /**
     * Cursor-based paging: sends code, more=1, type=key and last, then replaces secondaryItems
     * with the page received. For example, key "k", code "ABC" and last "15" give
     * notifUrl?1&code=ABC&more=1&type=k&last=15.
     */
    public void loadMoreByCode(final String key, String code, String last) {
        String url = ApiUrls.notifUrl + "?1";
        url += "&code=" + code + "&more=1&type=" + key + "&last=" + last;
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final JSONObject body = jsonObject.getJSONObject("response");
                    JSONArray jsonArray = body.getJSONArray("items");
                    // more and last are read before the list is replaced. A missing last after a
                    // present more leaves secondaryHasMore updated while lastCursor and
                    // secondaryItems are unchanged.
                    secondaryHasMore = body.getBoolean("more");
                    lastCursor = body.getString("last");
                    secondaryItems = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        CellItem cellItem = new CellItem(jsonArray.getJSONObject(i));
                        secondaryItems.add(cellItem);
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
     * Page-number paging with analiz=true; for example, page 2 sends &page=2. It updates hasMore,
     * lastCursor and pagedItems, the last being replaced with that page only.
     */
    public void loadMoreByType(final String kind, String code, int page) {
        String url = ApiUrls.notifUrl + "?1";
        url += "&analiz=true&more=1&code=" + code + "&type=" + kind + "&page=" + page;
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final JSONObject body = jsonObject.getJSONObject("response");
                    JSONArray jsonArray = body.getJSONArray("items");
                    // As in loadMoreByCode, a missing last after more leaves hasMore updated while
                    // lastCursor and pagedItems stay unchanged.
                    hasMore = body.getBoolean("more");
                    lastCursor = body.getString("last");
                    pagedItems = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        CellItem cellItem = new CellItem(jsonArray.getJSONObject(i));
                        pagedItems.add(cellItem);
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
     * Adds auid to the caller's map and posts it to marketUrl/kind. On success, response.total is
     * stored in detail.opcount, creating an empty detail first when none is loaded.
     */
    public void submitBuySell(HashMap<String, String> params, String kind) {
        String url = ApiUrls.marketUrl + "/" + kind;
        params.put("auid", getAuid());
        activity.onTrackScreen("MARKET_BUY_SELL", params);
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject responseJson = new JSONObject(result);
                    if (isSuccess(responseJson)) {
                        final JSONObject body = new JSONObject(result).getJSONObject("response");
                        if (detail == null) {
                            detail = new Quote();

                        }
                        // getInt throws when total is missing or not numeric, so opcount is
                        // changed only when the full reply parses.
                        detail.opcount = body.getInt("total");
                        callback.onSuccess();
                    } else {
                        callback.onError(new Exception());
                    }

                } catch (Throwable t) {
                    // Parse and other errors are rethrown unchecked; ApiClient hands them to
                    // onFailure, which calls callback.onError.
                    throw sneakyThrow(t);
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

            // Rethrows any throwable without declaring it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, activity).post(url, params);
    }
}
