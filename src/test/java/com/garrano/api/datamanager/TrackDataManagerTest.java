/*
 * Tests TrackDataManager's playback statistics in call order. The start event yields a log id, a
 * watching event is posted, and time played is sent only together with that log id. The log id
 * must arrive through playerLogIdReceived before sendTimeSpentInPlaying can refer to it.
 */
package com.garrano.api.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrano.api.data.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playback statistics: the start event's log id, watching events and time played. */
@RunWith(RobolectricTestRunner.class)
public class TrackDataManagerTest {

    private ApiTestSupport s;
    private final TrackDataManager track = TrackDataManager.getInstance();

    @Before
    public void setUp() throws Exception {
        s = new ApiTestSupport().start("en_us");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void startEventGivesTheLogIdThatTimePlayedRefersTo() {
        Token token = s.login("anna", "anna1234");
        track.sendPlaybackStartEvent(token, "MOV_QUIET_HARBOR", 1, s.delegate(TrackDataManager.TrackDataManagerCallback.class));
        int logId = (Integer) s.await("playerLogIdReceived")[0];
        // The first start event in the test yields log id 1.
        assertEquals(1, logId);

        track.sendWatchingEvent(token, "MOV_QUIET_HARBOR", 1);
        String watching = s.awaitRequest("/events/watching");
        // The event is sent as a POST whose text carries the pid and the token string.
        assertTrue(watching, watching.startsWith("POST ") && watching.contains("Pid=MOV_QUIET_HARBOR") && watching.contains("token=" + token.token));

        // Without a log id nothing is sent; with one, the time goes with it.
        track.sendTimeSpentInPlaying(token, 30, "MOV_QUIET_HARBOR", 1, TrackDataManager.PLAYER_LOG_ID_UNSET);
        track.sendTimeSpentInPlaying(token, 45, "MOV_QUIET_HARBOR", 1, logId);
        String playing = s.awaitRequest("/events/playing");
        assertTrue(playing, playing.contains("time=45") && playing.contains("logId=1"));
        // This is checked only after the later request has arrived, so the missing time=30 request
        // is not just one still in flight.
        assertNull(s.request("time=30"));
    }
}
