/*
 * Click handler for manual entry that checks the shared code and quantity states and reports
 * problems through the error or invalid-barcode state with an error vibration. Otherwise it
 * launches a coroutine that adds the entry through the view model. After a successful add it
 * clears the code, resets the quantity to 1 and returns focus to the code field, and a failed add
 * sets an error message instead.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.example.myapplication.ui.InventuraViewModel

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Validates and adds a manually entered code, then refocuses the code field.
 */
class ManualAddClickHandler(
    private val context: Context,
    private val scope: CoroutineScope,
    private val kodaState: MutableState<String>,
    private val showErrorState: MutableState<String?>,
    private val kolicinaState: MutableState<TextFieldValue>,
    private val invalidBarcodeState: MutableState<InvalidBarcodeData?>,
    private val viewModel: InventuraViewModel,
    private val inventuraId: Int,
    private val kodaFocusRequester: FocusRequester
) : () -> Unit {
    /**
     * These delegated properties read and write the caller's MutableState objects, so every
     * assignment here updates the screen's state.
     */
    private var kodaValue by kodaState
    private var showErrorValue by showErrorState
    private var kolicinaValue by kolicinaState
    private var invalidBarcodeValue by invalidBarcodeState

    override fun invoke() {
        if (kodaValue.isBlank()) {
            showErrorValue = "Koda ne sme biti prazna"
            context.vibrateDevice(VibrationPattern.ERROR)
            return
        }

        // Only a positive Int passes: "3" does, while "0", "-2", "" and "x" fall to the else
        // branch.
        if (kolicinaValue.text.toIntOrNull()?.let { it > 0 } == true) {
            // Validate 13-character codes as EAN-13
            if (kodaValue.length == 13 && !validateEAN13(kodaValue)) {
                context.vibrateDevice(VibrationPattern.ERROR)
                // The rejected code goes to the invalid-barcode state together with the quantity
                // text, and nothing is added.
                invalidBarcodeValue = InvalidBarcodeData(
                    code = kodaValue,
                    detectedFormat = "EAN-13 (ročni vnos)",
                    quantity = kolicinaValue.text
                )
                return
            }
            // Block codes longer than 13 characters
            if (kodaValue.length > 13) {
                context.vibrateDevice(VibrationPattern.ERROR)
                invalidBarcodeValue = InvalidBarcodeData(
                    code = kodaValue,
                    detectedFormat = "Predolga koda (${kodaValue.length} znakov, max 13)",
                    quantity = kolicinaValue.text
                )
                return
            }

            scope.launch {
                try {
                    // Code and quantity are read from state when the coroutine runs, so they must
                    // be reset only after this call.
                    viewModel.dodajVnos(inventuraId, kodaValue, kolicinaValue.text)
                    context.vibrateDevice(VibrationPattern.SUCCESS)

                    kodaValue = ""
                    kolicinaValue = TextFieldValue("1")
                    delay(50)
                    kodaFocusRequester.requestFocus()
                } catch (e: CancellationException) {
                    // Leaving the screen during the delay cancels the scope; that is no add error.
                    throw e
                } catch (e: Exception) {
                    Log.e("VnosScreen", "Manual add error", e)
                    // The exception message is shown to the user, and the fields keep their values
                    // for another try.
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
