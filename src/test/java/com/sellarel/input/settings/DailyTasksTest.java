/*
 * Checks the account work that starting an input session triggers. With showIntroduce set and no
 * earlier hot-phrase sync, the session opens the introduction, stamps check_user_info, and sends
 * one updateInfoEx2 report in the background. It also fetches hot phrases into
 * UserAccount.cachedHotList. The fetched list is applied only when input starts on an editor,
 * which clears the cache and stores the sync time.
 */
package com.sellarel.input.settings;

import static com.sellarel.input.Start.waitFor;
import static com.sellarel.input.settings.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;

import com.sellarel.host.StandInServer;
import com.sellarel.input.Start;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the input method does for the account side each day: the install report and the hot phrases. */
@RunWith(RobolectricTestRunner.class)
public class DailyTasksTest {
    @After
    public void stop() {
        StandInServer.stop();
    }

    /**
     * Counts call-log entries that match exactly, host prefix included.
     */
    static int count(String call) {
        return Collections.frequency(StandInServer.calls(), "www.inputservice.example " + call);
    }

    @Test
    public void reportAndHotPhrasesOnStartAppliedWhenInputFinishes() throws Exception {
        // A zero last sync time and showIntroduce set make the session start run both the
        // hot-phrase fetch and the introduction.
        InputSettings.lastSyncHotTime = 0;
        InputSettings.showIntroduce = true;
        Start.Session s = new Start.Session("text");
        assertEquals(IntroduceActivity.class.getName(), shadowOf(s.ime).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getLong("check_user_info", 0) > 0);
        // Both the report and the fetch run in the background, so the test waits until the list is
        // cached and the report has been logged.
        waitFor(() -> UserAccount.cachedHotList != null && count("updateInfoEx2") == 1);
        // No toast yet: the cached list has not been applied.
        assertNull(ShadowToast.getTextOfLatestToast());

        s.im.startInput(s.edit.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("[1-9]\\d* hot phrases updated"));
        assertNull(UserAccount.cachedHotList);
        assertTrue(prefs().getInt("last_sync_hot_time", 0) > 0);
        // The 300 ms pause lets any late duplicate request reach the log before the counts prove
        // each request was made once.
        Thread.sleep(300);
        assertEquals(1, count("updateInfoEx2"));
        assertEquals(1, count("getRecentSimpleHotList"));
    }
}
