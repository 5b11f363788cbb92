package com.melvalia.voxel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.http.dns.DnsHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.FeedServer;
import standin.PurchaseServer;
import standin.GameServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: mvn -q test -Dtest=StartApp. Robolectric is the host: it creates the
 * Application the manifest names, then the launcher activity; the main looper runs, and the
 * screen's texts, the statistics records, the messages sent to Unity and a PNG of the screen
 * (target/start-screen.png) come out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stand-in servers: the info-flow feed and the purchase verification server.
        FeedServer feed = FeedServer.start();
        System.out.println("feed server: " + feed.getFeedUrl());
        PurchaseServer purchases = PurchaseServer.start();
        System.out.println("purchase server: " + purchases.getAddress());
        // The game's server, for the game SDK.
        GameServer game = GameServer.start();
        System.setProperty(DnsHelper.PROPERTY, game.address());
        System.out.println("game server: " + game.address());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The Play billing stand-in answers the billing bind intent and resolves as its service.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingService(app));
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "InAppBillingService";
        // The resolve entry lets a package-manager lookup of the billing intent find a service,
        // separately from the bind mapping above.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(billing, service);

        // Taken from the manifest, so the activity gets the same launch intent as a real launcher
        // start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        // Forty rounds of idle plus 50 ms sleeps, about 2 s of real time, so that background
        // threads can post their results and the looper can run them.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("screen shows:");
        printTexts(decor, "  ");
        System.out.println("statistics records: " + StatisticsManager.getRecords().size());
        for (String record : StatisticsManager.getRecords()) {
            System.out.println("  " + record);
        }
        System.out.println("messages sent to Unity: " + UnityPlayer.getMessages().size());
        for (String message : UnityPlayer.getMessages()) {
            System.out.println("  " + message);
        }

        // In NATIVE graphics mode drawing produces real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        feed.stop();
        purchases.stop();
        game.stop();
    }

    private static void printTexts(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A view without an id gets an empty string here, and the branch below relies on that.
        String id = view.getId() != View.NO_ID ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // TextViews are printed with their text; UnityPlayer and any other view with an id are
        // printed by class and id only.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof UnityPlayer || !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id);
        }
        if (view instanceof ViewGroup) {
            // Children are printed at the same indent, so the output is a flat list in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
