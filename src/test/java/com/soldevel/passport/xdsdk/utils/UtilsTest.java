/*
 * Robolectric tests that pin the rules of Utils. They cover when the review dialog is due under
 * each stored flag, when a guest is alerted, the installed-package and orientation checks, bitmap
 * download from a local HTTP server, the app label and the hidden-navigation window flags. They
 * set the preference entries directly through SP and the Constants keys to place the stored times
 * in the past.
 */
package com.soldevel.passport.xdsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;

import com.soldevel.passport.xdsdk.Constants;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The flag goes through Utils first and the time is written last, so this time wins over any
     * time Utils stored. For example, hours 25 stores now minus 90,000,000 ms.
     */
    private void reviewShownHoursAgo(long hours, int flag) {
        Utils.setShowReviewDialogHistotyTime(context, flag);
        SP.putLong(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis() - hours * HOUR);
    }

    @Test
    public void reviewDialogIsDueByTheStoredFlag() {
        // With no stored history the dialog is due.
        assertTrue(Utils.showReviewDialog(context));
        Utils.setShowReviewDialogHistotyTime(context, Utils.FLAG_DAY);
        assertFalse(Utils.showReviewDialog(context));
        // Under FLAG_DAY, 29 days back is still too soon and 32 days back is due.
        reviewShownHoursAgo(29 * 24, Utils.FLAG_DAY);
        assertFalse(Utils.showReviewDialog(context));
        reviewShownHoursAgo(32 * 24, Utils.FLAG_DAY);
        assertTrue(Utils.showReviewDialog(context));
        // Under FLAG_HOURS, 10 hours back is too soon and 25 hours back is due.
        reviewShownHoursAgo(10, Utils.FLAG_HOURS);
        assertFalse(Utils.showReviewDialog(context));
        reviewShownHoursAgo(25, Utils.FLAG_HOURS);
        assertTrue(Utils.showReviewDialog(context));
        // A flag value that is neither known flag never makes the dialog due.
        SP.putInt(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, 5);
        assertFalse(Utils.showReviewDialog(context));
    }

    @Test
    public void guestIsAlertedByTheCommentedRules() {
        // The first call alerts on empty preferences. Once the alerted entry is true, no alert
        // follows until the guest has both logged in and recharged.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Utils.alertGuest(activity));
        SP.putBoolean(activity, Constants.IS_ALERT_GUEST_LOGIN, true);
        assertFalse(Utils.alertGuest(activity));
        SP.putBoolean(activity, Constants.IS_GUEST_LOGIN, true);
        SP.putBoolean(activity, Constants.IS_GUEST_RECHARGE, true);
        assertTrue(Utils.alertGuest(activity));
        // The alert stamps the current time. A second call right away is refused, and moving the
        // stamp 8 days back makes the guest due again.
        long recorded = SP.getLong(activity, Constants.GUEST_RECHARGE_ALERT_TIME, 0);
        assertTrue(System.currentTimeMillis() - recorded < HOUR);
        assertFalse(Utils.alertGuest(activity));
        SP.putLong(activity, Constants.GUEST_RECHARGE_ALERT_TIME, recorded - 8 * 24 * HOUR);
        assertTrue(Utils.alertGuest(activity));
    }

    @Test
    public void installedCheckFindsOnlyInstalledPackages() {
        // The test app's own package counts as installed; an unknown name does not.
        assertTrue(Utils.isInstalled(context, context.getPackageName()));
        assertFalse(Utils.isInstalled(context, "no.such.app"));
    }

    @Test
    @Config(qualifiers = "land")
    public void horizontalOnlyWhenWiderThanTall() {
        // The land qualifier gives a screen wider than tall. setQualifiers switches to portrait
        // for the activity built after it.
        assertTrue(Utils.isHorizontal(Robolectric.buildActivity(Activity.class).setup().get()));
        RuntimeEnvironment.setQualifiers("port");
        assertFalse(Utils.isHorizontal(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @Test
    public void imageIsDownloadedOverHttp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
            // Length -1 sends a 404 with no body. Any path but /icon.png gets this.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            exchange.getResponseBody().write(found ? png.toByteArray() : new byte[0]);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Bitmap bitmap = Utils.getImageBitmap(base + "/icon.png");
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            // A 404 gives null rather than a bitmap.
            assertNull(Utils.getImageBitmap(base + "/missing.png"));
        } finally {
            server.stop(0);
        }
        // After the server stops the connection fails, and the result is again null.
        assertNull(Utils.getImageBitmap(base + "/icon.png"));
    }

    @Test
    public void appNameIsTheLabelAndroidKnows() {
        // In this Robolectric app the label that Android resolves equals the package name.
        assertEquals(context.getPackageName(), Utils.getAppName(context));
    }

    @Test
    public void virtualKeysAreHidden() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        Utils.setHideVirtualKey(window);
        // Compares the whole visibility mask, so Utils must set exactly these bits on the decor
        // view.
        assertEquals(0x1706, window.getDecorView().getSystemUiVisibility());
    }
}
