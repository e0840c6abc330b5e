/*
 * Stores a traffic byte counter into SharedPreferences once an hour, keyed by the hour in
 * yyyy-MM-dd_HH form. The constructor starts a single-thread scheduler that fires just after each
 * hour boundary. Each run saves the counter's current value under the hour just ended, then moves
 * the key on to the new hour. If started was false at construction, the first run shuts the
 * scheduler down instead.
 */
package com.dalrano.vpn;

import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class TrafficLogger implements Runnable {

    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * Formats in the default time zone; the delay reads that zone's offset so that runs line up
     * with the hour changes in these keys.
     */
    public static final DateFormat TRAFFIC_LOGGER_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH", Locale.US);
    private final Boolean started;
    private final SharedPreferences prefs;
    private final AtomicLong trafficBytes;
    private final ScheduledExecutorService service;
    private String nextValueDate;

    public TrafficLogger(Boolean started, AtomicLong trafficBytes, SharedPreferences prefs) {
        this.started = started;

        this.prefs = prefs;
        this.trafficBytes = trafficBytes;
        // Targets one second after the next hour boundary of the zone the keys are written in.
        // At 10:59:30 there the delay is 30 s + 1 s.
        long now = System.currentTimeMillis();
        long delay = HOUR - (now + TRAFFIC_LOGGER_FORMAT.getTimeZone().getOffset(now)) % HOUR + 1000;

        // Key for the hour in progress, written by the next run.
        nextValueDate = TRAFFIC_LOGGER_FORMAT.format(new Date());
        service = Executors.newSingleThreadScheduledExecutor();
        service.scheduleAtFixedRate(this, delay, HOUR, TimeUnit.MILLISECONDS);
    }
    @Override
    public void run() {
            // started is a final Boolean fixed at construction, so every run takes the same
            // branch.
            if (started) {
                prefs
                        .edit()
                        .putLong(nextValueDate, trafficBytes.get())
                        .apply();
                nextValueDate = TRAFFIC_LOGGER_FORMAT.format(new Date());
            } else {
                service.shutdown();
            }
    }

    /**
     * No further hourly runs are started after this.
     */
    public void shutdown() {
        service.shutdown();
    }
}
