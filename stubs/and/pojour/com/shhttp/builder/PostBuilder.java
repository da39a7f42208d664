package and.pojour.com.shhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A POST request with a form body.
 */
public class PostBuilder extends RequestBuilder {
    private Map<String, String> params;

    public PostBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
