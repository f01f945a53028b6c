/*
 * Dismiss action for the admin-key dialog: it hides the dialog and empties the typed key, so the
 * next opening starts blank.
 */
package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissAdminDialogAction(
    private val showAdminDialogState: MutableState<Boolean>,
    private val adminKeyState: MutableState<String>
) : Function0<Unit> {

    override fun invoke() {
        setShowAdminDialog(showAdminDialogState, false)
        setAdminKey(adminKeyState, "")
    }
}
