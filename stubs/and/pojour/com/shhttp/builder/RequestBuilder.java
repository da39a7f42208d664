package and.pojour.com.shhttp.builder;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.ResponseListener;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET request; the base of the other builders. The listener is called on the main looper.
 */
public class RequestBuilder {
    protected String url;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    protected Request buildRequest() {
        return new Request.Builder().url(url).build();
    }

    public void enqueue(final ResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpClient client = SHHttpUtils.getOkHttpClient();
        if (client == null) {
            failed(main, listener, -1, "no OkHttpClient set");
            return;
        }
        Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            failed(main, listener, -1, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(main, listener, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(code, body);
                    }
                });
            }
        });
    }

    private static void failed(Handler main, final ResponseListener listener, final int code, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(code, msg);
            }
        });
    }
}
