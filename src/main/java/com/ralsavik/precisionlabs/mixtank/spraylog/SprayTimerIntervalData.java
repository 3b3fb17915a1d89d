package com.ralsavik.precisionlabs.mixtank.spraylog;

import java.util.Date;

/**
 * One start/stop interval of the spray timer. The intervals live in memory only (SprayTimer's list,
 * kept across leaving the screen in MixTankApplication.intervals), newest first.
 */
public class SprayTimerIntervalData {

    public Date startTime;
    /**
     * Null while the interval is still running.
     */
    public Date stopTime;
    /**
     * Length of the interval in seconds.
     */
    public long duration;
}
