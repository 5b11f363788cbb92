/*
 * In-memory map of SKU flags, loaded from the file once in the constructor and written back only
 * by save. isPurchased and setPurchased work on the map alone, so a change reaches the file only
 * when save is called.
 */
package com.melvalia.voxel.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The purchased state of each SKU, kept in one of the app's files ("sku=1" lines), read at
 * construction.
 */
public class PurchaseStore {
    private final File file;
    /**
     * Guarded by this object's lock in every method after the constructor has filled it.
     */
    private final Map<String, Boolean> purchased = new HashMap<String, Boolean>();

    public PurchaseStore(Context context, GameMessenger messenger, String fileName, String key, int mode) {
        file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                for (String line; (line = in.readLine()) != null; ) {
                    // Split at the last '=', so a SKU may itself contain '='; lines with no '=' or
                    // with '=' first are skipped.
                    int eq = line.lastIndexOf('=');
                    if (eq > 0) {
                        // Only the value "1" means purchased: "sku=0", "sku=yes" and "sku=" all
                        // read as false.
                        purchased.put(line.substring(0, eq), "1".equals(line.substring(eq + 1)));
                    }
                }
            } catch (IOException e) {
                // Lines read before the failure stay in the map.
                Log.w("PurchaseStore", "not read: " + file, e);
            }
        }
    }

    public synchronized boolean isPurchased(String sku) {
        Boolean state = purchased.get(sku);
        // An unknown SKU reads as not purchased.
        return state != null && state;
    }

    public synchronized void setPurchased(String sku, boolean state) {
        purchased.put(sku, state);
    }

    public synchronized void save() {
        // FileWriter truncates the file and every entry is rewritten in HashMap order, with false
        // entries kept as =0.
        try (FileWriter out = new FileWriter(file)) {
            for (Map.Entry<String, Boolean> entry : purchased.entrySet()) {
                out.write(entry.getKey() + "=" + (entry.getValue() ? "1" : "0") + "\n");
            }
        } catch (IOException e) {
            Log.w("PurchaseStore", "not saved: " + file, e);
        }
    }
}
