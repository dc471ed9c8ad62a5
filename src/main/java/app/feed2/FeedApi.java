/*
 * Sends the app's comment, search, feed, thread, poll and vote requests, parses each JSON reply
 * and hands the outcome to the caller's callback. Each public method builds a URL or form map that
 * includes getAuid(), then passes an anonymous listener to ApiClient; uploadImage instead posts
 * through OkHttp directly. Parsed results go into static fields keyed by feed id, thread id or the
 * fixed key "search", so they are shared by every instance and outlive the object that loaded
 * them. Each load replaces what was stored before rather than appending, and onSuccess fires only
 * after the store, so screens read the static fields from inside onSuccess. Failures of any kind
 * end in callback.onError.
 */
package app.feed2;

import android.graphics.Bitmap;
import android.util.Log;

import com.renvovia.BaseActivity;

import app.cell.NotifCommentView;

import app.core.ApiClient;
import app.core.ApiUrls;

import app.data.CellItem;
import app.data.Comment2;
import app.data.Poll;
import app.data.Quote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Keeps no per-request state of its own: activity, callback and the helpers getAuid,
 * handleResponse, isSuccess and apiUrl come from ApiCallbacks, and parsed data lands in the static
 * fields below.
 */
public class FeedApi extends ApiCallbacks {

    /**
     * Null until the first successful votePoll, then overwritten by each later one; it is assigned
     * only after the Poll constructor returns, so a failed parse leaves the previous result in
     * place.
     */
    public static Poll voteResult;

    /**
     * Every request made through this instance reports to this one callback, so a caller that runs
     * two loads at once cannot tell from the callback alone which one finished.
     */
    public FeedApi(BaseActivity activity, LoadCallback callback) {
        super(activity, callback);
    }

    /**
     * Keys are feed ids from loadFeed plus "search" from searchComments, and each key holds only
     * the page loaded last. The map is created lazily inside a reply handler, so it stays null
     * until a feed or search reply has parsed far enough.
     */
    public static HashMap<String, ArrayList<CellItem>> feedPages;
    /**
     * Holds the "last" value from each loadFeed reply, which a later loadFeed call can send back
     * as its last argument; it is "" when the reply lacked that field, and search replies never
     * write it.
     */
    public static HashMap<String, String> feedLastCursor;
    /**
     * A missing or unreadable "more" in the reply is stored as false for that key.
     */
    public static HashMap<String, Boolean> feedHasMore;
    /**
     * Filled only by loadThreadPage, keyed by the notifId it was called with.
     */
    public static HashMap<String, ArrayList<CellItem>> threadPages;
    /**
     * Unlike feedHasMore, an entry here is written only when the reply actually carried "more",
     * since loadThreadPage fails without it.
     */
    public static HashMap<String, Boolean> threadHasMore;

    /**
     * Replaced with a new list at the start of each parsed loadPolls reply.
     */
    public static ArrayList<Quote> pollItems;
    /**
     * Shared by loadComments and loadReplies, so whichever reply arrives last decides what this
     * list holds.
     */
    public static ArrayList<CellItem> replies;
    /**
     * Not reset before a load: a reply without "more" leaves the value from the previous load.
     */
    public static boolean hasMoreReplies;


    /**
     * Reports the new counts through actionListener rather than callback; callback is used here
     * only for errors. For commentId "42", an up-vote and cellId 3, the URL ends
     * "&id=42&type=like&cell=3".
     */
    public void voteComment(String commentId, boolean isUpVote, int cellId, NotifCommentView.CommentActionListener actionListener) {
        String voteUrl = ApiUrls.commentOptionsUrl + "?auid=" + getAuid() + "&id=" + commentId;
        if (isUpVote)
            voteUrl = voteUrl + "&type=like";
        else
            voteUrl = voteUrl + "&type=dislike";

        voteUrl = voteUrl + "&cell=" + Integer.toString(cellId);

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject jresponse = json.getJSONObject("response");
                    String likecount = jresponse.getString("lcount");
                    String dislikecount = jresponse.getString("dlcount");
                    // The counts reach onResult as the strings read from "lcount" and "dlcount";
                    // no number parsing happens here.
                    actionListener.onResult(likecount, dislikecount);
                } catch (Throwable throwable) {
                    // A parse failure here is rethrown out of onResponse unchecked; ApiClient
                    // catches it and hands it to onFailure, which calls callback.onError.
                    throw sneakyThrow(throwable);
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

            // rethrows any throwable, checked ones included, without wrapping it
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so a checked throwable passes through
                // without being declared or wrapped.
                throw (T) thrown;
            }

        }, this.activity).get(voteUrl);

    }


    /**
     * The search event is tracked before the request is sent, so it is recorded even when the
     * search later fails.
     */
    public void searchComments(String searchTerm, int page) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("keyword", searchTerm);
        map.put("page", Integer.toString(page));
        this.activity.onTrackScreen("SEARCHED", map);

        // The keyword is form-encoded, so "red car" is sent as "red+car"; page is appended as a
        // decimal number.
        String searchUrl = ApiUrls.searchUrl + "?auid=" + getAuid() + "&keyword=" + URLEncoder.encode(searchTerm) + "&more=1&page=" + page;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject jresponse = json.getJSONObject("response");
                    JSONArray jitems = jresponse.getJSONArray("items");
                    boolean more = false;
                    // A reply without "more" is logged and treated as the last page instead of
                    // failing the search.
                    try {
                        more = jresponse.getBoolean("more");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (feedPages == null)
                        feedPages = new HashMap<String, ArrayList<CellItem>>();

                    if (feedHasMore == null)
                        feedHasMore = new HashMap<String, Boolean>();

                    ArrayList<CellItem> items = new ArrayList<>();
                    for (int a = 0; a < jitems.length(); a++) {
                        CellItem item = new CellItem(jitems.getJSONObject(a));
                        items.add(item);
                    }

                    // Every page is stored under the same "search" key, so loading page 2 replaces
                    // page 1 rather than adding to it.
                    feedHasMore.put("search", more);
                    feedPages.put("search", items);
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

        }, this.activity).get(searchUrl);

    }

    /**
     * Poll comments are marked with stype 5 and send their parent as "id"; other comments send
     * code and type and send the parent as "parent". The logged event detail is "POLL" or
     * "code:type" to match.
     */
    public void postComment(Comment2 comment, boolean isPoll) {


        String postUrl = ApiUrls.commentFeedbackUrl;

        HashMap<String, String> posts = new HashMap<String, String>();

        if (isPoll) {
            posts.put("stype", "5");
            this.activity.logEvent("COMMENTED", "POLL");
        } else {
            posts.put("code", comment.code);
            posts.put("type", comment.type);
            this.activity.logEvent("COMMENTED", comment.code + ":" + comment.type);
        }

        posts.put("auid", getAuid());

        // The comment's title field is what goes out as "uuid", and only when it is non-null.
        String uuid = comment.title;
        if (uuid != null)
            posts.put("uuid", uuid);

        posts.put("comment", comment.comment);

        String parent = comment.parent;

        if (parent != null) {

            if (isPoll)
                posts.put("id", parent);
            else
                posts.put("parent", parent);
        }

        String link = comment.link;
        if (link != null) {
            posts.put("link", link);
        }

        // The image field is always sent empty; uploadImage is a separate request and nothing here
        // links the two.
        posts.put("image", "");

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();

                    JSONObject json = new JSONObject(result);
                    // The request counts as done only when handleResponse returns true; a false
                    // result reaches the caller as a plain Exception with no message.
                    if (handleResponse(json))
                        callback.onSuccess();
                    else
                        callback.onError(new Exception());


                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            // These two methods lack @Override but still implement the listener's methods, since
            // their signatures match the overridden ones above.
            public void onFailure(Exception e) {
                callback.onError(e);
            }

            public void onRequestError(Call call, Exception e) {
                callback.onError(e);
            }

        }, this.activity).post(postUrl, posts);

    }

    /**
     * Sends the delete as ApiClient.delete with a form map of auid and id rather than as query
     * parameters.
     */
    public void deleteComment(String replyId) {

        String postUrl = ApiUrls.commentFeedbackUrl;

        HashMap<String, String> posts = new HashMap<String, String>();
        posts.put("auid", getAuid());
        posts.put("id", replyId);

        // The tracked event reuses the same map as the request, so it carries the auid as well as
        // the comment id, and it is sent before the outcome is known.
        this.activity.onTrackScreen("COMMENT_DELETED", posts);

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    // A reply that carries the server's error counts as a failure.
                    if (handleResponse(new JSONObject(reply.body().string())))
                        callback.onSuccess();
                    else
                        callback.onError(new Exception());

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            public void onFailure(Exception e) {
                callback.onError(e);
            }

            public void onRequestError(Call call, Exception e) {
                callback.onError(e);
            }

        }, this.activity).delete(postUrl, posts);

    }


    /**
     * Poll entries are parsed as Quote objects, not as Poll.
     */
    public void loadPolls() {
        String pollsUrl = ApiUrls.allUrl + "?auid=" + getAuid();

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject jresponse = json.getJSONObject("response");
                    JSONArray jitems = jresponse.getJSONArray("items");

                    // The shared list is replaced before the items are parsed, so if one entry
                    // throws, pollItems keeps the entries parsed so far while the caller receives
                    // onError.
                    pollItems = new ArrayList<>();
                    for (int a = 0; a < jitems.length(); a++) {
                        Quote item = new Quote(jitems.getJSONObject(a));
                        pollItems.add(item);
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

        }, this.activity).get(pollsUrl);

    }

    /**
     * sort is appended to the query without encoding, and the parsed page replaces the shared
     * replies list.
     */
    public void loadComments(String code, int page, String sort) {

        String loadCommentsUrl = ApiUrls.notifDetailUrl + "?id=" + code + "&auid=" + getAuid() + "&page=" + page + "&sort=" + sort;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject jresponse = json.getJSONObject("response");
                    JSONArray jitems = jresponse.getJSONArray("items");

                    try {
                        hasMoreReplies = jresponse.getBoolean("more");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // As with pollItems, the list is swapped in before parsing, so a failing item
                    // leaves a partial list behind next to the onError call.
                    replies = new ArrayList<>();

                    for (int a = 0; a < jitems.length(); a++) {
                        CellItem item = new CellItem(jitems.getJSONObject(a));
                        replies.add(item);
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

        }, this.activity).get(loadCommentsUrl);

    }

    /**
     * Same parsing and storage as loadComments, but against a different endpoint and with no sort
     * parameter.
     */
    public void loadReplies(String code, int page) {

        String repliesUrl = ApiUrls.commentsNotifUrl + "?id=" + code + "&auid=" + getAuid() + "&page=" + page;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject jresponse = json.getJSONObject("response");
                    JSONArray jitems = jresponse.getJSONArray("items");

                    try {
                        hasMoreReplies = jresponse.getBoolean("more");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    replies = new ArrayList<>();

                    for (int a = 0; a < jitems.length(); a++) {
                        CellItem item = new CellItem(jitems.getJSONObject(a));
                        replies.add(item);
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

        }, this.activity).get(repliesUrl);

    }

    /**
     * With feedId "top" and last "" the query ends "&more=1&last=&feed=top"; the reply's cursor
     * and flag are then filed under "top".
     */
    public void loadFeed(String feedId, String last) {

        String feedUrl = ApiUrls.notifUrl + "?auid=" + getAuid() + "&more=1&last=" + last + "&feed=" + feedId;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject jresponse = json.getJSONObject("response");
                    JSONArray jitems = jresponse.getJSONArray("items");

                    String lastid = "";
                    boolean more = false;

                    // "last" is read first, so if it is missing getString throws before "more" is
                    // read, and more stays false even when the reply includes it.
                    try {
                        lastid = jresponse.getString("last");
                        more = jresponse.getBoolean("more");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (feedPages == null)
                        feedPages = new HashMap<String, ArrayList<CellItem>>();

                    if (feedLastCursor == null)
                        feedLastCursor = new HashMap<String, String>();

                    if (feedHasMore == null)
                        feedHasMore = new HashMap<String, Boolean>();

                    // The page is built in a local list and stored only after every item has
                    // parsed, so a bad item leaves the previous page for this feed untouched.
                    ArrayList<CellItem> items = new ArrayList<>();
                    for (int a = 0; a < jitems.length(); a++) {
                        CellItem item = new CellItem(jitems.getJSONObject(a));
                        items.add(item);
                    }


                    // The three maps are written together just before onSuccess, so they agree for
                    // a feed id once the callback runs.
                    feedHasMore.put(feedId, more);
                    feedLastCursor.put(feedId, lastid);
                    feedPages.put(feedId, items);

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

        }, this.activity).get(feedUrl);

    }


    /**
     * notifId goes in the path and last is sent as the "id" query parameter; the full URL,
     * including auid, is assembled only at the get call below.
     */
    public void loadThreadPage(String notifId, String last, int page) {
        String feedUrl = ApiUrls.notifUrl + "/" + notifId;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject jresponse = json.getJSONObject("response");
                    JSONArray jitems = jresponse.getJSONArray("items");

                    if (threadPages == null)
                        threadPages = new HashMap<String, ArrayList<CellItem>>();

                    if (threadHasMore == null)
                        threadHasMore = new HashMap<String, Boolean>();

                    // Here "more" is required: a reply without it throws and ends in onError,
                    // unlike the feed and search loads.
                    boolean more = jresponse.getBoolean("more");

                    ArrayList<CellItem> items = new ArrayList<>();
                    for (int a = 0; a < jitems.length(); a++) {
                        CellItem item = new CellItem(jitems.getJSONObject(a));
                        items.add(item);
                    }


                    threadHasMore.put(notifId, more);
                    threadPages.put(notifId, items);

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

        }, this.activity).get(feedUrl + "?id=" + last + "&page=" + page + "&more=1&auid=" + getAuid());

    }


    /**
     * Builds the multipart body and a fresh OkHttpClient on each call instead of going through
     * ApiClient, so none of ApiClient's handling applies to this request.
     */
    public void uploadImage(Bitmap bitmap) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("auid", getAuid());
        String fileName = "FCEPTE";


        // The part is labelled "image/jpg" even though the bytes are JPEG data from compress.
        MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpg");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole image is encoded into memory at quality 90 before the request is built, so
        // large bitmaps cost a full in-memory copy.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        // The form field is named "fileName" and the file name sent is the fixed string held in
        // fileName.
        body.addFormDataPart("fileName", fileName, RequestBody.create(MEDIA_TYPE_JPEG, output.toByteArray()));

        RequestBody requestBody = body.build();

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(apiUrl(ApiUrls.uploadNotifImageUrl))
                .post(requestBody)
                .build();

        try {
            // enqueue returns at once; the result arrives later on OkHttp's thread, never through
            // the surrounding try.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // OkHttp calls this for every HTTP status, on its worker thread rather than
                    // the activity's. Reading the body releases the connection; a body that is
                    // not JSON, or carries the server's error, fails the upload.
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both checks must pass: a 2xx status and isSuccess on the parsed body. If
                    // parsing failed, json is still null when it reaches isSuccess.
                    if (response.isSuccessful() && isSuccess(json))
                        callback.onSuccess();
                    else
                        callback.onError(new IOException("Unexpected code " + response));

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // String.valueOf turns a null message into "null", since Log.d does not accept
                    // a null message.
                    Log.d("UPLOAD", String.valueOf(e.getMessage()));
                    callback.onError(e);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onError(e);
        }

    }

    /**
     * On success the parsed "response" object becomes voteResult before onSuccess is called.
     */
    public void votePoll(String code, int vote) {

        // The vote goes out as a POST form of auid, id and vote, with vote written as a decimal
        // string.
        String postUrl = ApiUrls.surveyVoteUrl;

        HashMap<String, String> posts = new HashMap<String, String>();
        posts.put("auid", getAuid());
        posts.put("id", code);
        posts.put("vote", Integer.toString(vote));

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response reply) {
                try {
                    String result = reply.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject jresponse = json.getJSONObject("response");

                    // jresponse is the reply's "response" object; if Poll cannot be built from it
                    // the catch below reports onError.
                    voteResult = new Poll(jresponse);
                    callback.onSuccess();

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            // As in postComment, these match the listener's signatures and so implement them
            // without @Override.
            public void onFailure(Exception e) {
                callback.onError(e);
            }

            public void onRequestError(Call call, Exception e) {
                callback.onError(e);
            }

        }, this.activity).post(postUrl, posts);

    }
}
