/*
 * Supplies commerce client parameters: two ids read from string resources, a fixed false upgrade
 * flag, and an install time. The first call to getInstalledTime records that time in the "mytest"
 * preferences file, and later calls read it back.
 */
package com.base.params;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvalia.voxel.R;
import com.evrotia.commerce.dyload.update.AbsClientParams;

public class ClientParams2 extends AbsClientParams {
    private SharedPreferences prefs;
    private Context context;

    public ClientParams2(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences("mytest", Context.MODE_PRIVATE);
    }

    @Override
    public String getCid() {
        return context.getString(R.string.cfg_commerce_cid);
    }

    @Override
    public String getEntranceId() {
        return context.getString(R.string.cfg_commerce_entrance_id);
    }

    @Override
    public long getInstalledTime() {
        // The first call stores the current time, so the returned value is fixed from then on and
        // stays the same across launches.
        if (!hasInstalledTime()) {
            saveInstalledTime(System.currentTimeMillis());
        }
        return readInstalledTime();
    }

    @Override
    public boolean getIsUpgrade() {
        return false;
    }

    private boolean hasInstalledTime() {
        return prefs.contains("installed_time");
    }

    private long readInstalledTime() {
        return prefs.getLong("installed_time", 0l);
    }

    private void saveInstalledTime(long time) {
        // commit blocks until the write finishes and reports nothing back here.
        prefs.edit().putLong("installed_time", time).commit();
    }
}
