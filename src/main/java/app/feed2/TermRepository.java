/*
 * Loads the glossary as a list of PagedList groups and loads single GlossaryTerm entries by id,
 * storing both in static fields that every instance shares. loadTerms can answer from the cached
 * list without a network call, while loadTerm always makes a request. Each result is announced
 * through the inherited LoadCallback, and callers read the static fields after onSuccess.
 */
package app.feed2;

import com.renvovia.BaseActivity;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.data.GlossaryTerm;
import app.data.PagedList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class TermRepository extends ApiCallbacks {

    /**
     * Null until the first successful loadTerms. After that it acts as the cache that loadTerms
     * checks.
     */
    public static ArrayList<PagedList> terms;
    /**
     * Holds only the term loaded most recently; each successful loadTerm replaces it.
     */
    public static GlossaryTerm term;

    public TermRepository(BaseActivity aContext, LoadCallback aCallback) {
        super(aContext, aCallback);
    }

    /**
     * When aDirect is false and a list is already held, onSuccess fires at once and no request is
     * made. Pass true to force a refresh.
     */
    public void loadTerms(boolean aDirect) {
        String aUrl = ApiUrls.termsUrl + "?auid=" + getAuid();
        if (!aDirect && terms != null) {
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
                    JSONArray aItems = aResponseObj.getJSONArray("terms");
                    // The list is replaced only after the "terms" array is found. A parse failure
                    // in any element leaves a partly filled list cached, which a later non-direct
                    // loadTerms will serve.
                    terms = new ArrayList<>();
                    for (int a = 0; a < aItems.length(); a++) {
                        terms.add(new PagedList(aItems.getJSONObject(a)));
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
     * aId goes into the URL as given. The result replaces term but leaves the terms list
     * unchanged.
     */
    public void loadTerm(String aId) {
        String aUrl = ApiUrls.termsUrl + "?auid=" + getAuid() + "&id=" + aId;
        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response aResponse) {
                try {
                    String aJson = aResponse.body().string();
                    JSONObject aObject = new JSONObject(aJson);
                    JSONObject aResponseObj = aObject.getJSONObject("response");
                    // The term comes from the "term" object nested in "response". When either is
                    // missing, term keeps its previous value and onError is called.
                    term = new GlossaryTerm(aResponseObj.getJSONObject("term"));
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

}
