/*
 * Renders a card for editing one parameter, identified by key, with a close button, a text field,
 * and confirm and clear buttons. Typing writes into the caller-supplied text state. Nothing is
 * reported until a button is pressed: confirm passes the current text to onValueChanged and clear
 * passes null. When AppConfig.options has an entry for key, a dropdown anchored to the field
 * offers those choices, sharing one expanded flag with the trailing icon.
 */
package com.ixrolix.awax.debug

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.ixrolix.awax.AppConfig

/**
 * The caller supplies text rather than this class remembering it, so the caller holds the typed
 * string and sets its starting value. value only feeds the field's label.
 */
internal class EditParamDialogContent(private val onClose: () -> Unit,
                                      private val key: String,
                                      private val onValueChanged: (String?) -> Unit,
                                      private val focusRequester: FocusRequester,
                                      private val text: MutableState<String>,
                                      private val value: String) {

    @Composable
    operator fun invoke() {

        Card(modifier = Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(16.dp)) {

            Row(modifier = Modifier.padding(start = 16.dp), horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = "Customize parameter: ", style = MaterialTheme.typography.titleMedium)
                // The weighted spacer takes the free width, pushing the close button to the row's
                // right edge.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onClose) { CloseIcon() }
            }
            Column(modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End) {

                // Predefined choices for this key, if any; they are offered in a dropdown
                val options = AppConfig.options[key]
                // The flag starts false and is passed to the trailing icon and the dropdown items,
                // so either can open or close the menu.
                val expanded = remember { mutableStateOf(false) }

                Text(key)
                // Wrapping the field in a Box anchors the DropdownMenu to the field's position.
                Box(modifier = Modifier.padding(8.dp), contentAlignment = Alignment.TopStart) {
                    // Each keystroke replaces text.value directly.
                    OutlinedTextField(value = text.value, onValueChange = { text.value = it },
                        modifier = Modifier.focusRequester(focusRequester),
                        label = { EditParamLabel(value) },
                        trailingIcon = { EditParamTrailingIcon(options, focusRequester, expanded, text) })
                    // A key with no entry in AppConfig.options gets no menu.
                    if (options != null) {
                        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                            EditParamDropdownItems(options, text, expanded)
                        }
                    }
                }

                Spacer(Modifier.height(8.dp))
                // Confirm sends text.value as it stands when clicked, so an empty field sends an
                // empty string, not null.
                Button(onClick = { onValueChanged(text.value) }) { ConfirmLabel() }

                // Passing null clears the customized value
                Spacer(Modifier.height(8.dp))
                Button(onClick = { onValueChanged(null) }) { ClearLabel() }
            }
        }
    }
}
