/*
 * Code-field change callback that stores the input in the shared state when it has at most 13
 * characters.
 */
package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/**
 * Accepts code input of at most 13 characters.
 */
class KodaInputHandler(
    private val kodaState: MutableState<String>
) : (String) -> Unit {
    private var kodaValue by kodaState

    override fun invoke(it: String) {
        // A longer paste is dropped whole, not truncated.
        if (it.length <= 13) kodaValue = it
    }
}
