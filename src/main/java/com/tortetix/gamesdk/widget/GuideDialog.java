/*
 * Builds a two-button alert whose texts are looked up by name through ResourceResolver. The
 * positive button first stores isRated in PreferenceStore and then tries to open ratingUrl with an
 * ACTION_VIEW intent. The negative button only closes the dialog.
 */
package com.tortetix.gamesdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.resource.ResourceResolver;
import com.tortetix.gamesdk.storage.PreferenceStore;

/**
 * Asks the player to rate the game. "Rate" opens the rating page and remembers isRated, so the
 * guide is not offered again; "later" only closes.
 */
public class GuideDialog extends AlertDialog {

    public GuideDialog(final Activity activity, final String ratingUrl) {
        super(activity);
        ResourceResolver r = ResourceResolver.getInstance(activity);
        setTitle(r.getString("gomo_rating_guide_title"));
        setMessage(r.getString("gomo_rating_guide_message"));
        setButton(BUTTON_POSITIVE, r.getString("gomo_rating_guide_rate"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is written before the intent is started, so it stays set even when no
                // app can open the URL.
                PreferenceStore.getInstance(activity).putBoolean("isRated", true);
                // Any exception from parsing or starting the intent, such as no activity able to
                // handle it, is only logged, so a click never crashes the game.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ratingUrl)));
                } catch (Exception e) {
                    GomoLogger.error("GuideDialog", "can't open " + ratingUrl + ": " + e);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, r.getString("gomo_rating_guide_later"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog without writing any preference, so the guide can be shown
                // again later.
                dialog.dismiss();
            }
        });
    }
}
