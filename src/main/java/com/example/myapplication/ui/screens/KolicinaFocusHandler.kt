/*
 * Focus callback for the quantity field: when the field gains focus, it rewrites the shared
 * TextFieldValue with a selection over its whole text, so typing replaces the old number.
 */
package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Selects the whole quantity text when the field gains focus.
 */
class KolicinaFocusHandler(
    private val kolicinaState: MutableState<TextFieldValue>
) : (FocusState) -> Unit {
    private var kolicinaValue by kolicinaState

    override fun invoke(focusState: FocusState) {
        // Losing focus leaves the value untouched.
        if (focusState.isFocused) {
            kolicinaValue = kolicinaValue.copy(
                selection = TextRange(0, kolicinaValue.text.length)
            )
        }
    }
}
