/*
 * Declares no fields, so an instance carries no data; @Keep keeps the class through code
 * shrinking.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class IgnoredAppsResponse {
}
