package and.pojour.com.shhttp.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Hands on the body as a JSON object or array; a body that is neither goes to onFailed.
 */
public abstract class JsonResponseListener extends ResponseListener {

    public abstract void onSuccess(int code, JSONObject jsonObject, JSONArray jsonArray);

    @Override
    public void onResponse(int code, String body) {
        Object json;
        try {
            json = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            json = null;
        }
        if (json instanceof JSONObject) {
            onSuccess(code, (JSONObject) json, null);
        } else if (json instanceof JSONArray) {
            onSuccess(code, null, (JSONArray) json);
        } else {
            onFailed(code, "not JSON: " + body);
        }
    }
}
