/*
 * Processes the barcodes found in one camera frame and turns them into an inventory action, an
 * invalid-code report or a pending value for manual entry. The synchronous part drops values under
 * 4 characters, rejects frames with several codes, and in AUTO mode skips repeats of the last
 * accepted code. It then marks processing as started and launches a coroutine, which applies the
 * short-code rule and then the rules of the current ScanMode. Results are reported only by writing
 * the MutableState holders passed in, and the coroutine's finally block always clears
 * overlayActive and isProcessing.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import android.util.Log
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.example.myapplication.ui.InventuraViewModel
import com.google.mlkit.vision.barcode.common.Barcode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Lambda capturing everything the barcode-analyzer callback touches. Uses [operator] [invoke] so
 * an instance is a drop-in for a `(List<Barcode>) -> Unit` lambda argument, and resets the
 * overlay/processing state on every path of the scan coroutine.
 */
internal class BarcodeScanHandler(
    private val context: Context,
    private val scope: CoroutineScope,
    private val imageProxy: ImageProxy,
    private val now: Long,
    private val showErrorMessage: MutableState<String?>,
    private val mode: MutableState<ScanMode>,
    private val lastValidCode: MutableState<String>,
    private val lastScannedTime: MutableState<Long>,
    private val isProcessing: MutableState<Boolean>,
    private val lastScanTime: MutableState<Long>,
    private val viewModel: InventuraViewModel,
    private val inventuraId: Int,
    private val pendingShortCode: MutableState<String?>,
    private val invalidBarcodeData: MutableState<InvalidBarcodeData?>,
    private val overlayActive: MutableState<Boolean>,
    private val allowScanning: MutableState<Boolean>,
    private val waitingForScan: MutableState<Boolean>,
    private val kolicinaValue: MutableState<TextFieldValue>,
    private val koda: MutableState<String>,
    private val overlayDurationMs: MutableState<Long>
) : (List<Barcode>) -> Unit {
    /**
     * Runs once per analyzed frame, and each instance carries that frame's imageProxy and
     * timestamp now; a frame containing only "123" is emptied by the filter and returns at the
     * blank check.
     */
    override operator fun invoke(barcodes: List<Barcode>) {
            // Filtriraj kode krajše od 4 znakov
            val allBarcodes = barcodes.filter { (it.rawValue?.length ?: 0) >= 4 }

            // Blokiraj več kod naenkrat
            if (allBarcodes.size > 1) {
                // Example: reads "3830001234567" and "40063813" give the message "Zaznanih 2 kod
                // naenkrat: 3830001234567, 40063813".
                val codesList = allBarcodes.mapNotNull { it.rawValue }.joinToString(", ")
                showErrorMessage.value = "⚠️ Zaznanih ${allBarcodes.size} kod naenkrat: $codesList"
                context.vibrateDevice(VibrationPattern.ERROR)
                // The message clears after 5 s in a separate coroutine, so this frame returns at
                // once.
                scope.launch {
                    delay(5000)
                    showErrorMessage.value = ""
                }
                imageProxy.close()
                return
            }

            // Izberi najdaljšo kodo
            val bestCode = allBarcodes.maxByOrNull { it.rawValue?.length ?: 0 }
            // After the multi-code check, allBarcodes holds at most one element, so this picks
            // that code, or null for an empty frame.
            val rawValue = bestCode?.rawValue
            if (rawValue == null || rawValue.isBlank()) return

            // Če koda enaka zadnji
            if (mode.value == ScanMode.AUTO && lastValidCode.value.isNotEmpty() && now - lastScannedTime.value < 3000) {
                // Example: the last accepted code was "3830001234567" at 1000 ms, and now is 2500
                // ms; the gap of 1500 is under 3000, so reading the same code again is dropped.
                if (rawValue == lastValidCode.value) {
                    imageProxy.close()
                    return
                }
                // A shorter read contained in the last code, such as "38300012345", is treated as
                // a partial read of it and dropped within the same window.
                if (rawValue.length < lastValidCode.value.length && lastValidCode.value.contains(rawValue)) {
                    imageProxy.close()
                    return
                }
            }

            // Nastavi stanje procesiranja
            isProcessing.value = true
            // lastScanTime is set for every attempt that gets this far, while lastScannedTime
            // changes only when a code is accepted.
            lastScanTime.value = now

            scope.launch {
                try {
                    // Codes of 10 to 12 characters are settled here in every mode and never reach
                    // the mode branches, so the AUTO check for "length != 13" only lets through
                    // codes of 4 to 9 characters.
                    val codeLength = rawValue.length

                    // Provjera kratkih kodi (10-12 znakova)
                    if (codeLength in 10..12) {
                        // A short code needs two consecutive matching reads; the second is
                        // reported through invalidBarcodeData as a short code and is not saved
                        // with dodajVnos.
                        if (pendingShortCode.value == rawValue) {
                            context.vibrateDevice(VibrationPattern.SUCCESS)
                            invalidBarcodeData.value = InvalidBarcodeData(
                                code = rawValue,
                                detectedFormat = "Kratka koda (${codeLength} mest)",
                                quantity = "1"
                            )
                            pendingShortCode.value = null
                            overlayActive.value = false
                            isProcessing.value = false
                            // The early return still runs the finally block below, which clears
                            // the same two flags again.
                            return@launch
                        } else {
                            // The first read only arms the check and gives SCAN_START feedback.
                            pendingShortCode.value = rawValue
                            context.vibrateDevice(VibrationPattern.SCAN_START)
                            isProcessing.value = false
                            return@launch
                        }
                    } else {
                        // Empty frames and suppressed repeats return before the coroutine is
                        // launched, so only a code of another length clears a pending short code.
                        pendingShortCode.value = null
                    }

                    // Scan feedback before processing the outcome.
                    context.vibrateDevice(VibrationPattern.SUCCESS)
                    context.playSound()
                    // Error branches clear the overlay at once, while accepted codes keep it up
                    // until the delay at the end finishes.
                    overlayActive.value = true

                    // General flow for all modes (3 gates)
                    when (mode.value) {
                        // AUTO saves each accepted code with quantity 1 and leaves allowScanning
                        // and waitingForScan unchanged, so scanning continues on its own.
                        ScanMode.AUTO -> {
                            // GATE 1: Length check
                            if (rawValue.length > 13) {
                                context.vibrateDevice(VibrationPattern.ERROR)
                                invalidBarcodeData.value = InvalidBarcodeData(
                                    code = rawValue,
                                    detectedFormat = "Predolga koda (${rawValue.length} znakov, max 13)",
                                    quantity = "1"
                                )
                                overlayActive.value = false
                                isProcessing.value = false
                            } else if (rawValue.length != 13 || validateEAN13(rawValue)) {
                                // GATE 2: EAN-13 validation (an invalid code is reported below)
                                lastValidCode.value = rawValue
                                // Only codes under 13 chars, or 13-char codes passing the EAN-13
                                // check, get here.
                                lastScannedTime.value = now

                                // GATE 3: Database save
                                viewModel.dodajVnos(inventuraId = inventuraId, koda = rawValue, kolicinaText = "1")
                            } else {
                                // As in M1, a failed EAN-13 check is reported as an invalid entry.
                                context.vibrateDevice(VibrationPattern.ERROR)
                                invalidBarcodeData.value = InvalidBarcodeData(code = rawValue, detectedFormat = "EAN-13", quantity = "1")
                                overlayActive.value = false
                                isProcessing.value = false
                            }
                        }

                        // M1 uses the same gates as AUTO, but every outcome also clears
                        // allowScanning and waitingForScan, so each scan request accepts one code.
                        ScanMode.M1 -> {
                            // GATE 1: Length check
                            if (rawValue.length > 13) {
                                context.vibrateDevice(VibrationPattern.ERROR)
                                invalidBarcodeData.value = InvalidBarcodeData(
                                    code = rawValue,
                                    detectedFormat = "Predolga koda (${rawValue.length} znakov, max 13)",
                                    quantity = "1"
                                )
                                overlayActive.value = false
                                isProcessing.value = false
                                allowScanning.value = false
                                waitingForScan.value = false
                            } else if (rawValue.length == 13 && !validateEAN13(rawValue)) {
                                // GATE 2: EAN-13 validation
                                context.vibrateDevice(VibrationPattern.ERROR)
                                // M1 reports a failed EAN-13 check as an invalid entry.
                                invalidBarcodeData.value = InvalidBarcodeData(code = rawValue, detectedFormat = "EAN-13", quantity = "1")
                                overlayActive.value = false
                                isProcessing.value = false
                                allowScanning.value = false
                                waitingForScan.value = false
                            } else {
                                lastValidCode.value = rawValue
                                lastScannedTime.value = now

                                // GATE 3: Database save
                                viewModel.dodajVnos(inventuraId = inventuraId, koda = rawValue, kolicinaText = "1")

                                waitingForScan.value = false
                                allowScanning.value = false
                            }
                        }

                        // M2 runs no EAN-13 check and saves nothing; an over-long code is reported
                        // with the quantity currently typed in kolicinaValue.
                        ScanMode.M2 -> {
                            // GATE 1: Length check
                            if (rawValue.length > 13) {
                                context.vibrateDevice(VibrationPattern.ERROR)
                                invalidBarcodeData.value = InvalidBarcodeData(
                                    code = rawValue,
                                    detectedFormat = "Predolga koda (${rawValue.length} znakov, max 13)",
                                    quantity = kolicinaValue.value.text
                                )
                                overlayActive.value = false
                                isProcessing.value = false
                                waitingForScan.value = false
                                allowScanning.value = false
                            } else {
                                // The accepted code is placed in koda for the entry form instead
                                // of being passed to dodajVnos.
                                koda.value = rawValue

                                lastValidCode.value = rawValue
                                lastScannedTime.value = now
                                waitingForScan.value = false
                                allowScanning.value = false
                            }
                        }
                    }

                    // Keep the overlay up for the configured duration.
                    delay(overlayDurationMs.value)

                } catch (e: CancellationException) {
                    // Leaving the screen cancels the scope; that is no scan error.
                    throw e
                } catch (e: Exception) {
                    // Any failure, including one thrown by dodajVnos, is logged and shown to the
                    // user instead of ending the coroutine.
                    Log.e("VnosScreen", "scan process error", e)
                    showErrorMessage.value = "Napaka: ${e.message}"
                    context.vibrateDevice(VibrationPattern.ERROR)
                } finally {
                    // Runs on success, on failure, on cancellation and after each return@launch,
                    // so no path leaves the overlay or the processing flag set.
                    overlayActive.value = false
                    isProcessing.value = false
                }
            }
    }
}
