/*
 * Exercises the static UnityAppUtils helpers against a freshly launched GameActivity. The areas
 * covered are saving raw pixels to the gallery (including the row flip, the permission request and
 * a refusal), the failure path, sharing to a named app or a chooser, clipboard and toasts,
 * installed-app checks, device and header JSON, and the localization and chest-time preferences.
 * Answers that go back to Unity are read from UnityPlayer's message list. Calls that run
 * asynchronously are waited for with GameApplicationTest.await.
 */
package com.melvalia.voxel;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.melvalia.voxel.GameApplicationTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.unity3d.player.UnityPlayer;
import com.work.util.UnityAppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UnityAppUtilsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own activity.
     */
    private final GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN))
            .setup().get();

    private String lastUnityMessage() {
        List<String> messages = UnityPlayer.getMessages();
        // Returns an empty string when there are no messages, so await conditions can call string
        // methods without a null check.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void install(String pkg) {
        // Adds an activity for the package so that package-manager lookups treat it as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
    }

    /** Runs the call on a thread of its own, as Unity's calls come, then the main looper. */
    private static void fromUnity(Runnable call) throws Exception {
        Thread unity = new Thread(call);
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedPixelsReachTheGalleryAndUnityGetsThePath() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();  // as on a device
        // 1 x 2 RGBA rows, bottom row first: red below, blue on top
        File raw = file("shot.png", new byte[]{(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 255});
        // Returns true once the permission is held; the saving itself finishes later and reports
        // through the Unity callback.
        assertTrue(UnityAppUtils.saveImageToGallery(activity, raw.getPath(), 1, 2, true, "Saved", "Gallery", "OnSaved"));
        await(() -> lastUnityMessage().startsWith("Gallery.OnSaved("));
        // Strips the callback wrapper "Gallery.OnSaved(...)" down to the path inside it.
        String path = lastUnityMessage().replaceAll("^Gallery\\.OnSaved\\((.*)\\)$", "$1");
        // Saved as fourteen digits plus .png under Pictures/VoxelDoodle on external storage.
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/Pictures/VoxelDoodle/\\d{14}\\.png"));
        BufferedImage image = ImageIO.read(new File(path));
        // With the flip set, the row given last ends up at y = 0: blue (0xFF0000FF) on top, red
        // (0xFFFF0000) below.
        assertEquals(0xFF0000FF, image.getRGB(0, 0));
        assertEquals(0xFFFF0000, image.getRGB(0, 1));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The most recent broadcast carries the saved file's URI.
        assertEquals(Uri.fromFile(new File(path)), broadcasts.get(broadcasts.size() - 1).getData());
        assertEquals("Saved in " + path, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheStoragePermissionItAsksAndARefusalIsShown() {
        // Without the permission the call returns false and requests it, before the file name or
        // size matters.
        assertFalse(UnityAppUtils.saveImageToGallery(activity, "shot.png", 0, 0, false, "save", "Gallery", "OnSaved"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // A denial is fed back through the activity's permission callback, which shows the refusal
        // toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No permission to save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveGivesUnityAnEmptyPath() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The source file doesn't exist, so the save fails and Unity is called with nothing
        // between the parentheses.
        UnityAppUtils.saveImageToGallery(activity, "/missing/shot.png", 0, 0, false, "save", "Gallery", "OnFailed");
        await(() -> lastUnityMessage().equals("Gallery.OnFailed()"));
        assertEquals("Failed to save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedImageGoesToTheNamedAppElseAChooser() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        File shot = file("share.png", png);
        install("com.example.chat");
        // With the last argument naming an installed package, the image is copied to path +
        // ".tmp.png" and sent to that package with ACTION_SEND.
        UnityAppUtils.shareImage(activity, shot.getPath(), 0, 0, false, "com.example.chat");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getPackage());
        File copy = new File(shot.getPath() + ".tmp.png");
        assertEquals(Uri.fromFile(copy), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The copy keeps the source bytes unchanged.
        assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
        // A package name that isn't installed ends in a toast and no started activity.
        UnityAppUtils.shareImage(activity, shot.getPath(), 0, 0, false, "com.example.absent");
        await(() -> "You have not installed the app.".equals(ShadowToast.getTextOfLatestToast()));
        // Any other text ends up as the title of a chooser.
        UnityAppUtils.shareImage(activity, shot.getPath(), 0, 0, false, "Share with");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    }

    @Test
    public void toastsClipboardInstalledAppsAndMainThread() throws Exception {
        install("com.example.chat");
        // Filled in by the Unity thread; join() in fromUnity makes the writes visible to the test
        // thread.
        boolean[] answers = new boolean[3];
        fromUnity(() -> {
            UnityAppUtils.CopyToClipboard(activity, "VOXEL-42", "Copied");
            // False here because this runs on the separate thread; the same call from the test
            // thread returns true further down.
            answers[0] = UnityAppUtils.isOnMainThread();
            answers[1] = UnityAppUtils.IsAppInstalled(activity, "com.example.chat");
            answers[2] = UnityAppUtils.IsAppInstalled(activity, "com.example.absent");
        });
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("VOXEL-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        // The clipboard toast is long; MakeToast with false gives a short one.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertArrayEquals(new boolean[]{false, true, false}, answers);
        assertTrue(UnityAppUtils.isOnMainThread());
        UnityAppUtils.MakeToast(activity, "short", false);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void deviceAndHeaderInfo() throws Exception {
        // Device values are set first, because the helpers below read them directly.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        ShadowSettings.setCanDrawOverlays(true);
        String channel = "fb_" + System.nanoTime();
        BuyChannelApi.setBuyChannel(activity, channel, 2);
        // The buy channel reaches UnityAppUtils asynchronously, so the test waits for it before
        // reading the user type.
        await(() -> channel.equals(UnityAppUtils.getBuychannel()));
        assertEquals(2, UnityAppUtils.getUseFrom());
        assertEquals("a1b2c3", UnityAppUtils.getAndroidId(activity));
        // Compared as parsed JSON, so key order doesn't matter.
        assertEquals(JSON.parseObject("{\"app_version_number\":\"48\",\"did\":\"a1b2c3\",\"dtype\":\"1\"}"),
                JSON.parseObject(UnityAppUtils.getDeviceInfo(activity)));
        JSONObject head = JSON.parseObject(UnityAppUtils.getPhead(activity));
        // The header's local field follows the default locale, "US", while getCountry gives the
        // SIM country, "cn".
        assertEquals("US", head.getString("local"));
        assertEquals("a1b2c3", head.getString("aid"));
        assertEquals(GameApplication.advertisingId, head.getString("gadid"));
        assertEquals("46", head.getString("cid"));
        assertEquals("en", head.getString("lang"));
        assertEquals("en", UnityAppUtils.getLang(activity));
        assertEquals("cn", UnityAppUtils.getCountry(activity));
        assertEquals("US", UnityAppUtils.getDefaultCountry(activity));
        // Nothing installed in this environment answers as the market, so the result is false.
        assertFalse(UnityAppUtils.isMarketExist(activity));
        assertTrue(UnityAppUtils.hasFloatWindowPermission(activity));
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void localizationLanguageAndChestTimesAreKept() {
        UnityAppUtils.setLocalizationLanguage(activity, "pt");
        // "pt" comes back as "pt_br", carrying the region of the device locale.
        assertEquals("pt_br", UnityAppUtils.getLocalizationLanguage(activity));
        // Index 0 is stored as the free chest time and index 1 as the gold chest time.
        UnityAppUtils.setChestNotificationTime(activity, 0, 1000L);
        UnityAppUtils.setChestNotificationTime(activity, 1, 2000L);
        SharedPreferences prefs = activity.getSharedPreferences("VoxelDoodle", 0);
        assertEquals(1000L, prefs.getLong("free_chest_notification_time", 0));
        assertEquals(2000L, prefs.getLong("gold_chest_notification_time", 0));
    }
}
