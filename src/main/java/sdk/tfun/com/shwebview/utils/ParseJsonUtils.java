/*
 * Builds the JSON strings handed back to the page for login and pay: {code, data} on success and
 * {code, error} on failure. It also reads the portal's {ret, msg} answers. Each builder returns ""
 * if org.json throws.
 */
package sdk.tfun.com.shwebview.utils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.login.LoginResult;

/**
 * Builds the JSON handed to the game page and reads the portal's answers.
 */
public class ParseJsonUtils {

    public static String parseLoginResult(LoginResult loginResult) {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", loginResult.getUid());
            data.put("uname", loginResult.getUname());
            data.put("token", loginResult.getToken());
            data.put("timestamp", loginResult.getTimeStamp());
            data.put("first_login", loginResult.getIs_firstLogin());
            // org.json drops a key whose value is null, so an unset field such as a null
            // is_firstLogin leaves that key out of data.
            return new JSONObject().put("code", "0").put("data", data).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String parsePaySuccessResult() {
        try {
            JSONObject data = new JSONObject();
            // PAY_OPTIONS must hold the text of a JSON object; anything else throws JSONException
            // and the method returns "".
            data.put("options", new JSONObject(Constants.PAY_OPTIONS));
            data.put("msg", "Payment completed");
            return new JSONObject().put("code", "0").put("data", data).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String parsePayFailResult(String msg) {
        try {
            // A null msg is dropped, which leaves only req in error.
            JSONObject error = new JSONObject().put("msg", msg).put("req", "onPay");
            return new JSONObject().put("code", "1001").put("error", error).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The "ret" of a portal answer as a number, -1 when absent.
     */
    public static int getRet(int code, JSONObject json) {
        // optInt also converts numeric strings, so "ret":"0" reads as 0.
        return json == null ? -1 : json.optInt("ret", -1);
    }

    /**
     * When ret is 0, "msg" as an object (it may also come as JSON text); otherwise null.
     */
    public static JSONObject getMessage(int code, JSONObject json) {
        if (getRet(code, json) != 0) {
            return null;
        }
        Object msg = json.opt("msg");
        if (msg instanceof JSONObject) {
            return (JSONObject) msg;
        }
        try {
            // A string that does not parse as an object, such as "not an object", yields null, and
            // so does a missing msg.
            return msg instanceof String ? new JSONObject((String) msg) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
