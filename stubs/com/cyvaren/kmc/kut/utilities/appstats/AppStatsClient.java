/*
 * Stand-in for the SDK's utilities module (com.cyvaren.kmc.kut), which can't be had here: the base
 * of the usage-statistics clients. The clients get no Context, so each record goes as one line to
 * android.util.Log under the tag AppStats.
 */
package com.cyvaren.kmc.kut.utilities.appstats;

import android.util.Log;

import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsInstanceType;

import java.util.UUID;

public class AppStatsClient {

    public static final String TAG = "AppStats";

    private final String _instanceId;
    private final AppStatsInstanceType _instanceType;
    private String _sessionId;

    public static String genInstanceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * @param logInstanceCreate true for the client that owns the instance: it records the
     *                          instance's creation here and its dismiss later
     */
    public AppStatsClient(String instanceId, AppStatsInstanceType instanceType, boolean logInstanceCreate) {
        _instanceId = instanceId;
        _instanceType = instanceType;
        if (logInstanceCreate) {
            record("INSTANCE_CREATE", "");
        }
    }

    public String getInstanceId() {
        return _instanceId;
    }

    public void appStatsSessionCreate() {
        appStatsSessionCreate(null);
    }

    /**
     * @param linkedInstanceId the instance this session belongs with, or null
     */
    public void appStatsSessionCreate(String linkedInstanceId) {
        _sessionId = UUID.randomUUID().toString();
        record("SESSION_CREATE", linkedInstanceId == null ? "" : " linked=" + linkedInstanceId);
    }

    public void appStatsSessionDismiss() {
        record("SESSION_DISMISS", "");
        _sessionId = null;
    }

    public void logAppStatsInstanceDismiss() {
        record("INSTANCE_DISMISS", "");
    }

    /**
     * Writes one record: who wrote it, in which session, the event and its details.
     */
    protected void record(String event, String details) {
        Log.i(TAG, "instance=" + _instanceId + " type=" + _instanceType + " session=" + _sessionId
                + " event=" + event + details);
    }
}
