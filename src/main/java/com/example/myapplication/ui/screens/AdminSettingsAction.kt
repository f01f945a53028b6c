/*
 * Renders a 48 dp settings icon in a row and sorts presses on it by how long they last. A release
 * after at least 4000 ms sets the shared admin dialog flag, a release after 50 to 3999 ms
 * navigates to the "settings" route, and a shorter press does nothing. The composable remembers a
 * press start time and a triggered flag across recompositions and hands them, with the controller
 * and the dialog flag, to the gesture handler, which resets both when each press ends.
 */
package com.example.myapplication.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

@Composable
internal fun RowScope.AdminSettingsAction(
    navController: NavController,
    showAdminDialog: MutableState<Boolean>
) {
    val pressStartTime = remember { mutableStateOf(0L) }
    val adminTriggered = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(48.dp)
            .pointerInput(Unit) { adminLongPress(navController, pressStartTime, adminTriggered, showAdminDialog) },
        contentAlignment = Alignment.Center
    ) {
        Icon(Icons.Filled.Settings, contentDescription = "Nastavitve (dolg pritisk za Admin)", tint = MaterialTheme.colorScheme.primary)
    }
}

// A long press opens the admin dialog, a short tap opens the settings.
internal suspend fun PointerInputScope.adminLongPress(
    navController: NavController,
    pressStartTime: MutableState<Long>,
    adminTriggered: MutableState<Boolean>,
    showAdminDialog: MutableState<Boolean>
) {
    // onPress runs once per press; awaitRelease suspends until the finger lifts and throws if the
    // gesture is cancelled, so a cancelled press reaches neither branch.
    detectTapGestures(
        onPress = {
            adminTriggered.value = false
            pressStartTime.value = System.currentTimeMillis()
            try {
                awaitRelease()
                // For example, a press held 4200 ms opens the admin dialog, one held 300 ms opens
                // settings, and one held 30 ms is ignored.
                val pressDuration = System.currentTimeMillis() - pressStartTime.value
                if (pressDuration >= 4000) {
                    if (!adminTriggered.value) {
                        showAdminDialog.value = true
                    }
                } else if (pressDuration >= 50) {
                    navController.navigate("settings")
                }
            } finally {
                // The finally block runs on both release and cancellation, so the next press
                // always starts from cleared state.
                pressStartTime.value = 0L
                adminTriggered.value = false
            }
        }
    )
}
