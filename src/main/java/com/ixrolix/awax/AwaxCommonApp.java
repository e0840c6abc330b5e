/*
 * Declares one accessor for a PacketsRepository; AwaxApp implements it.
 */
package com.ixrolix.awax;

public interface AwaxCommonApp {
    PacketsRepository getPacketsRepository();
}
