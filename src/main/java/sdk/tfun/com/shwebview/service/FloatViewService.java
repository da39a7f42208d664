/*
 * Keeps at most one account popup at a time in a static PopupWindow, showing Constants.UNAME at
 * the top-start corner of the given activity's window. The service itself offers no binding.
 */
package sdk.tfun.com.shwebview.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import sdk.tfun.com.shwebview.utils.Constants;

/**
 * Shows the logged-in account in a small window over the game.
 */
public class FloatViewService extends Service {
    private static PopupWindow popupWindow;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void initPopupWindowManager(Activity activity) {
        // Dismissing the old popup first stops repeated calls from stacking windows; the new popup
        // shows the name current at this call.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        TextView account = new TextView(activity);
        account.setText(Constants.UNAME);
        account.setTextColor(Color.WHITE);
        account.setBackgroundColor(0xCC1B2A49);
        // These padding values are pixels, not dp.
        account.setPadding(24, 12, 24, 12);
        popupWindow = new PopupWindow(account, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, 0, 0);
    }
}
