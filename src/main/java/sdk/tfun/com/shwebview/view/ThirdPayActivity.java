/*
 * Builds the pay URL from the order_num extra; if the extra is missing, the text null is appended.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.LogUtils;

/**
 * The third-party pay page of an order, in a WebView that fills the activity.
 */
public class ThirdPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = Constants.SDK_HOST + "/api/third_pay.php?order_num=" + getIntent().getStringExtra("order_num");
        LogUtils.logI("第三方支付页面 : " + url, ThirdPayActivity.class);
        webView.loadUrl(url);
    }
}
