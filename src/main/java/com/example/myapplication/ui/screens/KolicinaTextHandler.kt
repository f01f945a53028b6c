/*
 * Quantity-field change callback that stores the new value only when its text is empty or parses
 * as an Int, and puts the cursor after the last character.
 */
package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Accepts empty or integer quantity input and moves the cursor to the end.
 */
class KolicinaTextHandler(
    private val kolicinaState: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    private var kolicinaValue by kolicinaState

    override fun invoke(it: TextFieldValue) {
        // "" and "-5" pass, while "1a", "-" and numbers beyond Int range are dropped.
        if (it.text.isEmpty() || it.text.toIntOrNull() != null) {
            kolicinaValue = it.copy(selection = TextRange(it.text.length))
        }
    }
}
