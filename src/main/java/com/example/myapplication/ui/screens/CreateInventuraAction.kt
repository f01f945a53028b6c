/*
 * Confirm action for the create-inventory dialog. When the typed name is non-blank, it stamps the
 * current time, asks the view model to create an Inventura, then clears the name and closes the
 * dialog.
 */
package com.example.myapplication.ui.screens

import androidx.compose.runtime.MutableState
import com.example.myapplication.data.Inventura
import com.example.myapplication.ui.InventuraViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class CreateInventuraAction(
    private val viewModel: InventuraViewModel,
    private val nazivInventuraState: MutableState<String>,
    private val prikaziDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {

        val naziv = readNazivInventura(nazivInventuraState)
        // A blank or whitespace-only name does nothing, so the dialog stays open with its text.
        if (naziv.isNotBlank()) {
            // The date is stored as text, day first with a 24-hour clock, in the device's default
            // locale.
            val currentDate = SimpleDateFormat(
                "dd.MM.yyyy HH:mm",
                Locale.getDefault()
            ).format(Date())

            viewModel.ustvariNovoInventuro(
                Inventura(
                    naziv = naziv,
                    datum = currentDate
                )
            )

            setNazivInventura(nazivInventuraState, "")
            setPrikaziDialog(prikaziDialogState, false)
        }
    }
}
