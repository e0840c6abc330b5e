/*
 * Takes the application object and keeps nothing from it; it only declares a Singleton-scoped type
 * with an injectable constructor.
 */
package com.ixrolix.awax.dagger;

import com.ixrolix.awax.AwaxApp;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TestItem {
    @Inject
    public TestItem(AwaxApp app) {

    }
}
