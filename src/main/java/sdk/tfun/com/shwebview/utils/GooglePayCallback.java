/*
 * Receives the outcome of a wallet pay: success, or failure with a message.
 */
package sdk.tfun.com.shwebview.utils;

public interface GooglePayCallback {
    void onPaySuccess();

    void onPayFail(String msg);
}
