/*
 * Wraps one non-null value in an unmodifiable set through UnmodifiableSets.
 */
package com.dalrano.vpn.udp;

import java.util.Set;

public abstract class SingleElementSet {
    public static Set of(Object input) {
        return UnmodifiableSets.fromArray(new Object[]{input});
    }
}
