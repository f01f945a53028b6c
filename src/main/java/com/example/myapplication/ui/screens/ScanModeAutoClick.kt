/*
 * Invoked as a plain function, this click handler sets the shared scan mode to AUTO and vibrates
 * with the scan-start pattern.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ScanModeAutoClick(
    private val context: Context,
    private val modeState: MutableState<ScanMode>
) : () -> Unit {
    override fun invoke() {
        modeState.value = ScanMode.AUTO
        context.vibrateDevice(VibrationPattern.SCAN_START)
    }
}
