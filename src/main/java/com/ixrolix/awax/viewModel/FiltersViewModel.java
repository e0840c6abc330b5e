/*
 * Empty ViewModel with only a no-argument constructor and no state.
 */
package com.ixrolix.awax.viewModel;

import androidx.lifecycle.ViewModel;

public class FiltersViewModel extends ViewModel {

    public FiltersViewModel() {
    }
}
