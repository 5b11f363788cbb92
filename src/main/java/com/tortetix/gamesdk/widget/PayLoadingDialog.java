/*
 * Builds its content view in code: a vertical, centered LinearLayout holding a ProgressBar and a
 * TextView that starts hidden. The text is set and its visibility switched independently, so
 * callers need both setText and showText(true) to show a message. hideBackground clears the window
 * background, leaving only the spinner and text visible.
 */
package com.tortetix.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional text, shown while an order is prepared, verified or restored.
 */
public class PayLoadingDialog extends Dialog {
    private final TextView textView;

    public PayLoadingDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        setOwnerActivity(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels. At density 2.0 this is 32 px on each side; the cast truncates,
        // so 0.75 gives 12.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        textView = new TextView(activity);
        // GONE takes no space, so without text the spinner alone sits centered.
        textView.setVisibility(View.GONE);
        layout.addView(textView);
        setContentView(layout);
    }

    public void showText(boolean show) {
        textView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves visibility unchanged; text set while hidden appears only after showText(true).
     */
    public void setText(String text) {
        textView.setText(text);
    }

    public void hideBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
