/*
 * Stand-in for the SDK's utilities module (com.cyvaren.kmc.kut), which can't be had here: records
 * property changes with their old and new value.
 */
package com.cyvaren.kmc.kut.utilities.appstats;

import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsEventIDType;
import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsInstanceType;
import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsPropertyType;

public class PropChangeAppStatsClient extends AppStatsClient {

    public PropChangeAppStatsClient(String instanceId, AppStatsInstanceType instanceType, boolean logInstanceCreate) {
        super(instanceId, instanceType, logInstanceCreate);
    }

    public void logAppStats(AppStatsEventIDType eventId, AppStatsPropertyType property, String oldValue, String newValue) {
        record(eventId.name(), " property=" + property + " old=" + oldValue + " new=" + newValue);
    }
}
