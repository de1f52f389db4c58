package tw.soldevel.and.grandchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;

    @Before
    public void launch() throws Exception {
        main = StartExample.launch();
    }

    @After
    public void emptyTheStore() {
        SDKTxwyPassport.catalog = new java.util.ArrayList<>();
        SDKTxwyPassport.paid = false;
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void androidLaunchesMainAndSetsUpTheSdk() {
        assertEquals("setAppInfo [YOUR_APP_ID, android_tw_grandchase, tw]", logs("SDKTxwyPassport").get(0));
        assertTrue(logs("SDKTxwyPassport").contains("onResume []"));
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
        main.TxwySDK_GetProductList("[\"gem_100\",\"gem_500\",\"gone\"]");
        assertEquals(List.of("TxwyNativeProxy.OnLoadProductList: ["
                + "{\"ProductID\":\"gem_100\",\"Price\":\"30\",\"Currency\":\"TWD\",\"DisplayPrice\":\"NT$30\",\"Ammount\":\"30\"},"
                + "{\"ProductID\":\"gem_500\",\"Price\":\"150\",\"Currency\":\"TWD\",\"DisplayPrice\":\"NT$150\",\"Ammount\":\"150\"}]"),
                logs("Unity"));
    }

    @Test
    public void productListBranches() {
        main.TxwySDK_GetProductList("[\"gone\"]");
        assertEquals(List.of("TxwyNativeProxy.OnLoadProductList: []"), logs("Unity"));
        SDKTxwyPassport.catalog = null;
        main.TxwySDK_GetProductList("[\"gem_100\"]");
        assertEquals("TxwyNativeProxy.OnLoadProductList: ", logs("Unity").get(1));
        main.TxwySDK_GetProductList("[]");
        main.TxwySDK_GetProductList("not json");
        assertEquals(2, logs("Unity").size());
        assertEquals(2, logs("SDKTxwyPassport").stream().filter(m -> m.startsWith("queryWithProducts")).count());
    }
}
