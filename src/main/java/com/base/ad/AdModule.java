/*
 * A ModuleBase whose handleMessage returns false for every activity and message it is given.
 */
package com.base.ad;

import android.app.Activity;
import android.os.Message;

import com.melvalia.voxel.util.ModuleBase;

public class AdModule extends ModuleBase {
    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        return false;
    }
}
