/*
 * String keys for the stored review-dialog time and flag and for guest login, recharge and
 * alert-time state. The private constructor keeps the class from being instantiated.
 */
package com.soldevel.passport.xdsdk;

/** Keys of the SDK's preferences, read and written by Utils through SP. */
public final class Constants {
    public static final String SHOW_REVIEW_DIALOG_HISTORY_TIME = "show_review_dialog_history_time";
    /**
     * This entry holds an int. UtilsTest writes 5 here through SP.putInt and then expects no
     * review dialog.
     */
    public static final String SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG = "show_review_dialog_history_time_flag";
    public static final String IS_ALERT_GUEST_LOGIN = "is_alert_guest_login";
    public static final String IS_GUEST_LOGIN = "is_guest_login";
    public static final String IS_GUEST_RECHARGE = "is_guest_recharge";
    public static final String GUEST_RECHARGE_ALERT_TIME = "guest_recharge_alert_time";

    private Constants() {
    }
}
