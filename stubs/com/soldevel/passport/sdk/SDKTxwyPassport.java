// Stand-in for the publisher's sign-in and store SDK, which is not rebuilt here: sign-in makes a
// local guest passport, calls are logged (tag "SDKTxwyPassport"), the store is a local catalog and
// billing answers unpaid unless a test's own call sets it paid.
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SDKTxwyPassport {
    private static final String TAG = "SDKTxwyPassport";

    /** The store's products; null stands for a store that cannot be reached. */
    public static List<SkuDetails> catalog = new ArrayList<>();
    /** Set only by a test's own call. */
    public static boolean paid;

    private static String appId;
    private static String language;
    private static SDKTxwyPassportInfo passport;

    public interface SignInDelegete {
        void txwyDidPassport();
    }

    public interface storeReviewListener {
        void onClickReview();

        void onClickWait();

        void onClickRefuse();
    }

    public interface PaymentListener {
        void onPayment(SkuDetails skuDetail);

        void onCancel();
    }

    public interface ProductQueringListener {
        void onQuery(List<SkuDetails> list);
    }

    private static void log(String call, Object... args) {
        Log.i(TAG, call + " " + Arrays.deepToString(args));
    }

    public static void setAppInfo(Activity activity, String appId, String appKey, String fuid, String language) {
        SDKTxwyPassport.appId = appId;
        SDKTxwyPassport.language = language;
        log("setAppInfo", appId, fuid, language);
    }

    public static void setLanguage(Activity activity, String language) {
        SDKTxwyPassport.language = language;
        log("setLanguage", appId, language);
    }

    public static void signIn(Activity activity, SignInDelegete delegate) {
        passport = new SDKTxwyPassportInfo();
        passport.uid = UUID.randomUUID().toString();
        passport.sid = UUID.randomUUID().toString();
        passport.uname = "guest-" + passport.uid.substring(0, 8);
        passport.isGuest = true;
        passport.isBindPhoneNum = false;
        log("signIn", passport.uid, language);
        delegate.txwyDidPassport();
    }

    public static void signOut(Activity activity) {
        passport = null;
        log("signOut");
    }

    public static SDKTxwyPassportInfo getPassportInfo(Activity activity) {
        return passport;
    }

    public static void trackAccount(Activity activity, String serverId, int level) {
        log("trackAccount", serverId, level);
    }

    public static void evtUnlockedAchievement(Activity activity) {
        log("evtUnlockedAchievement");
    }

    public static void evtCompletedTutorial(Activity activity) {
        log("evtCompletedTutorial");
    }

    public static void bugReport(Activity activity, String serverId, String nickName, String clientVersion) {
        log("bugReport", serverId, nickName, clientVersion);
    }

    public static void userCenter(Activity activity, String serverId, String nickName, String clientVersion) {
        log("userCenter", serverId, nickName, clientVersion);
    }

    public static void firebaseMessageSwitch(Activity activity, boolean on) {
        log("firebaseMessageSwitch", on);
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    /** The stand-in starts no activity, so no result is its own. */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("handleActivityResult", requestCode, resultCode);
        return false;
    }

    public static void storeReview(Activity activity, storeReviewListener listener) {
        boolean due = Utils.showReviewDialog(activity);
        log("storeReview", due);
        if (!due) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the game? Rate it in the store.")
                .setPositiveButton("Review", (dialog, which) -> {
                    Utils.setShowReviewDialogHistotyTime(activity, Utils.FLAG_DAY);
                    listener.onClickReview();
                })
                .setNeutralButton("Later", (dialog, which) -> {
                    Utils.setShowReviewDialogHistotyTime(activity, Utils.FLAG_HOURS);
                    listener.onClickWait();
                })
                .setNegativeButton("No thanks", (dialog, which) -> {
                    Utils.setShowReviewDialogHistotyTime(activity, Utils.FLAG_DAY);
                    listener.onClickRefuse();
                })
                .show();
    }

    /** The catalog's products whose SKU is among ids, or null when the store cannot be reached. */
    private static List<SkuDetails> find(List<String> ids) {
        if (catalog == null) {
            return null;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails sku : catalog) {
            if (ids.contains(sku.getSku())) {
                found.add(sku);
            }
        }
        return found;
    }

    public static void queryWithProducts(Activity activity, List<String> ids, ProductQueringListener listener) {
        log("queryWithProducts", ids);
        listener.onQuery(find(ids));
    }

    public static void payWithProductID(Activity activity, String productId, String serverId, String extra, int level, PaymentListener listener) {
        log("payWithProductID", productId, serverId, extra, level, paid);
        List<SkuDetails> found = find(List.of(productId));
        if (paid && found != null && !found.isEmpty()) {
            listener.onPayment(found.get(0));
        } else {
            listener.onCancel();
        }
    }
}
