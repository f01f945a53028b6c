/*
 * Exports one inventory to PDF when invoked, but only for a registered app; otherwise it shows a
 * short toast and stops. On success it reads the stored company details once from DataStore inside
 * a coroutine. It then passes them, with the current entry list and the email flag, to the PDF
 * exporter.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.example.myapplication.data.Inventura
import com.example.myapplication.data.Vnos
import com.example.myapplication.utils.CompanyData
import com.example.myapplication.utils.PdfExportUtil
import com.example.myapplication.utils.dataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class ExportInventuraAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val isRegistered: State<Boolean>,
    private val inventura: Inventura,
    private val vnosi: State<List<Vnos>>,
    private val sendEmail: Boolean = false
) : Function0<Unit> {
    override operator fun invoke() {
        if (!isRegistered.value) {
            Toast.makeText(context, "Registrirajte aplikacijo za izvoz", Toast.LENGTH_SHORT).show()
        } else {
            scope.launch {
                // first() suspends until one preferences snapshot is available and does not keep
                // collecting later changes.
                val prefs = context.dataStore.data.first()
                // Any company field missing from preferences is passed as an empty string.
                val data = CompanyData(
                    prefs[SettingsKeys.COMPANY_NAME] ?: "",
                    prefs[SettingsKeys.COMPANY_ADDRESS] ?: "",
                    prefs[SettingsKeys.COMPANY_POST_CODE] ?: "",
                    prefs[SettingsKeys.COMPANY_CITY] ?: "",
                    prefs[SettingsKeys.COMPANY_TAX_NUMBER] ?: "",
                    prefs[SettingsKeys.COMPANY_PHONE] ?: "",
                    prefs[SettingsKeys.COMPANY_EMAIL] ?: ""
                )
                // The entry list is read when the coroutine runs, not when invoke was called.
                PdfExportUtil.exportInventuraToPdf(context, inventura, vnosi.value, data, sendEmail)
            }
        }
    }
}
