package com.ixrolix.awax.debug

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

/**
 * The small pieces DebugDialog and EditParamDialogContent are built from.
 */
@Composable
internal fun DebugViewTopBar(onClose: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = "Debug", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onClose) { CloseIcon() }
    }
}

/**
 * One Tab per title, for a TabRow; the tapped index goes to onSelect.
 */
@Composable
internal fun DebugViewTabs(tabs: List<String>, onSelect: (Int) -> Unit) {
    val selected = remember { mutableStateOf(0) }
    tabs.forEachIndexed { index, title ->
        Tab(selected = selected.value == index,
            onClick = {
                selected.value = index
                onSelect(index)
            },
            text = { Text(title) })
    }
}

@Composable
internal fun CloseIcon() {
    Icon(Icons.Filled.Close, contentDescription = "Close")
}

@Composable
internal fun EditParamLabel(value: String) {
    Text(text = value)
}

/**
 * Opens the preset choices when there are any; otherwise empties the field for typing.
 */
@Composable
internal fun EditParamTrailingIcon(options: List<String>?, focusRequester: FocusRequester,
                                   expanded: MutableState<Boolean>, text: MutableState<String>) {
    if (options != null) {
        IconButton(onClick = { expanded.value = !expanded.value }) {
            Icon(Icons.Filled.ArrowDropDown, contentDescription = "Choose")
        }
    } else {
        IconButton(onClick = {
            text.value = ""
            focusRequester.requestFocus()
        }) {
            Icon(Icons.Filled.Clear, contentDescription = "Empty")
        }
    }
}

@Composable
internal fun EditParamDropdownItems(options: List<String>, text: MutableState<String>, expanded: MutableState<Boolean>) {
    options.forEach {
        DropdownMenuItem(text = { Text(it) }, onClick = {
            text.value = it
            expanded.value = false
        })
    }
}

@Composable
internal fun ConfirmLabel() {
    Text("Confirm")
}

@Composable
internal fun ClearLabel() {
    Text("Clear")
}
