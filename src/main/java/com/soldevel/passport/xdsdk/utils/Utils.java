/*
 * Static helpers for an Android app: two of them gate a review dialog and a guest-login prompt on
 * timestamps kept through SP, and the rest check installed packages, screen shape and the app
 * label, download an image over HTTP and hide the system bars. setShowReviewDialogHistotyTime
 * stores the current time and a flag under two Constants keys, and showReviewDialog later reads
 * both back and measures the elapsed time with getTimeDifference. alertGuest reads the guest flags
 * and its own last-alert time, and writes the alert state back when it decides to prompt.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.soldevel.passport.xdsdk.Constants;

import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {
    /**
     * Review-dialog threshold in whole days, used when the stored flag is FLAG_DAY.
     */
    private static final int DAY = 30;
    /**
     * Days that must pass between two guest recharge prompts in alertGuest.
     */
    private static final int DAY_GUEST_CHARGE_ALERT = 7;
    /**
     * Review-dialog threshold in whole hours, used when the stored flag is FLAG_HOURS.
     */
    private static final int HOURS = 24;
    public static final int FLAG_DAY = 0;
    public static final int FLAG_HOURS = 1;
    private static final String TAG = "UTILS";

    /**
     * Returns whole days or whole hours from time to now, truncated by long division; a flag other
     * than the two constants gives -1. Example: a time 77 hours ago gives 3 with FLAG_DAY and 77
     * with FLAG_HOURS. A time less than one unit in the future gives 0, and one further ahead
     * gives a negative count.
     */
    private static long getTimeDifference(long time, int flag) {
        Calendar mCalendar = Calendar.getInstance();
        long currentTime = mCalendar.getTimeInMillis();
        long diff = currentTime - time;
        long elapsed = -1;
        if (flag == FLAG_DAY) {
            elapsed = diff / (24 * 60 * 60 * 1000);
        } else if (flag == FLAG_HOURS) {
            elapsed = diff / (60 * 60 * 1000);
        }
        return elapsed;
    }

    /**
     * 记录点击ReviewDialog 弹出框的时间
     * 
     * @param context
     */
    public static void setShowReviewDialogHistotyTime(Context context,
            int flag) {
        // The time and the flag are stored together so showReviewDialog knows which unit and
        // threshold to apply to this timestamp.
        SP.putLong(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME,
                Calendar.getInstance().getTimeInMillis());
        SP.putInt(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG,
                flag);
    }

    /*
     * 根据上次记录的时间判断是否需要显示ReviewDialog
     */
    public static boolean showReviewDialog(Context context) {
        long histotyTime = SP.getLong(context,
                Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, 0L);
        int saveFlag = SP.getInt(context,
                Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, -1);
        // With no flag stored (-1) the dialog shows. FLAG_DAY needs more than 30 whole days and
        // FLAG_HOURS more than 24 whole hours. Any other stored flag never shows it.
        if (saveFlag == FLAG_DAY) {
            return getTimeDifference(histotyTime, FLAG_DAY) > DAY
                    || histotyTime == 0;
        } else if (saveFlag == FLAG_HOURS) {
            return getTimeDifference(histotyTime, FLAG_HOURS) > HOURS
                    || histotyTime == 0;
        }
        return saveFlag == -1;
    }

    /*
     * 游客登录是否需要提示
     */
    public static boolean alertGuest(Activity activity) {
        // Starts true, so the method returns false only when the recharge-prompt branch is not
        // taken and IS_ALERT_GUEST_LOGIN is already stored as true; a first call for a non-guest
        // still returns true.
        boolean result = true;
        LogUtil.d("Utils", "游客登录提示");
        boolean isAlerted = SP.getBoolean(activity,
                Constants.IS_ALERT_GUEST_LOGIN, false);
        boolean isGuest = SP.getBoolean(activity, Constants.IS_GUEST_LOGIN,
                false);
        boolean isGuestCharge = SP.getBoolean(activity,
                Constants.IS_GUEST_RECHARGE, false);
        long rechargeAlertTime = SP.getLong(activity,
                Constants.GUEST_RECHARGE_ALERT_TIME, 0);
        // With no stored alert time (0) a prompt is due at once; otherwise more than 7 whole days
        // must have passed, so 8 days after the last prompt qualifies and 7 does not.
        boolean needAlertTime = (getTimeDifference(rechargeAlertTime,
                FLAG_DAY) > DAY_GUEST_CHARGE_ALERT || rechargeAlertTime == 0);
        // This branch is checked before isAlerted, so a recharging guest is prompted again each
        // time the interval passes, even after an earlier prompt; saving the new time here
        // restarts the 7-day wait.
        if (isGuestCharge && isGuest && needAlertTime) {
            result = true;
            SP.putBoolean(activity, Constants.IS_ALERT_GUEST_LOGIN, true); // 记录已提示
            SP.putLong(activity, Constants.GUEST_RECHARGE_ALERT_TIME,
                    Calendar.getInstance().getTimeInMillis()); // 记录提示时间
        } else if (isAlerted) { // 已提示过，不再提示
            result = false;
        }
        return result;
    }

    /*
     * 查询应用是否已经安装
     */
    public static boolean isInstalled(Context context, String pkg) {
        boolean result = false;
        LogUtil.d(TAG, "twitterFeed isInstalled");
        try {
            // Flags 0 asks for no extra package details; a package that is not installed throws
            // NameNotFoundException, which makes the result false.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(pkg, 0);
            if (packageInfo != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /*
     * 根据屏幕宽高判断是否为横屏
     */
    public static boolean isHorizontal(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // A square screen counts as not horizontal, since width must strictly exceed height.
        if (width > height) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 通过url获取图片的bitmap对象
     */
    public static Bitmap getImageBitmap(String url) {
        // The request runs synchronously on the calling thread. Each call builds its own client,
        // and the finally block shuts down its connection manager on every path, including the
        // early null return for a non-200 status.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        Bitmap mBitmap = null;
        try {
            HttpResponse resp = httpclient.execute(httpget);
            HttpEntity entity;
            int statusCode = resp.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != statusCode) {
                return null;
            } else {
                entity = resp.getEntity();
                InputStream in = entity.getContent();
                // decodeStream returns null when the bytes are not a decodable image, so callers
                // get null both for network failures and for bad image data.
                mBitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getImageBitmap Exception:" + e.toString());
            mBitmap = null;
        } finally {
            LogUtil.d(TAG, "getImageBitmap finally");
            httpclient.getConnectionManager().shutdown();
        }
        return mBitmap;
    }

    /**
     * Synchronized on the Utils class, so concurrent calls run one at a time; if the lookup of the
     * app's own package fails, the label stays the empty string.
     */
    public synchronized static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(packageManager)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
    
    public static void setHideVirtualKey(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION          // 0x00000002
                | View.SYSTEM_UI_FLAG_FULLSCREEN             // 0x00000004
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE          // 0x00000100
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 0x00000200
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;     // 0x00000400

        // KITKAT (API 19) introduced immersive sticky mode, which keeps the bars hidden while a
        // swipe shows them briefly; older versions fall back to dimming the bars with low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // Applied to the window's decor view, which holds the system bar state for the whole
        // window.
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
}
