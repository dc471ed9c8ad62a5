/*
 * Wraps the backend's profile, social-graph, inbox, settings, purchase and avatar endpoints as
 * asynchronous calls that report back through the inherited callback's onSuccess or onError. Each
 * method builds a parameter map or query string carrying the user's auid. It sends that through
 * ApiClient, or through OkHttp directly for the avatar upload, and the response handler parses the
 * JSON and copies the results into public static fields. Those statics are the hand-off: a screen
 * calls a load method, waits for onSuccess, then reads the matching field. The fields are static,
 * so every instance shares them and a later load of the same kind overwrites an earlier one's
 * results.
 */
package app.feed2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.renvovia.BaseActivity;
import com.renvovia.MainActivity;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.core.DialogHelper;
import app.core.FormatUtils;

import app.data.CellItem;
import app.data.PromoBanner;
import app.data.TitleEntry;
import app.data.UserProfile2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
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
 * Relies on inherited activity, callback, getAuid, checkResponse, isSuccess and apiUrl members;
 * one instance holds one LoadCallback, so every request made through it reports to the same
 * listener.
 */
public class ProfileService extends ApiCallbacks {

    // Shared data
    public static ArrayList<TitleEntry> privacySettings;
    /**
     * Filled together with privacySettings and timeSettings by loadSettings, from the privacy,
     * report and timesAndroid arrays of the settings response; like every field here it starts as
     * null.
     */
    public static ArrayList<TitleEntry> reportSettings;
    public static ArrayList<TitleEntry> timeSettings;
    /**
     * The signed-in user's own profile from loadSettings, also handed to activity.saveProfile;
     * distinct from viewedProfile, which holds whoever loadProfile last fetched.
     */
    public static UserProfile2 userProfile;
    /**
     * Each of these flags mirrors the more field of its list's latest response, so a pager can
     * stop requesting pages once it turns false.
     */
    public static boolean hasMoreProfiles;
    public static boolean hasMoreFollowers;
    public static boolean hasMoreBlocked;
    public static boolean hasMoreFollowings;
    /**
     * Like followers and followings, holds only the most recently loaded page, because each load
     * builds a new list rather than appending.
     */
    public static ArrayList<CellItem> blockedUsers;
    /**
     * The response object of the last verifyPhone call that isSuccess accepted.
     */
    public static JSONObject verifiedResponse;
    /**
     * Built by loadSettings from element 0 of the smscell array; proCellInfo comes from element 0
     * of procell the same way.
     */
    public static PromoBanner smsCellInfo;
    public static PromoBanner proCellInfo;
    public static ArrayList<CellItem> followers;
    public static ArrayList<CellItem> followings;
    /**
     * Inbox items keyed by the type passed to loadInbox; moreByType holds the matching more flag
     * under the same key, and both maps are created together on the first inbox response that
     * parses.
     */
    public static HashMap<String, ArrayList<CellItem>> itemsByType;
    public static HashMap<String, Boolean> moreByType;
    public static UserProfile2 viewedProfile;
    /**
     * The response object of the last updateProfile call that checkResponse accepted.
     */
    public static JSONObject updateResponse;

    /**
     * The activity is used for requests, UI-thread work and tracking, and cb receives the outcome
     * of every request this instance sends.
     */
    public ProfileService(BaseActivity activity, LoadCallback cb) {
        super(activity, cb);
    }

    /**
     * Posts the target id with the current auid to the block endpoint. This listener calls
     * onSuccess only when checkResponse accepts the reply; a body that is not JSON, a transport
     * failure or a request error all go to onError.
     */
    public void blockUser(String who) {

        HashMap<String,String> params = new HashMap<>();
        params.put("auid",getAuid());
        params.put("who",who);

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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(ApiUrls.blockUrl,params);

    }

    /**
     * Maps a store product id to the package name sent to the subscribe endpoint; for example
     * monthly_pro_package is sent as Monthly, while any id not in the switch is sent unchanged.
     */
    public void verifyPurchase(String productId, String orderId) {
        String packageName = productId;
        switch (productId) {
            case "yearly_pro_package":
                packageName = "Yearly";
                break;
            case "six_monthly_pro_package":
                packageName = "SixMonthly";
                break;
            case "monthly_pro_package":
                packageName = "Monthly";
                break;
            case "sms_package":
                packageName = "25SMSPackage";
                break;
        }
        final String subscribeUrl = ApiUrls.subscribeUrl;
        HashMap<String,String> params = new HashMap<>();
        params.put("auid",getAuid());
        params.put("package",packageName);
        params.put("orderId",orderId);
        params.put("source","android");
        // secret_key is the MD5 hex digest of a fixed prefix joined to the auid, so its value
        // differs per user and follows whatever getAuid returns at call time.
        params.put("secret_key", FormatUtils.md5Hex("YOUR_SECRET_SALT" + getAuid()));

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    if (checkResponse(new JSONObject(result)))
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(subscribeUrl,params);
    }

    /**
     * Asks the server to reset data of the given type; the reply's message is shown in a success
     * dialog whose confirm button starts MainActivity.
     */
    public void resetData(final String type) {

        HashMap<String,String> params = new HashMap<>();
        params.put("auid",getAuid());
        params.put("type",type);

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    final JSONObject json = new JSONObject(result);
                    if (checkResponse(json)) {

                        final String message = json.getJSONObject("response").getString("message");

                        // Only an all reset reads a replacement auid from the reply; for other
                        // types the empty default is never used, because the UI step below tests
                        // the same condition.
                        String responseAuid = "";
                        if (type.equals("all")) {
                            responseAuid = json.getJSONObject("response").getString("auid");
                        }

                        final String auid = responseAuid;

                        // Account changes and the dialog touch the activity, so they are posted to
                        // the UI thread; clearUser and clearSession run before saveUser, so the
                        // new auid is stored into an emptied account.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (type.equals("all")) {
                                    activity.clearUser();
                                    activity.clearSession();
                                    activity.saveUser(auid);
                                }

                                new DialogHelper().showSuccessDialog(activity, message, new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        activity.startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                            }
                        });


                        // Runs right after the Runnable is posted, not after it runs, so the
                        // caller may get onSuccess before the user has been reset and the dialog
                        // shown.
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(ApiUrls.profileCancelUrl,params);
    }

    /**
     * Posts the issue id to a sub-path appended to notifUrl with a slash; onSuccess fires only
     * when checkResponse accepts the reply.
     */
    public void reportIssue(String issueId) {

        String url = ApiUrls.notifUrl + "/" + "fix";

        HashMap<String,String> params = new HashMap<>();
        params.put("auid",getAuid());
        params.put("id",issueId);

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    if (checkResponse(new JSONObject(result)))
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(url,params);
    }

    /**
     * Same request shape as blockUser, differing only in endpoint; onSuccess carries no data.
     */
    public void followUser(String who) {

        HashMap<String,String> params = new HashMap<>();
        params.put("auid",getAuid());
        params.put("who",who);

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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(ApiUrls.followUrl,params);

    }

    /**
     * Fetches one page of the signed-in user's blocked list with more=1 in the query. It then
     * replaces blockedUsers with that page's items and hasMoreBlocked with its more flag before
     * calling onSuccess.
     */
    public void loadBlockedUsers(int page) {

        String url = ApiUrls.blockedsUrl + "?page=" + page + "&" +
                "more=1" + "&" +
                "auid=" + getAuid();

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject json_page = json.getJSONObject("response");
                    JSONArray json_profiles = json_page.getJSONArray("items");

                    // getBoolean throws if more is absent; the response then goes to onError and
                    // blockedUsers keeps its previous contents.
                    ProfileService.hasMoreBlocked = json_page.getBoolean("more");

                    // A fresh list per page means loading page 2 discards page 1, so a pager
                    // wanting a running list has to copy items out after each onSuccess.
                    ProfileService.blockedUsers = new ArrayList<>();

                    // Each item object becomes one CellItem in response order; an empty items
                    // array leaves an empty list, not null.
                    for (int i = 0; i < json_profiles.length(); i++) {
                        CellItem item = new CellItem(json_profiles.getJSONObject(i));
                        ProfileService.blockedUsers.add(item);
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).get(url);

    }

    /**
     * Loads one page of who's followers. Because who is sent separately from auid, the list can
     * belong to any user, not only the signed-in one.
     */
    public void loadFollowers(String who, int page) {

        String url = ApiUrls.followersUrl + "?page=" + page + "&" +
                "more=1" + "&" +
                "auid=" + getAuid() + "&" +
                "who=" + who;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject json_page = json.getJSONObject("response");
                    JSONArray json_followers = json_page.getJSONArray("items");

                    // Set before the list is rebuilt, so a malformed item later in the loop leaves
                    // this flag updated while followers still holds the previous page.
                    ProfileService.hasMoreFollowers = json_page.getBoolean("more");

                    ProfileService.followers = new ArrayList<>();

                    for (int i = 0; i < json_followers.length(); i++) {
                        CellItem follower = new CellItem(json_followers.getJSONObject(i));
                        ProfileService.followers.add(follower);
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).get(url);

    }

    /**
     * Mirror of loadFollowers for the accounts who follows, storing into followings and
     * hasMoreFollowings under the same replace-per-page rule.
     */
    public void loadFollowings(String who, int page) {

        String url = ApiUrls.followingsUrl + "?page=" + page + "&" + "more=1" + "&" + "auid=" + getAuid() + "&" + "who=" + who;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject json_page = json.getJSONObject("response");
                    JSONArray json_following = json_page.getJSONArray("items");

                    ProfileService.hasMoreFollowings = json_page.getBoolean("more");

                    ProfileService.followings = new ArrayList<>();

                    for (int i = 0; i < json_following.length(); i++) {
                        CellItem following = new CellItem(json_following.getJSONObject(i));
                        ProfileService.followings.add(following);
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).get(url);

    }

    /**
     * Records an INBOX_VIEWED tracking event before the request is sent, so the event is logged
     * even when the load later fails.
     */
    public void loadInbox(final String type, int page) {
        activity.onTrackScreen("INBOX_VIEWED", new HashMap<>());

        String url = ApiUrls.profileNotifsUrl + "?auid=" + getAuid() + "&type=" + type + "&page=" + page;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject json_response = json.getJSONObject("response");
                    JSONArray json_items = json_response.getJSONArray("items");

                    // Both maps are created under the single null check on itemsByType, which
                    // holds because they are only ever set together here.
                    if (ProfileService.itemsByType == null) {
                        ProfileService.itemsByType = new HashMap<>();
                        ProfileService.moreByType = new HashMap<>();
                    }

                    boolean more = json_response.getBoolean("more");

                    ArrayList<CellItem> items_new = new ArrayList<>();

                    for (int i = 0; i < json_items.length(); i++) {
                        items_new.add(new CellItem(json_items.getJSONObject(i)));
                    }

                    // Putting under type replaces any earlier page of that type while other types
                    // keep their entries; for example loading page 2 of one type leaves every
                    // other type's list untouched.
                    ProfileService.itemsByType.put(type, items_new);
                    ProfileService.moreByType.put(type, more);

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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).get(url);
    }

    /**
     * Fetches who's profile page. viewedProfile is built from the whole response object, which
     * also carries the more flag copied into hasMoreProfiles.
     */
    public void loadProfile(String who, int page) {

        String url = ApiUrls.profileUrl + "?auid=" + getAuid() + "&who=" + who + "&page=" + page;

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject json_page = json.getJSONObject("response");

                    ProfileService.hasMoreProfiles = json_page.getBoolean("more");

                    ProfileService.viewedProfile = new UserProfile2(json_page);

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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).get(url);

    }

    /**
     * Loads the signed-in user's settings and splits the response into the profile, three setting
     * lists and two banners. If any key is missing, the JSON call throws and onError is called,
     * and fields assigned before the failing one keep their new values.
     */
    public void loadSettings() {

        String url = ApiUrls.profileSettingsUrl + "?auid=" + getAuid();

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    JSONObject json_profile = json.getJSONObject("response");

                    ProfileService.userProfile = new UserProfile2(json_profile.getJSONObject("user"));
                    ProfileService.privacySettings = FormatUtils.parseItems(json_profile.getJSONArray("privacy"));
                    ProfileService.reportSettings = FormatUtils.parseItems(json_profile.getJSONArray("report"));
                    ProfileService.timeSettings = FormatUtils.parseItems(json_profile.getJSONArray("timesAndroid"));

                    // Only element 0 of each cell array is read; an empty array makes
                    // getJSONObject throw, which routes to onError.
                    ProfileService.proCellInfo = new PromoBanner(json_profile.getJSONArray("procell").getJSONObject(0));
                    ProfileService.smsCellInfo = new PromoBanner(json_profile.getJSONArray("smscell").getJSONObject(0));

                    // onSuccess comes before saveProfile, so every static above is already set
                    // when the caller is told, and the stored copy is written afterwards.
                    callback.onSuccess();

                    activity.saveProfile(ProfileService.userProfile);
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).get(url);
    }

    /**
     * Submits the SMS code with the phone number; the phone is trimmed of surrounding whitespace,
     * and a null phone is put into the map as null rather than an empty string.
     */
    public void verifyPhone(String code, String phone) {

        String phone_new = null;

        if (phone != null) {
            phone_new = phone.trim();
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("auid", getAuid());
        params.put("phone", phone_new);
        params.put("code", code);

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    // Uses isSuccess rather than checkResponse, so a rejected code becomes an
                    // Exception carrying the server's error text; if error is absent, getString
                    // throws and that JSONException reaches onError instead.
                    if (isSuccess(json)) {
                        ProfileService.verifiedResponse = json.getJSONObject("response");
                        callback.onSuccess();
                    } else {
                        callback.onError(new Exception(json.getString("error")));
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(ApiUrls.smsVerifyUrl, params);

    }

    /**
     * Posts the caller's settings map to the same URL loadSettings reads from. The auid is written
     * into that map, replacing any auid the caller set, so the caller's map is changed by the
     * call.
     */
    public void updateSettings(HashMap<String, String> params) {

        params.put("auid", getAuid());

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (checkResponse(json)) {
                        JSONObject json_response = json.getJSONObject("response");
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(ApiUrls.profileSettingsUrl, params);
    }

    /**
     * The endpoint comes from the caller; once checkResponse accepts the reply, its response
     * object is stored in updateResponse before onSuccess, so the caller can read it there.
     */
    public void updateProfile(HashMap<String, String> params, String url) {

        params.put("auid", getAuid());

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (checkResponse(json)) {
                        ProfileService.updateResponse = json.getJSONObject("response");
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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(url, params);
    }

    /**
     * Counterpart of blockUser, posting the same auid and who pair to the unblock endpoint.
     */
    public void unblockUser(String who) {

        HashMap<String,String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("who",who);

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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(ApiUrls.unblockUrl,params);

    }

    /**
     * Counterpart of followUser, with the same auid and who parameters and the same success rule.
     */
    public void unfollowUser(String who) {


        HashMap<String,String> params = new HashMap<>();
        params.put("auid", getAuid());
        params.put("who",who);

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
            public void onRequestError(Call request, Exception e) {
                callback.onError(e);
            }
        },activity).post(ApiUrls.unfollowUrl,params);

    }

    /**
     * Uploads the avatar as a multipart form with the auid and a JPEG file part. It skips
     * ApiClient and uses a new OkHttpClient, whose enqueue callback runs on an OkHttp background
     * thread.
     */
    public void uploadAvatar(Bitmap avatar) {

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("auid", getAuid());

        // The AVATAR_UPLOADED event is tracked before encoding or sending, so it is recorded even
        // if the upload fails.
        activity.onTrackScreen("AVATAR_UPLOADED", new HashMap<>());

        MediaType imageType = MediaType.parse("image/jpg");

        int width = avatar.getWidth();
        // Only images wider than 600 are resized. For example, 1200 by 900 becomes 600 by 450
        // since 900 * 600 / 1200 = 450, and 4000 by 5 gives 0 by integer division, which is raised
        // to 1.
        if (width > 600) {
            int height = avatar.getHeight();
            // scale down to a width of 600 keeping the aspect ratio, at least 1 pixel high
            int newHeight = Math.max(1, height * 600 / width);
            avatar = Bitmap.createScaledBitmap(avatar, 600, newHeight, false);
        }

        ByteArrayOutputStream uploadStream = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 90 into an in-memory buffer, so the whole encoded image is
        // held as a byte array before the request is built.
        avatar.compress(Bitmap.CompressFormat.JPEG, 90, uploadStream);
        byte[] imageBytes = uploadStream.toByteArray();

        // The part's form name is fileName and its filename is a fixed string, so the server sees
        // the same name on every upload.
        builder.addFormDataPart("fileName", "EXAMPLEAPP", RequestBody.create(imageType, imageBytes));

        MultipartBody finalBody = builder.build();

        OkHttpClient httpClient = new OkHttpClient();

        Request httpRequest =
                new Request.Builder()
                        .url(apiUrl(ApiUrls.uploadUrl))
                        .post(finalBody)
                        .build();

        try {

            Call uploadCall = httpClient.newCall(httpRequest);

            uploadCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read and parsed before the status is checked; a body that is not
                    // JSON or lacks a response object reports the JSONException and returns.
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject json_response = json.getJSONObject("response");
                    } catch (JSONException je) {
                        je.printStackTrace();
                        callback.onError(je);
                        return;
                    }
                    // Once the JSON parses, the HTTP status alone decides the outcome; for example
                    // a 500 reply carrying a response object still yields onError, with the
                    // response's description in the message.
                    if (response.isSuccessful())
                        callback.onSuccess();
                    else
                        callback.onError(new IOException("Unexpected code " + response));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // String.valueOf turns a null message into the text null before logging.
                    Log.d("UPLOAD", String.valueOf(e.getMessage()));
                    callback.onError(e);
                }
            });

        } catch (Exception e) {
            // Catches exceptions thrown while creating or enqueueing the call; failures during the
            // network exchange arrive through onFailure instead.
            e.printStackTrace();
            callback.onError(e);
        }
    }
}
