/*
 * Text-field change callback that stores each typed value, unchanged, in the shared inventory-name
 * state.
 */
package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState

internal class NazivInventuraChange(
    private val nazivInventuraState: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        setNazivInventura(nazivInventuraState, it)
    }
}
