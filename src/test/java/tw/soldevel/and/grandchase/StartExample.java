package tw.soldevel.and.grandchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches the manifest's launcher activity, then this does the Unity scripts'
 * part and prints each message Unity receives. Run it with {@code mvn -B test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** Launches the activity that the manifest's MAIN/LAUNCHER intent resolves to, as Android does. */
    static Main launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (Main) Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Main main = launch();
        SDKTxwyPassport.catalog.add(new SkuDetails("gem_100", "30", "TWD", "NT$30"));
        SDKTxwyPassport.catalog.add(new SkuDetails("gem_500", "150", "TWD", "NT$150"));

        main.TxwySDK_SignIn();
        main.TxwySDK_GetProductList("[\"gem_100\",\"gem_500\"]");
        main.TxwySDK_RequestPurchase("gem_100", "1", 10);
        main.TxwySDK_StoreReview();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity receives " + item.msg);
        }
    }
}
