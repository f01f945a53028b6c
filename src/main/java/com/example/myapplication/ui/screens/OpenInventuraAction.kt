/*
 * Decides whether the new inventory dialog may open. An unregistered app is limited to a single
 * inventory.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.myapplication.data.Inventura
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenInventuraAction(
    private val scope: CoroutineScope,
    private val isRegistered: State<Boolean>,
    private val vseInventure: State<List<Inventura>>,
    private val context: Context,
    private val prikaziDialog: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        // The toast appears only when the app is unregistered and at least one inventory exists,
        // so an unregistered app with zero inventories still opens the dialog.
        if (!isRegistered.value && vseInventure.value.isNotEmpty()) {
            scope.launch {
                Toast.makeText(context, "Registrirajte aplikacijo za neomejeno število inventur", Toast.LENGTH_LONG).show()
            }
        } else {
            prikaziDialog.value = true
        }
    }
}
