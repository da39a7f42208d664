package and.pojour.com.shhttp;

import and.pojour.com.shhttp.builder.PostBuilder;
import and.pojour.com.shhttp.builder.RequestBuilder;

import okhttp3.OkHttpClient;

/**
 * Replacement of the maker's HTTP helper library (not served by any registry): only the members
 * that the SDK calls, handing the requests on to OkHttp 3 with the client that the SDK sets.
 */
public class SHHttpUtils {
    private static SHHttpUtils instance;
    private static OkHttpClient okHttpClient;

    public static synchronized SHHttpUtils getInstance() {
        if (instance == null) {
            instance = new SHHttpUtils();
        }
        return instance;
    }

    public static void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public RequestBuilder get() {
        return new RequestBuilder();
    }

    public PostBuilder post() {
        return new PostBuilder();
    }
}
