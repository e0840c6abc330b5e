/*
 * Holds a single final boolean, filterFilesUpdated, fixed when constructed.
 */
package com.ixrolix.awax;

public class EventFiltersUpdated {

    public final boolean filterFilesUpdated;

    public EventFiltersUpdated(boolean filterFilesUpdated) {
        this.filterFilesUpdated = filterFilesUpdated;
    }
}
