// Stand-in for AndroidViewBinding from androidx.compose.ui:ui-viewbinding (not served by the
// registry at any version), built on Compose's AndroidView. Only what the app calls.
package androidx.compose.ui.viewinterop

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.viewbinding.ViewBinding

/**
 * Shows the root of a view binding made by factory, for example `IncludeDrawerBinding::inflate`.
 * The binding is made once; update runs on it after every recomposition.
 */
@Composable
fun <T : ViewBinding> AndroidViewBinding(
    factory: (inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) -> T,
    modifier: Modifier = Modifier,
    update: T.() -> Unit = {}
) {
    // Holds the binding made by the AndroidView factory, so update can reach it
    val bindingHolder = remember { arrayOfNulls<ViewBinding>(1) }
    AndroidView(
        factory = { context ->
            // The parent only supplies layout params; AndroidView adds the root itself
            val binding = factory(LayoutInflater.from(context), FrameLayout(context), false)
            bindingHolder[0] = binding
            binding.root
        },
        modifier = modifier,
        update = {
            @Suppress("UNCHECKED_CAST")
            (bindingHolder[0] as T).update()
        }
    )
}
