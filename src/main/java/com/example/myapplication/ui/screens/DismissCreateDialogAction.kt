package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState

private class DismissCreateDialogAction(
    private val nazivInventuraState: MutableState<String>,
    private val prikaziDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        setNazivInventura(nazivInventuraState, "")
        setPrikaziDialog(prikaziDialogState, false)
    }
}
