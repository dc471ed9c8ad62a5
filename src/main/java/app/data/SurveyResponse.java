package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Survey reply holding link entries and question strings. Both arrays are required, though either
 * may be empty.
 */
public class SurveyResponse {
    public ArrayList<SurveyLink> links;
    public ArrayList<String> questions;


    /**
     * Static nested class, so it can be built without a SurveyResponse instance, unlike
     * Poll.PollVote.
     */
    public static class SurveyLink {
        public String url;
        public String name;
        public String icon;

        /**
         * "url", "name" and "icon" are all required. One missing key fails the whole response.
         */
        public SurveyLink(JSONObject jSONObject) {
            try {
                this.url = jSONObject.getString("url");
                this.name = jSONObject.getString("name");
                this.icon = jSONObject.getString("icon");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public SurveyResponse(JSONObject jSONObject) {
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("response");
            this.links = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                this.links.add(new SurveyLink(jSONArray.getJSONObject(i)));
            }
            JSONArray jSONArray2 = jSONObject.getJSONArray("questions");
            this.questions = new ArrayList();
            for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                // Every question entry must be a string. Array order is kept.
                this.questions.add(jSONArray2.getString(i2));
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
