/*
 * Sends signed HTTP requests through OkHttp and reports each outcome to one ResponseListener. Each
 * verb method normally reads the user name, signature and API base URL from the context cast to
 * BaseActivity. It then may swap the base URL inside the request URL, builds a request with
 * User-Agent, auid and token headers, and enqueues it. Calls are asynchronous, so the listener
 * runs later on an OkHttp worker thread, not on the caller's thread. The listener and context are
 * shared by every request made through one instance.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renvovia.BaseActivity;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {
    /**
     * One client per ApiClient, so all requests of this instance share its connection pool and
     * dispatcher.
     */
    protected OkHttpClient client = new OkHttpClient();

    private ResponseListener listener;
    /**
     * Default User-Agent, kept only if the package lookup in the constructor fails.
     */
    private String userAgent = "ExampleAppAndroid";
    private Context context;

    public ApiClient(ResponseListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Example: package app.x at version 2.1 gives the User-Agent app.x/2.1. On
            // NameNotFoundException the default stays.
            userAgent = pInfo.packageName + "/" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void delete(String url, HashMap<String, String> parameters) {
        // The context must be a BaseActivity; otherwise this cast throws ClassCastException to the
        // caller before any request is made.
        String auid = ((BaseActivity) context).getUserName();
        String token = ((BaseActivity) context).buildSignature();
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Form fields follow the HashMap's iteration order, which is unspecified.
        for (String key : parameters.keySet()) {
            formBuilder.add(key, parameters.get(key));
        }
        String apiUrl = ((BaseActivity) context).getApiUrl();
        // The override applies only to a non-empty value longer than five characters, so a
        // four-character value is ignored and the URL keeps ApiUrls.baseUrl. Every occurrence of
        // baseUrl in the URL is replaced.
        if (!apiUrl.equals("") && apiUrl.length() > 5)
            url = url.replace(ApiUrls.baseUrl, apiUrl);

        RequestBody formBody = formBuilder.build();

        // The form body goes with the DELETE method, so parameters travel in the body, not the
        // query string.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", userAgent)
                .addHeader("auid", auid)
                .addHeader("token", token)
                .method("DELETE", formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status is reported through onFailure, not onResponse, and an exception
                // thrown by the listener's own onResponse is also routed to onFailure.
                if (!response.isSuccessful()) {
                    listener.onFailure(new IOException("Unexpected code " + response));
                } else {
                    try {
                        listener.onResponse(response);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as no connection, timeout or cancellation go to
                // onRequestError with the call, apart from HTTP error statuses.
                listener.onRequestError(call, e);
            }
        });
    }

    public void get(String url) {
        Request request = null;
        // Any exception while building the signed request, such as a ClassCastException when the
        // context is not a BaseActivity, drops to the catch block below.
        try {
            String auid = ((BaseActivity) context).getUserName();
            String token = ((BaseActivity) context).buildSignature();
            String apiUrl = ((BaseActivity) context).getApiUrl();
            if (!apiUrl.equals("") && apiUrl.length() > 5)
                url = url.replace(ApiUrls.baseUrl, apiUrl);
            Log.i("APIREQUEST:", url);
            request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("auid", auid)
                    .addHeader("token", token)
                    .build();
        } catch (Exception e) {
            // Fallback request to the same URL without auid and token, marked with a widget header
            // instead.
            request = new Request.
                    Builder()
                    .url(url)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("widget", "1")
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    listener.onFailure(new IOException("Unexpected code " + response));
                } else {
                    try {
                        listener.onResponse(response);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onRequestError(call, e);
            }
        });
    }

    public void post(String url, HashMap<String, String> parameters) {
        String auid = ((BaseActivity) context).getUserName();
        String token = ((BaseActivity) context).buildSignature();
        String apiUrl = ((BaseActivity) context).getApiUrl();
        if (!apiUrl.equals("") && apiUrl.length() > 5)
            url = url.replace(ApiUrls.baseUrl, apiUrl);
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : parameters.keySet()) {
            formBuilder.add(key, parameters.get(key));
        }

        RequestBody formBody = formBuilder.build();

        // POST with the form body; response handling matches delete.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", userAgent)
                .addHeader("auid", auid)
                .addHeader("token", token)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    listener.onFailure(new IOException("Unexpected code " + response));
                } else {
                    try {
                        listener.onResponse(response);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onRequestError(call, e);
            }
        });
    }

    public void put(String url, HashMap<String, String> parameters) {
        String auid = ((BaseActivity) context).getUserName();
        String token = ((BaseActivity) context).buildSignature();
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : parameters.keySet()) {
            formBuilder.add(key, parameters.get(key));
        }

        String apiUrl = ((BaseActivity) context).getApiUrl();
        if (!apiUrl.equals("") && apiUrl.length() > 5)
            url = url.replace(ApiUrls.baseUrl, apiUrl);

        RequestBody formBody = formBuilder.build();

        // PUT with the form body; callbacks behave as in delete.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", userAgent)
                .addHeader("auid", auid)
                .addHeader("token", token)
                .put(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    listener.onFailure(new IOException("Unexpected code " + response));
                } else {
                    try {
                        listener.onResponse(response);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onRequestError(call, e);
            }
        });
    }

    /**
     * Receives the results of requests from an ApiClient on a background thread; onFailure can
     * follow a partly run onResponse if that call throws.
     */
    public interface ResponseListener {
        void onResponse(Response response);

        void onFailure(Exception e);

        void onRequestError(Call call, Exception e);
    }
}
