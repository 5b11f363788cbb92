/*
 * Routes messages from the messenger to modules: registerModule attaches a module and stores its
 * range at the same index, handleMessage dispatches, and destroy disposes them all. The two lists
 * stay parallel, with entry i of ranges belonging to module i.
 */
package com.melvalia.voxel.core;

import android.app.Activity;
import android.os.Message;

import com.melvalia.voxel.util.ModuleBase;
import com.melvalia.voxel.util.UnityMessageSender;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game screen's modules, each with the code range [start, end) it handles.
 */
public class ModuleManager {
    private final Activity activity;
    private final UnityMessageSender sender;
    private final List<ModuleBase> modules = new ArrayList<ModuleBase>();
    /**
     * Parallel to modules; each entry is {start, end}, with end excluded.
     */
    private final List<int[]> ranges = new ArrayList<int[]>();

    public ModuleManager(Activity activity, UnityMessageSender sender) {
        this.activity = activity;
        this.sender = sender;
    }

    public void registerModule(ModuleBase module, int start, int end) {
        modules.add(module);
        ranges.add(new int[]{start, end});
        // attach runs the module's initialize, so a module is live as soon as it is registered.
        module.attach(activity, sender);
    }

    /**
     * The module whose range holds the code handles it. A code in no range is offered to each
     * module in registration order until one takes it.
     */
    public boolean handleMessage(Message msg) {
        for (int i = 0; i < modules.size(); i++) {
            int[] range = ranges.get(i);
            // Example: with ranges [0,10) and [10,20), code 14 goes to the second module; when
            // ranges overlap, the earliest registered match wins.
            if (range[0] <= msg.what && msg.what < range[1]) {
                // The owner's answer is final: a false return does not fall through to the loop
                // below.
                return modules.get(i).handleMessage(activity, msg);
            }
        }
        // Fallback for codes no range covers; modules registered earlier get the first chance.
        for (ModuleBase module : modules) {
            if (module.handleMessage(activity, msg)) {
                return true;
            }
        }
        return false;
    }

    public void destroy() {
        for (ModuleBase module : modules) {
            module.dispose();
        }
        // Both lists are cleared together so they stay parallel.
        modules.clear();
        ranges.clear();
    }
}
