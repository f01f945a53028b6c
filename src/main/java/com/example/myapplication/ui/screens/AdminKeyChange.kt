/*
 * Text-field change callback that writes each new value, untrimmed, straight into the shared
 * admin-key state.
 */
package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState

internal class AdminKeyChange(
    private val adminKeyState: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        setAdminKey(adminKeyState, it)
    }
}
