/*
 * Draws top-bar actions from shared Compose state: a torch toggle and a switch between camera and
 * keyboard input. Both need camera permission. The torch button also needs camera mode and a flash
 * unit, so switching to keyboard mode hides it.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import androidx.camera.core.Camera
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Actions slot for VnosScreen's TopAppBar: torch toggle and camera/keyboard input toggle.
 */
@Composable
internal fun RowScope.VnosScreenTopAppBarActions(
    hasCameraPermissionState: MutableState<Boolean>,
    isCameraModeState: MutableState<Boolean>,
    cameraState: MutableState<Camera?>,
    context: Context,
    torchEnabledState: MutableState<Boolean>
) {
    if (hasCameraPermissionState.value && isCameraModeState.value) {
        val camera = cameraState.value
        // A null camera or missing camera info yields false, so no torch button shows until a
        // camera is set.
        val hasFlash = camera?.cameraInfo?.hasFlashUnit() == true
        // The torch button is only offered when the active camera has a flash unit
        if (hasFlash) {
            // The state flips before enableTorch is called, so the icon changes even if the camera
            // is null by click time.
            IconButton(
                onClick = {
                    val enabled = !torchEnabledState.value
                    torchEnabledState.value = enabled
                    cameraState.value?.cameraControl?.enableTorch(enabled)
                }
            ) {
                Icon(
                    imageVector = if (torchEnabledState.value) Icons.Filled.FlashOn else Icons.Filled.FlashOff,
                    contentDescription = null
                )
            }
        }
    }
    if (hasCameraPermissionState.value) {
        // One remembered lambda serves every recomposition. It reads the state when clicked, so it
        // never toggles from a stale value.
        val toggleInputMode = remember { { isCameraModeState.value = !isCameraModeState.value } }
        IconButton(onClick = toggleInputMode) {
            // The icon shows the other input mode, the one a click switches to.
            Icon(
                imageVector = if (isCameraModeState.value) Icons.Filled.Keyboard else Icons.Filled.CameraAlt,
                contentDescription = "Preklopi na\u010din vnosa"
            )
        }
    }
}
