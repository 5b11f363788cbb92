/*
 * Checks how LocalConfig reads a key:value config file and how LockHelper uses it. A config placed
 * in external files is parsed; the first show check writes an internal copy with the enable switch
 * off; a new instance then prefers that internal copy; and applying or releasing the lock flips
 * the function holder's locked flag.
 */
package com.cs.bd.infoflow.sdk.core.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cs.bd.function.sdk.core.holder.Holder;
import com.cs.bd.infoflow.sdk.core.InfoFlowTestBase;
import com.cs.bd.infoflow.sdk.core.util.FileUtils;
import com.evrotia.commerce.function.sdk.FunctionSdk;
import com.evrotia.commerce.infoflow.sdk.helpers.LockHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocalConfigTest extends InfoFlowTestBase {

    /**
     * Clearing the singleton makes getInstance read the files again, as a new process would.
     */
    private LocalConfig fresh() throws Exception {
        Field instance = LocalConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return LocalConfig.getInstance(app);
    }

    @Test
    public void externalConfigIsReadTheShowCheckWritesTheSwitchOffInsideAndTheLockIsTakenAndReleased() throws Exception {
        File external = new File(app.getExternalFilesDir(null), "configs/cl_infoflow/config.cfg");
        // Covers valid pairs, a space after the colon, a value that is not a number, a line
        // without a colon and a line with an empty key; "12" parses to 12, and "x" falls back to
        // -1.
        FileUtils.writeString(external, "cl_infoflow_enable:true\npush_test_ad_id: 12\n"
                + "inner_test_ad_id:x\ninfinite_out_push:true\nno pair\n:5\n");
        LocalConfig config = fresh();
        assertTrue(config.isClInfoFlowEnabled());
        assertEquals(12, config.getPushTestAdId());
        assertEquals(-1, config.getInnerTestAdId());
        assertTrue(config.isInfiniteOutPush());
        assertFalse(config.isLocked());

        LockHelper lock = new LockHelper(app);
        // The first check passes and, as a side effect, writes the internal copy that is asserted
        // next.
        assertTrue(lock.checkCanShow(config));
        assertTrue(new File(app.getFilesDir(), "configs/cl_infoflow/config.cfg").isFile());
        // Read again (a new process): the internal file wins, with the switch off and the rest kept.
        LocalConfig again = fresh();
        assertFalse(again.isClInfoFlowEnabled());
        assertEquals(12, again.getPushTestAdId());
        assertTrue(again.isInfiniteOutPush());
        assertTrue(lock.checkCanShow(again));
        // The first instance still holds running.lck.
        assertTrue(again.isLocked());

        // The holder is looked up by its plugin name, and its private locked field is read by
        // reflection to see the effect of the lock.
        Holder holder = FunctionSdk.getInstance(app).getHolder("com.cs.bd.infoflow.pl");
        Field locked = Holder.class.getDeclaredField("locked");
        locked.setAccessible(true);
        assertTrue(lock.applyLock());
        assertTrue(locked.getBoolean(holder));
        lock.releaseLock();
        assertFalse(locked.getBoolean(holder));
    }
}
