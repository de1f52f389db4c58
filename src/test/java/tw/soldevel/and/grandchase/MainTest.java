package tw.soldevel.and.grandchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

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

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void androidLaunchesMainAndSetsUpTheSdk() {
        assertEquals("setAppInfo [YOUR_APP_ID, android_tw_grandchase, tw]", logs("SDKTxwyPassport").get(0));
        assertTrue(logs("SDKTxwyPassport").contains("onResume []"));
    }
}
