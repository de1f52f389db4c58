package tw.soldevel.and.grandchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.os.Looper;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * 1,048,576 bytes.
     */
    private static final long MB = 1024 * 1024;
    private Main main;

    @Before
    public void launchWithAnEmptyStore() throws Exception {
        // catalog and paid are static and outlive a test, so they are reset before launch. Launch
        // already calls setAppInfo and onResume, which become the first two SDK log lines.
        SDKTxwyPassport.catalog = new ArrayList<>();
        SDKTxwyPassport.paid = false;
        main = StartExample.launch();
    }

    /**
     * Takes the index-th Unity message, checks that it targets TxwyNativeProxy.method, and parses
     * the remainder as JSON. For example, "TxwyNativeProxy.OnTxwySigninComplete: {...}" yields the
     * object after the colon and space.
     */
    private JSONObject unityJson(int index, String method) throws Exception {
        String prefix = "TxwyNativeProxy." + method + ": ";
        String message = logs("Unity").get(index);
        assertTrue(message.startsWith(prefix));
        return new JSONObject(message.substring(prefix.length()));
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The device's process memory, which Robolectric does not give. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * 3072 plus 2560 KB of PSS is 5632 KB, which is 5.5 MB; deviceFiguresComeBackInMegabytes
         * expects that figure from GetSystemUsageMemory.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 3072;
            info.nativePss = 2560;
            return new Debug.MemoryInfo[] {info};
        }
    }

    /** The device's native heap, which Robolectric reads as 0. */
    @Implements(Debug.class)
    public static class ShadowNativeHeap {
        @Implementation
        protected static long getNativeHeapAllocatedSize() {
            // 1,572,864 bytes, read back as 1.5 MB.
            return 3 * MB / 2;
        }

        @Implementation
        protected static long getNativeHeapSize() {
            return 8 * MB;
        }

        @Implementation
        protected static long getNativeHeapFreeSize() {
            return MB / 4;
        }
    }

    @Test
    public void androidLaunchesMainAndSetsUpTheSdk() {
        // Each lifecycle call reaches the SDK in order. handleActivityResult logs only the two
        // codes, so the null intent never shows.
        main.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        main.onActivityResult(4, 5, null);
        main.onStop();
        assertEquals(List.of("setAppInfo [YOUR_APP_ID, android_tw_grandchase, tw]", "onResume []",
                "onRequestPermissionsResult [3, [p], [0]]", "handleActivityResult [4, 5]", "onStop []"),
                logs("SDKTxwyPassport"));
    }

    @Test
    public void nativeCrashIsReportedByTheRegisteredHandler() throws Exception {
        // The crash handler replaces the process-wide default, so the old one is restored in
        // finally to keep other tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            assertTrue(main.onInitializeNativeCrashReport());
            // The crash runs on its own thread so its NullPointerException reaches the uncaught
            // handler instead of failing the test thread. join waits until the handler has logged
            // it.
            Thread game = new Thread(main::DoNativeCrash);
            game.start();
            game.join();
            ShadowLog.LogItem report = ShadowLog.getLogsForTag("NativeCrashHandler").get(0);
            assertTrue(report.throwable instanceof NullPointerException);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    @Config(shadows = {ShadowProcessMemory.class, ShadowNativeHeap.class})
    public void deviceFiguresComeBackInMegabytes() {
        // With Robolectric's 4096-byte blocks, 3,000,000 available blocks are 12,288,000,000
        // bytes, or 11,718.75 MB. The result is 11718, so the fraction is dropped.
        ShadowStatFs.registerStats("/data", 4000000, 1000000, 3000000);
        assertEquals(11718, main.GetStorageAvailableSpace("/data"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The extra 5 bytes must vanish, because an exact 1536 is expected with zero tolerance.
        memory.availMem = 1536 * MB + 5;
        memory.totalMem = 4096 * MB;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1536, main.GetKernalAvailMemory(), 0);
        assertEquals(4096, main.GetKernalTotalMemory(), 0);
        assertEquals(5.5, main.GetSystemUsageMemory(), 0);
        assertEquals(1.5, main.GetNativeHeapAllocatedSize(), 0);
        assertEquals(8, main.GetNativeHeapSize(), 0);
        assertEquals(0.25, main.GetNativeHeapFreeSize(), 0);
        // Whole megabytes by integer division of Runtime.maxMemory.
        assertEquals(Runtime.getRuntime().maxMemory() / MB, main.GetJVMMaximumMemory(), 0);
        double used = main.GetJVMUsageMemory();
        // JVM use is a positive whole number of megabytes no greater than the maximum.
        assertTrue(used > 0 && used <= main.GetJVMMaximumMemory() && used == Math.floor(used));
    }

    @Test
    public void languageChangeReachesTheSdk() {
        main.TxwySDK_SetLanguage("en");
        main.TxwySDK_SignIn();
        // Index 3 follows setAppInfo, onResume and setLanguage, so sign-in carries the new
        // language.
        assertTrue(logs("SDKTxwyPassport").get(3).matches("signIn \\[.+, en]"));
    }

    @Test
    public void signInReportsThePassport() throws Exception {
        main.TxwySDK_SignIn();
        JSONObject passport = unityJson(0, "OnTxwySigninComplete");
        assertTrue(passport.getBoolean("isSuccess") && passport.getBoolean("isGuest"));
        assertFalse(passport.getString("uid").isEmpty() || passport.getString("sid").isEmpty());
    }

    @Test
    public void signOutDropsThePassportAndAccountChangeSignsInAnew() throws Exception {
        main.TxwySDK_SignIn();
        // Signing in again through AccountChange gives a new random uid.
        main.TxwySDK_AccountChange();
        assertNotEquals(unityJson(0, "OnTxwySigninComplete").getString("uid"),
                unityJson(1, "OnTxwySigninComplete").getString("uid"));
        main.TxwySDK_SignOut();
        // With no passport after sign-out, the callback sends the failure object with empty
        // strings. Even isGuest and isBindPhoneNum come out as empty strings.
        main.new TxwySDKSigninCallBack(main).txwyDidPassport();
        assertEquals("{\"isSuccess\":false,\"uid\":\"\",\"uname\":\"\",\"sid\":\"\",\"isGuest\":\"\",\"isBindPhoneNum\":\"\"}",
                unityJson(2, "OnTxwySigninComplete").toString());
        // A callback built with a null activity sends nothing, so the count stays at 3.
        main.new TxwySDKSigninCallBack(null).txwyDidPassport();
        assertEquals(3, logs("Unity").size());
    }

    @Test
    public void eventsReachTheSdk() {
        // The level string is parsed to an int: "42" becomes 42, and "high" throws
        // NumberFormatException.
        main.TxwySDK_TrackAccount("s2", "42");
        main.TxwySDK_UnlockAchievement();
        main.TxwySDK_CompleteTutorial();
        main.TxwySDK_FirebaseMessageSwitch(true);
        assertEquals(List.of("trackAccount [s2, 42]", "evtUnlockedAchievement []", "evtCompletedTutorial []",
                "firebaseMessageSwitch [true]"), logs("SDKTxwyPassport").subList(2, 6));
        assertThrows(NumberFormatException.class, () -> main.TxwySDK_TrackAccount("s2", "high"));
    }

    @Test
    public void storeReviewSendsTheChoiceAndWaitsBeforeAskingAgain() {
        main.TxwySDK_StoreReview();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets the posted click handling reach Unity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("TxwyNativeProxy.OnStoreReview: {\"eReviewResult\":\"eOnClickRefuse\"}"), logs("Unity"));
        // The refusal stored the day flag with the current time, so no new dialog appears and the
        // latest one is still the first.
        main.TxwySDK_StoreReview();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseIsCancelledUnlessPaid() {
        SDKTxwyPassport.catalog.add(new SkuDetails("gem_100", "30", "TWD", "NT$30"));
        // The product exists, but unpaid billing cancels with an empty message. Once paid, the
        // product id is sent.
        main.TxwySDK_RequestPurchase("gem_100", "s1", 10);
        SDKTxwyPassport.paid = true;
        main.TxwySDK_RequestPurchase("gem_100", "s1", 10);
        assertEquals(List.of("TxwyNativeProxy.OnPurchaseCancel: ", "TxwyNativeProxy.OnPurchaseComplete: gem_100"),
                logs("Unity"));
    }

    @Test
    public void pushTokenChangesAfterDeletingTheInstance() {
        String token = main.TxwySDK_GetFirebaseToken();
        assertEquals(token, main.TxwySDK_GetFirebaseToken());
        // Deleting the instance drops the cached token, so the next read makes a new one.
        main.TxwySDK_DeleteFirebaseInstance();
        assertNotEquals(token, main.TxwySDK_GetFirebaseToken());
    }

    @Test
    public void pushTopicIsSubscribedThenDropped() {
        main.TxwySDK_SetFirebaseSubscription("events");
        main.TxwySDK_SetFirebaseUnsubscription("events");
        assertEquals(List.of("subscribed events, topics [events]", "unsubscribed events, topics []"),
                logs("FirebaseMessaging"));
    }

    @Test
    public void bugReportAndUserCentreHandOnServerNicknameAndVersion() {
        main.TxwySDK_BugReport("s7", "Nick", "1.2.3");
        main.TxwySDK_UserCenter("s8", "Mia", "1.2.4");
        assertTrue(logs("SDKTxwyPassport").contains("bugReport [s7, Nick, 1.2.3]"));
        assertTrue(logs("SDKTxwyPassport").contains("userCenter [s8, Mia, 1.2.4]"));
    }

    @Test
    public void productListComesBackWholeInOneMessage() {
        SDKTxwyPassport.catalog.add(new SkuDetails("gem_100", "30", "TWD", "NT$30"));
        SDKTxwyPassport.catalog.add(new SkuDetails("gem_500", "150", "TWD", "NT$150"));
        // "gone" is not in the catalog and is left out. Every found product goes into one JSON
        // array, with Ammount carrying the same value as Price.
        main.TxwySDK_GetProductList("[\"gem_100\",\"gem_500\",\"gone\"]");
        assertEquals(List.of("TxwyNativeProxy.OnLoadProductList: ["
                + "{\"ProductID\":\"gem_100\",\"Price\":\"30\",\"Currency\":\"TWD\",\"DisplayPrice\":\"NT$30\",\"Ammount\":\"30\"},"
                + "{\"ProductID\":\"gem_500\",\"Price\":\"150\",\"Currency\":\"TWD\",\"DisplayPrice\":\"NT$150\",\"Ammount\":\"150\"}]"),
                logs("Unity"));
    }

    @Test
    public void productListBranches() {
        // No match sends an empty array. A null catalog, meaning the store cannot be reached,
        // sends an empty message.
        main.TxwySDK_GetProductList("[\"gone\"]");
        assertEquals(List.of("TxwyNativeProxy.OnLoadProductList: []"), logs("Unity"));
        SDKTxwyPassport.catalog = null;
        main.TxwySDK_GetProductList("[\"gem_100\"]");
        assertEquals("TxwyNativeProxy.OnLoadProductList: ", logs("Unity").get(1));
        // An empty list and text that is not JSON send no message and query nothing, so only the
        // first two calls reach queryWithProducts.
        main.TxwySDK_GetProductList("[]");
        main.TxwySDK_GetProductList("not json");
        assertEquals(2, logs("Unity").size());
        assertEquals(2, logs("SDKTxwyPassport").stream().filter(m -> m.startsWith("queryWithProducts")).count());
    }
}
