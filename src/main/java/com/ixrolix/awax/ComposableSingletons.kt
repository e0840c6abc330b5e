/*
 * Holds one composable lambda that inflates the drawer layout through view binding. It shows the
 * layout inside a full-width Box blurred by 10 dp, so the drawer appears as a blurred backdrop.
 */
package com.ixrolix.awax

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.ixrolix.awax.databinding.IncludeDrawerBinding

internal object ComposableSingletons {
    val blurredDrawer: @Composable () -> Unit = @Composable {
        Box(modifier = Modifier
            .blur(10.dp)
            .fillMaxWidth()) {
            AndroidViewBinding(IncludeDrawerBinding::inflate)
        }
    }

}
