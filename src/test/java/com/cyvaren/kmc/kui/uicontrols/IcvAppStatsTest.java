/*
 * Checks that IcvAppStats, built on a bus, turns posted events into usage records logged under
 * AppStatsClient.TAG and keeps only one session open at a time. Each test posts events in a fixed
 * order and reads Robolectric's captured log back, so every expected count depends on the earlier
 * posts in the same test. records picks out one event's records, and only insists there is exactly
 * one.
 */
package com.cyvaren.kmc.kui.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cyvaren.kmc.kui.uicontrols.data.PageDetectMode;
import com.cyvaren.kmc.kut.utilities.appstats.AppStatsClient;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IcvAppStatsTest {

    private Bus bus;

    @Before
    public void setUp() {
        // ANY turns off Otto's thread check, so posts from the test thread are delivered
        // synchronously before post returns.
        bus = new Bus(ThreadEnforcer.ANY);
        // No reference is kept: the recorder is expected to act only through the bus, and it shows
        // only in the log.
        new IcvAppStats(bus);
    }

    /** The records written so far whose event is the one named. */
    private static List<String> records(String event) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppStatsClient.TAG)) {
            // Details after the name start with a space or are absent, so the name must be
            // followed by a space or end the message; this way a longer name that begins with it
            // won't match.
            if (item.msg.contains(" event=" + event + " ") || item.msg.endsWith(" event=" + event)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private static String only(String event) {
        List<String> found = records(event);
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }

    @Test
    public void sessionSettingsAndCapturesAreRecorded() {
        bus.post(new BusEvents.SessionCreateEvent());
        // Two SESSION_CREATE records per create are expected; the second test sees four after two
        // creates.
        assertEquals(2, records("SESSION_CREATE").size());

        bus.post(new BusEvents.PitchThresholdChangedEvent(10));
        bus.post(new BusEvents.RollThresholdChangedEvent(12));
        bus.post(new BusEvents.RollThresholdChangedEvent(15));
        bus.post(new BusEvents.StabilityDelayChangedEvent(80));
        bus.post(new BusEvents.ContinuousModeChangedEvent(true));
        bus.post(new BusEvents.PageDetectModeChangedEvent(PageDetectMode.ON));
        // A threshold never set reads old=-1 and the modes start at OFF; after that the last value
        // becomes the old one, so roll 12 then 15 gives old=12 new=15.
        List<String> changes = records("APP_STATS_PROPERTY_CHANGE_EVENT");
        assertEquals(6, changes.size());
        assertTrue(changes.get(0).endsWith("property=PROP_TYPE_LEVEL_PITCH_THRESHOLD old=-1 new=10"));
        assertTrue(changes.get(1).endsWith("property=PROP_TYPE_LEVEL_ROLL_THRESHOLD old=-1 new=12"));
        assertTrue(changes.get(2).endsWith("property=PROP_TYPE_LEVEL_ROLL_THRESHOLD old=12 new=15"));
        assertTrue(changes.get(3).endsWith("property=PROP_TYPE_STABILITY_THRESHOLD old=-1 new=80"));
        assertTrue(changes.get(4).endsWith("property=PROP_CONTINUOUS_CAPTURE_MODE old=OFF new=ON"));
        assertTrue(changes.get(5).endsWith("property=PROP_PAGE_DETECT_MODE old=OFF new=ON"));

        // The two request forms are expected to give one FORCE_CAPTURE and one EXP_CAPTURE record
        // between them.
        bus.post(new BusEvents.ForceCaptureRequestedEvent());
        bus.post(new BusEvents.ForceCaptureRequestedEvent(true));
        BusEvents.ImageCapturedBusEvent captured =
                new BusEvents.ImageCapturedBusEvent(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1);
        bus.post(captured);
        bus.post(new BusEvents.PageDetectionBusEvent(null, null));
        assertTrue(only("APP_STATS_IMG_FORCE_CAPTURE_EVENT").endsWith("value=1"));
        assertTrue(only("APP_STATS_IMG_EXP_CAPTURE_EVENT").endsWith("value=1"));
        assertTrue(only("APP_STATS_IMG_CAPTURE_EVENT").endsWith("value=1 image=" + captured.image.getImageID()));
        assertTrue(only("APP_STATS_IMG_CAPTURE_PAGEDETECT").endsWith("value=1"));

        bus.post(new BusEvents.SessionDismissEvent());
        only("SESSION_DISMISS");

        bus.post(new BusEvents.DetachedFromWindowEvent());
        only("INSTANCE_DISMISS");
        // Comparing the total under the tag catches a record of any event posted after the
        // dismiss.
        int written = ShadowLog.getLogsForTag(AppStatsClient.TAG).size();
        bus.post(new BusEvents.SessionCreateEvent());
        bus.post(new BusEvents.ForceCaptureRequestedEvent());
        assertEquals(written, ShadowLog.getLogsForTag(AppStatsClient.TAG).size());
    }

    @Test
    public void sessionsOpenAndCloseOneAtATime() {
        BusRecorder.assertRefused(bus, new BusEvents.SessionDismissEvent(), ErrorInfo.KMC_GN_SESSION_DISMISS_ERROR);
        bus.post(new BusEvents.SessionCreateEvent());
        // The count just after this shows that the refused create wrote nothing.
        BusRecorder.assertRefused(bus, new BusEvents.SessionCreateEvent(), ErrorInfo.KMC_GN_SESSION_CREATE_ERROR);
        assertEquals(2, records("SESSION_CREATE").size());

        bus.post(new BusEvents.SessionDismissEvent());
        BusRecorder.assertRefused(bus, new BusEvents.SessionDismissEvent(), ErrorInfo.KMC_GN_SESSION_DISMISS_ERROR);
        bus.post(new BusEvents.SessionCreateEvent());
        assertEquals(4, records("SESSION_CREATE").size());
    }

    @Test
    public void levelStabilityAndFocusAreRecordedOnlyWhenTheyChange() {
        // From a starting state of false only two changes occur, so each event gets two records,
        // value=1 then value=0; the first false and the repeated true write nothing.
        for (boolean state : new boolean[] {false, true, true, false}) {
            bus.post(new BusEvents.LevelChangedEvent(state, 0, 0, 0, 0));
            bus.post(new BusEvents.StabilityChangedEvent(state, state ? 100 : 0));
            bus.post(new BusEvents.FocusChangedEvent(state));
        }
        for (String event : new String[] {"APP_STATS_IMG_CAPTURE_LEVELNESS", "APP_STATS_IMG_CAPTURE_STABILITY",
                "APP_STATS_IMG_CAPTURE_FOCUS"}) {
            List<String> found = records(event);
            assertEquals(event, 2, found.size());
            assertTrue(found.get(0).endsWith("value=1"));
            assertTrue(found.get(1).endsWith("value=0"));
        }
    }
}
