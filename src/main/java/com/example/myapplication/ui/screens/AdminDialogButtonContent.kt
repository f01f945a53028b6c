/*
 * Renders the cancel button of the admin-key dialog: it closes the dialog and empties the typed
 * key, the same reset DismissAdminDialogAction performs.
 */
package com.example.myapplication.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AdminDialogButtonContent(
    private val showAdminDialogState: MutableState<Boolean>,
    private val adminKeyState: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        // remember keeps a single lambda across recompositions, and it captures the state objects
        // passed on first composition.
        TextButton(
            onClick = remember {
                {
                    setShowAdminDialog(showAdminDialogState, false)
                    setAdminKey(adminKeyState, "")
                }
            }
        ) {
            Text("Prekliči")
        }
    }
}
