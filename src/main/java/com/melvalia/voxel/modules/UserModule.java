/*
 * Forwards code 14 (arg1, arg2 and the Intent in obj) to the game SDK's Facebook and payment
 * handlers. It still returns false, so the fallback loop in ModuleManager also offers the message
 * to other modules.
 */
package com.melvalia.voxel.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.melvalia.voxel.util.ModuleBase;
import com.tortetix.gamesdk.facebook.FacebookSdkManager;
import com.tortetix.gamesdk.pay.PayService;
import com.tortetix.gamesdk.pay.core.PayException;

public class UserModule extends ModuleBase {
    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        if (msg.what == 14) {
            // Activity results go on to the game SDK's login, share, invite and pay flows, then
            // to BillingModule: the code is not taken here.
            FacebookSdkManager.loginResultHandler(msg.arg1, msg.arg2, (Intent) msg.obj);
            try {
                // Runs even after the Facebook handler, so both SDK flows always see the result.
                PayService.payResultHandler(msg.arg1, msg.arg2, (Intent) msg.obj);
            } catch (PayException e) {
                // Billing of the game SDK is not ready.
            }
        }
        return false;
    }
}
