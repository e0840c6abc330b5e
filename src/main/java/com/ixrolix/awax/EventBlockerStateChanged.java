/*
 * Declares an empty class whose instances carry no fields or data.
 */
package com.ixrolix.awax;

public class EventBlockerStateChanged {
}
