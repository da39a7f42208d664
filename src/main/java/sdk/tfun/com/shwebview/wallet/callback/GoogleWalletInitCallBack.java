/*
 * Receives whether fetching the wallet config succeeded, or why it failed.
 */
package sdk.tfun.com.shwebview.wallet.callback;

public interface GoogleWalletInitCallBack {
    void initSuccess();

    void initFail(String errorStr);
}
