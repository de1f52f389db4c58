package com.soldevel.passport.xdsdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soldevel.passport.xdsdk.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();

    private void reviewShownHoursAgo(long hours, int flag) {
        Utils.setShowReviewDialogHistotyTime(context, flag);
        SP.putLong(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis() - hours * HOUR);
    }

    @Test
    public void reviewDialogIsDueByTheStoredFlag() {
        assertTrue(Utils.showReviewDialog(context));
        Utils.setShowReviewDialogHistotyTime(context, Utils.FLAG_DAY);
        assertFalse(Utils.showReviewDialog(context));
        reviewShownHoursAgo(29 * 24, Utils.FLAG_DAY);
        assertFalse(Utils.showReviewDialog(context));
        reviewShownHoursAgo(32 * 24, Utils.FLAG_DAY);
        assertTrue(Utils.showReviewDialog(context));
        reviewShownHoursAgo(10, Utils.FLAG_HOURS);
        assertFalse(Utils.showReviewDialog(context));
        reviewShownHoursAgo(25, Utils.FLAG_HOURS);
        assertTrue(Utils.showReviewDialog(context));
        SP.putInt(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, 5);
        assertFalse(Utils.showReviewDialog(context));
    }
}
