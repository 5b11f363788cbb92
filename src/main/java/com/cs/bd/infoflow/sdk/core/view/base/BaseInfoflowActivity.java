/*
 * Base for feed screens: newIntent builds an intent for HostActivity that carries the screen's
 * class name, and HostActivity creates that screen from the name. isFromClient reads a flag from
 * whichever intent started the host.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.content.Context;
import android.content.Intent;

/**
 * A feed screen started in the host Activity.
 */
public class BaseInfoflowActivity extends BaseActivity {

    /**
     * An intent for the host Activity that runs the given screen class.
     */
    public static Intent newIntent(Context context, Class<?> screen) {
        Intent intent = new Intent(context, HostActivity.class);
        // HostActivity reads this class name back and creates the screen by reflection, so it must
        // be the full name of a BaseActivity subclass.
        intent.putExtra(HostActivity.EXTRA_SCREEN, screen.getName());
        return intent;
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public boolean isFromClient() {
        // Defaults to false when the starting intent never set the extra.
        return getIntent().getBooleanExtra("from_client", false);
    }
}
