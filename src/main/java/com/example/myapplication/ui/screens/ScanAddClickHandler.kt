/*
 * Click handler that adds the current code with the entered quantity when the quantity is a
 * positive Int. The add runs in a coroutine. On success it clears the code, sets the quantity to a
 * selected "1", turns scanning back on and hides the keyboard. On failure it sets an error message
 * and vibrates.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.example.myapplication.ui.InventuraViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adds the scanned code with the entered quantity, then resets the input and re-enables scanning.
 */
class ScanAddClickHandler(
    private val context: Context,
    private val scope: CoroutineScope,
    private val kolicinaState: MutableState<TextFieldValue>,
    private val showErrorState: MutableState<String?>,
    private val viewModel: InventuraViewModel,
    private val inventuraId: Int,
    private val keyboardController: SoftwareKeyboardController?,
    private val kodaState: MutableState<String>,
    private val allowScanningState: MutableState<Boolean>
) : () -> Unit {
    private var kodaValue by kodaState
    private var kolicinaValue by kolicinaState
    private var showErrorValue by showErrorState
    private var allowScanningValue by allowScanningState

    override fun invoke() {
        // This is the same positivity test as for manual entry, and the code itself is not checked
        // here.
        if (kolicinaValue.text.toIntOrNull()?.let { it > 0 } == true) {
            scope.launch {
                try {
                    viewModel.dodajVnos(inventuraId, kodaValue, kolicinaValue.text)
                    context.vibrateDevice(VibrationPattern.SUCCESS)

                    kodaValue = ""
                    // Selecting the whole "1" lets the next typed digit replace it.
                    kolicinaValue = TextFieldValue("1", selection = TextRange(0, 1))
                    // Re-enable scanning after add
                    allowScanningValue = true

                    // With a null controller, no keyboard is hidden.
                    keyboardController?.hide()
                } catch (e: Exception) {
                    Log.e("VnosScreen", "M2 add error", e)
                    // On failure, scanning stays in whatever state it had and the code is kept.
                    showErrorValue = "Napaka pri dodajanju: ${e.message}"
                    context.vibrateDevice(VibrationPattern.ERROR)
                }
            }
        } else {
            showErrorValue = "Količina mora biti pozitivno število"
            context.vibrateDevice(VibrationPattern.ERROR)
        }
    }
}
