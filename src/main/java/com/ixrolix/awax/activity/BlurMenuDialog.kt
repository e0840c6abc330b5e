/*
 * Shows the drawer layout in a dialog launched from an activity. showComposeUIDialog puts a
 * ComposeView inside a platform dialog, whose content opens a Compose Dialog that inflates the
 * drawer binding; dismissing that inner dialog dismisses the outer one.
 */
package com.ixrolix.awax.activity

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.compose.ui.window.Dialog
import com.ixrolix.awax.databinding.IncludeDrawerBinding

@Composable
fun DrawerDialogContent(onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        AndroidViewBinding(IncludeDrawerBinding::inflate)
    }
}

fun showComposeUIDialog(activity: AppCompatActivity) {
    // ComponentDialog supplies the lifecycle owner the ComposeView needs to compose.
    val dialog = androidx.activity.ComponentDialog(activity)
    val view = ComposeView(activity).apply {
        setContent {
            MaterialTheme {
                DrawerDialogContent(onDismiss = { dialog.dismiss() })
            }
        }
    }
    activity.apply {
        dialog.setContentView(
            FrameLayout(activity).apply {
                addView(view)
            }
        )
        dialog.show()
    }
}
