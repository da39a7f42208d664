package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls. */
public class CallbackManager {
    private final Map<Integer, ResultHandler<?>> handlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Turns an activity result into a callback: an "error" extra is an error, RESULT_OK with the
     * result's extra a success, anything else a cancel.
     */
    public abstract static class ResultHandler<T> {
        private final FacebookCallback<T> callback;
        private final String resultExtra;

        protected ResultHandler(FacebookCallback<T> callback, String resultExtra) {
            this.callback = callback;
            this.resultExtra = resultExtra;
        }

        protected abstract T result(Intent data);

        protected FacebookException error(String msg) {
            return new FacebookException(msg);
        }

        void onResult(int resultCode, Intent data) {
            if (data != null && data.hasExtra("error")) {
                callback.onError(error(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(resultExtra)) {
                callback.onSuccess(result(data));
            } else {
                callback.onCancel();
            }
        }
    }

    public void register(int requestCode, ResultHandler<?> handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler<?> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }
}
