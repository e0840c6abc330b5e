/*
 * Builds an unmodifiable set from an array, throwing NullPointerException on a null element and
 * IllegalArgumentException on a duplicate.
 */
package com.dalrano.vpn.udp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class UnmodifiableSets {

    public static Set fromArray(Object[] input) {

        Set s = new HashSet(input.length);

        for (Object v : input) {
            Objects.requireNonNull(v);
            if (!s.add(v))
                throw new IllegalArgumentException("duplicate element: " + v);
        }

        return Collections.unmodifiableSet(s);
    }

}
