/*
 * Uses the horizontal progress bar style as its default style attribute, so a layout that inflates
 * it gets a horizontal bar without naming the style.
 */
package sdk.tfun.com.shwebview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal loading progress bar of activity_main.
 */
public class SHProgress extends ProgressBar {

    public SHProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
