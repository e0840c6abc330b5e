/*
 * Shows a bottom-sheet debug panel, drawn with Compose, with two tabs: a live list of captured
 * packets and an editor for AppConfig parameters. onCreateView takes the PacketsRepository from
 * the application object and hosts DebugView in a ComposeView. DebugView keeps the selected tab in
 * remembered state and shows either Packets or ParamsList. In ParamsList, tapping an entry stores
 * its key, which opens EditParamDialog; saving writes a custom value and clears the key, which
 * closes the dialog. Both lists collect flows as state, so they recompose when those flows emit.
 */
package com.ixrolix.awax.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixrolix.awax.AppConfig
import com.ixrolix.awax.AwaxCommonApp
import com.ixrolix.awax.PacketsRepository

class DebugDialog : BottomSheetDialogFragment() {
    @Composable
    fun DebugView(packetsRepository: PacketsRepository, onClose: () -> Unit = {}) {
        // Holds the selected tab across recompositions; 0 and 1 follow the order of the tabs list
        // below.
        val tabIndex = remember { mutableStateOf(0) }
        val tabs = listOf("Packets", "Settings")

        Scaffold(
            topBar = {
                DebugViewTopBar(onClose)
            },
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .background(
                        color = Color.White
                    )
                    .scrollable(
                        orientation = Orientation.Vertical,
                        // Scrollable state: describes how to consume
                        // scrolling delta and update offset
                        state = rememberScrollableState { delta ->
                            delta
                        }
                    )
                    .fillMaxWidth()
                    .padding(innerPadding),
                horizontalAlignment = Alignment.Start

            ) {
                // The tab callback writes the chosen index into tabIndex, which both highlights
                // the tab and switches the content below.
                TabRow(
                    selectedTabIndex = tabIndex.value,
                    tabs = {
                        DebugViewTabs(
                            tabs = tabs,
                        ) {
                            tabIndex.value = it
                        }
                    },
                )
                // Any index other than 0 or 1 would show nothing under the tab row.
                when (tabIndex.value) {
                    0 -> Packets(packetsRepository)

                    1 -> ParamsList()
                }
            }
        }
        // This spacer sits after the Scaffold, not inside its column, so it adds no gap between
        // the tabs and the content.
        Spacer(modifier = Modifier.height(12.dp))
    }

    @Composable
    private fun ParamsList() {
        // Key of the parameter being edited; the isNotEmpty check below treats the empty initial
        // value as no dialog open.
        val key = remember { mutableStateOf("") }

        val appConfig = AppConfig
        val params by appConfig.paramsFlow.collectAsState()
        // The dialog stays composed only while a key is set; both closing and saving reset the
        // key, which removes it.
        if (key.value.isNotEmpty()) {
            EditParamDialog(
                key = key.value,
                value = appConfig.getValue(key.value),
                onClose = { key.value = "" }
            ) { value ->
                appConfig.setCustomValue(key.value, value)
                // Cleared after the custom value is written so the dialog closes only once the new
                // value is stored.
                key.value = ""
            }
        }

        Text(text = "App Config", style = MaterialTheme.typography.headlineSmall)
        Spacer(modifier = Modifier.height(8.dp))
        // Each entry is a key with its effective value, which is shown in bold on the right.
        params.forEach {
            Column(
                horizontalAlignment = Alignment.End,
                modifier = Modifier
                    .clickable {
                        key.value = it.key
                    }
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = it.key + ": ",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = it.value,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Each source line is bold when it equals the effective value. For example, with
                // effective "5", custom "5" and default "5", both the custom and default lines are
                // bold.
                Text(
                    text = "custom: " + appConfig.getCustomValue(it.key),
                    fontWeight = if (it.value == appConfig.getCustomValue(it.key)) FontWeight.Bold else FontWeight.Normal
                )
                Text(
                    text = "remote: " + appConfig.getRemoteValue(it.key),
                    fontWeight = if (it.value == appConfig.getRemoteValue(it.key)) FontWeight.Bold else FontWeight.Normal
                )
                Text(
                    text = "default: " + appConfig.getDefaultValue(it.key),
                    fontWeight = if (it.value == appConfig.getDefaultValue(it.key)) FontWeight.Bold else FontWeight.Normal
                )
                HorizontalDivider(
                    thickness = 1.dp
                )
            }
            Spacer(modifier = Modifier.height(4.dp))

        }
    }

    @Composable
    fun EditParamDialog(
        key: String,
        value: String,
        onClose: () -> Unit,
        onValueChanged: (String?) -> Unit
    ) {
        // Seeded from AppConfig.getValue(key) rather than the value parameter, and kept while the
        // dialog stays composed.
        val enteredValue = remember { mutableStateOf(AppConfig.getValue(key)) }
        val focusRequester = remember { FocusRequester() }

        Dialog(
            onDismissRequest = onClose,
        ) {
            // The trailing () invokes whatever EditParamDialogContent returns, inside the dialog's
            // content.
            EditParamDialogContent(
                key = key,
                value = value,
                onClose = onClose,
                onValueChanged = onValueChanged,
                text = enteredValue,
                focusRequester = focusRequester,
            )()
        }
    }

    @Composable
    fun Packets(packetsRepository: PacketsRepository) {
        val packets by packetsRepository.packetsFlow.collectAsState()
        // Clears every stored packet; the button has an empty content slot, so it shows no label.
        Button(
            onClick = {
                packetsRepository.clear()
            }) {
        }
        Column(
            modifier = Modifier
                .background(
                    color = Color.White
                )
                // The scroll state keeps the offset, so a drag moves the list.
                .verticalScroll(rememberScrollState())
                .fillMaxWidth(),
            horizontalAlignment = Alignment.Start
        ) {
            // One tab-separated line per packet: id, status and domain, in the order the flow
            // holds them.
            packets.forEach {
                Text(text = "${it.id}\t${it.status}\t${it.domain}")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The application must be an AwaxCommonApp, or this cast throws when the view is created.
        val packetsRepository = (requireContext().applicationContext as AwaxCommonApp).packetsRepository
        return ComposeView(requireContext()).apply {
            setContent {
                // The close action passed down dismisses this bottom sheet.
                DebugView(packetsRepository, onClose = { dismiss() })
            }
        }
    }

}
