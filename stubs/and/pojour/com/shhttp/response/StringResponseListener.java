package and.pojour.com.shhttp.response;

public abstract class StringResponseListener extends ResponseListener {

    public abstract void onSuccess(int code, String body);

    @Override
    public void onResponse(int code, String body) {
        onSuccess(code, body);
    }
}
