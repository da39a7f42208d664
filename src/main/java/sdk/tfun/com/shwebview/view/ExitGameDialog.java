/*
 * Builds a dialog from an inflated layout, sized in dp, with click handlers bound to views inside
 * that layout. view must be called before addViewOnclick, because the handlers are looked up in
 * the inflated view. An unset width or height stays 0 px.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ExitGameDialog extends Dialog {

    private ExitGameDialog(Builder builder) {
        super(builder.context, builder.styleId);
        // The content is set before the window size, and setLayout takes the pixel values the
        // builder computed.
        setContentView(builder.view);
        getWindow().setLayout(builder.width, builder.height);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width;
        private int height;
        private int styleId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder view(int layoutId) {
            view = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        public Builder widthdp(int dp) {
            width = dpToPx(dp);
            return this;
        }

        public Builder heightdp(int dp) {
            height = dpToPx(dp);
            return this;
        }

        public Builder style(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public ExitGameDialog build() {
            return new ExitGameDialog(this);
        }

        private int dpToPx(int dp) {
            // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is
            // 4.5, plus 0.5 is 5.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
