/*
 * Renders the confirm button of the admin-key dialog. The button is enabled only while the typed
 * key is non-blank, and a click compares the trimmed key with LicenseManager.MASTER_KEY. On a
 * match it closes the dialog, empties the key and navigates to the "admin_panel" route. Otherwise
 * it shows a short toast and leaves both dialog and key as they are. The two MutableState objects
 * come from the caller and are shared with the other admin-dialog classes.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.myapplication.utils.LicenseManager

internal class AdminButtonContent(
    private val navController: NavController,
    private val context: Context,
    private val adminKeyState: MutableState<String>,
    private val showAdminDialogState: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                if (readAdminKey(adminKeyState).trim() == LicenseManager.MASTER_KEY) {
                    // The dialog is closed and the key emptied before navigate is called, so both
                    // states are already reset whatever the next screen does.
                    setShowAdminDialog(showAdminDialogState, false)
                    setAdminKey(adminKeyState, "")
                    navController.navigate("admin_panel")
                } else {
                    Toast.makeText(
                        context,
                        "Napačen master ključ",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            enabled = readAdminKey(adminKeyState).isNotBlank()
        ) {
            Icon(Icons.Default.Settings, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(4.dp))
            Text("Odpri")
        }
    }
}
