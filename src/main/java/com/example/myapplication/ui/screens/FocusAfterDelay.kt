/*
 * Suspends 200 ms, then requests focus on the code field, but skips both when camera mode is on at
 * the time of the call.
 */
package com.example.myapplication.ui.screens

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.delay

/**
 * Outside camera mode, focuses the code field after a short delay.
 */
suspend fun focusAfterDelay(
    kodaFocusRequester: FocusRequester,
    isCameraModeState: MutableState<Boolean>
) {
    val isCameraMode by isCameraModeState
    if (isCameraMode) return

    delay(200)
    // A failed focus request is logged, not rethrown.
    try {
        kodaFocusRequester.requestFocus()
    } catch (e: Exception) {
        Log.e("VnosScreen", "Focus error", e)
    }
}
