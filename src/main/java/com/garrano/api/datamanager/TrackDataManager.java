/*
 * Reports playback events to the API base URL: a playback start, repeated watching events, and
 * time spent playing. Each is a POST of form parameters carrying the token, pid, OS code and
 * network type. The start event's response yields a player log id that the caller passes back into
 * sendTimeSpentInPlaying, which sends nothing while the id is still PLAYER_LOG_ID_UNSET. One
 * shared instance comes from getInstance, and failures are only logged, never passed to callers.
 */
package com.garrano.api.datamanager;

import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrano.api.data.PlayerStatistic;
import com.garrano.api.data.Token;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.GsonRequest;

import java.util.HashMap;

public class TrackDataManager extends AbstractDataManager {

    //OS name Android stored as 1
    private static final String OS_ANDROID = "1";
    /**
     * Callers hold this value until playerLogIdReceived delivers an id; time reports are skipped
     * while it is set.
     */
    public static final int PLAYER_LOG_ID_UNSET = -1;

    /**
     * Delivers the log id parsed from the playback start response; it is not called on an error or
     * on a null body.
     */
    public interface TrackDataManagerCallback {
        void playerLogIdReceived(int playerLogId);
    }

    private String TAG = TrackDataManager.class.getSimpleName();
    private static TrackDataManager sInstance;

    private TrackDataManager() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TrackDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrackDataManager();
        }
        return sInstance;
    }


    public void sendPlaybackStartEvent(final Token token, final String pid, int networkType, final TrackDataManagerCallback callback) {
        String url = WebCMSDataManager.getInstance().getAPIBaseUrl() + "events/playbackstart";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token.token);
        params.put("Pid", pid);
        params.put("os", OS_ANDROID);
        params.put("netType", String.valueOf(networkType));

        GsonRequest<PlayerStatistic> sendEventReq = new GsonRequest<PlayerStatistic>(
                Method.POST, url, PlayerStatistic.class, params, "Content", new Response.Listener<PlayerStatistic>() {
            @Override
            public void onResponse(PlayerStatistic response) {
                if (response != null) {
                    callback.playerLogIdReceived(response.logId);
                }
                Log.d(TAG, "send playback start event successful");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    // The error body bytes are decoded with the platform default charset, for
                    // logging only.
                    String content = new String(error.networkResponse.data);
                    Log.e(TAG, "send playback start event error " + content);
                } else {
                    Log.e(TAG, "send playback start event error");
                }
            }
        });

        sendEventReq.setCacheMinutes(-1);

        addToRequestQueue(sendEventReq, String.valueOf(APIConstant.REQUEST_TAG.PLAYBACK_START));
    }

    public void sendWatchingEvent(final Token token, final String pid, int networkType) {
        final String url = WebCMSDataManager.getInstance().getAPIBaseUrl() + "events/watching";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token.token);
        params.put("Pid", pid);
        params.put("os", OS_ANDROID);
        params.put("netType", String.valueOf(networkType));

        GsonRequest<String> sendEventReq = new GsonRequest<String>(
                Method.POST, url, String.class, params, "StatusMessage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "send watch event successful");

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    String content = new String(error.networkResponse.data);
                    Log.d(TAG, "send watch event error " + content);
                }
            }
        });

        sendEventReq.setCacheMinutes(-1);
        addToRequestQueue(sendEventReq, String.valueOf(APIConstant.REQUEST_TAG.WATCHING));
    }

    public void sendTimeSpentInPlaying(final Token token, long time, final String pid, int networkType, int playerLogId) {
        final String url = WebCMSDataManager.getInstance().getAPIBaseUrl() + "events/playing";
        // Without a log id from the start event, the time is dropped, not sent.
        if(playerLogId != PLAYER_LOG_ID_UNSET) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token.token);
            params.put("time", time+"");
            params.put("Pid", pid);
            params.put("os", OS_ANDROID);
            params.put("netType", String.valueOf(networkType));
            // The logId ties this time report to the playback start event that returned it.
            params.put("logId", String.valueOf(playerLogId));

            GsonRequest<String> sendEventReq = new GsonRequest<String>(
                    Method.POST, url, String.class, params, "StatusMessage", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d(TAG, "send play stat successful");
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null) {
                        String content = new String(error.networkResponse.data);
                        Log.d(TAG, "send play stat error " + content);
                    }
                }
            });

            sendEventReq.setCacheMinutes(-1);
            addToRequestQueue(sendEventReq, String.valueOf(APIConstant.REQUEST_TAG.PLAY_STATISTIC));
        }
    }
}
