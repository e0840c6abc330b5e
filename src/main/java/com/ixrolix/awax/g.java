/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.ixrolix.awax;

public abstract class g {
}
