package and.pojour.com.shhttp.response;

/**
 * Receives an HTTP answer (any status code) or a failure to get one.
 */
public abstract class ResponseListener {

    public abstract void onResponse(int code, String body);

    public abstract void onFailed(int code, String msg);
}
