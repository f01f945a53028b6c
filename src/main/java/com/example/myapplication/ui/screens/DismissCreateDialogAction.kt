/*
 * Dismiss action for the create-inventory dialog: it clears the typed name and hides the dialog
 * without creating anything.
 */
package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissCreateDialogAction(
    private val nazivInventuraState: MutableState<String>,
    private val prikaziDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        setNazivInventura(nazivInventuraState, "")
        setPrikaziDialog(prikaziDialogState, false)
    }
}
