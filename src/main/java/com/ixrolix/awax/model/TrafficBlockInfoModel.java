/*
 * Bundles the four block counters so one object can carry them, all set together by the
 * constructor in the order requests, traffic, sites, viruses. The fields stay public and mutable,
 * so holders can update them in place.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

/**
 * The block counters shown on the main screen. trafficSaveCount is in kilobytes.
 */
@Keep
public class TrafficBlockInfoModel {

    public long requestsBlockCount;
    public long trafficSaveCount;
    public long sitesBlockCount;
    public long virusBlockCount;

    public TrafficBlockInfoModel(long requestsBlockCount, long trafficSaveCount, long sitesBlockCount, long virusBlockCount) {
        this.requestsBlockCount = requestsBlockCount;
        this.trafficSaveCount = trafficSaveCount;
        this.sitesBlockCount = sitesBlockCount;
        this.virusBlockCount = virusBlockCount;
    }

}
