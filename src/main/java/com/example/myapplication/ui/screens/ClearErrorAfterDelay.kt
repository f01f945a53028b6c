package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Clears the error message after three seconds.
 */
internal suspend fun clearErrorAfterDelay(showErrorMessage: MutableState<String?>) {
    // If cancelled during these 3000 ms, the message is never cleared.
    delay(3000)
    showErrorMessage.value = null
}
