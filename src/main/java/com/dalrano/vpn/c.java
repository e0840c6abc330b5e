/*
 * Declares an abstract class in this package with no members.
 */
package com.dalrano.vpn;

public abstract class c {
}
