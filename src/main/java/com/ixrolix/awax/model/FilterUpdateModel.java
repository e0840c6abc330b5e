/*
 * Holds a list of filters, which stays null until a caller or parser assigns it.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FilterUpdateModel {

    public List<FilterModel> filters;
}
