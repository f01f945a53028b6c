/*
 * Writes a list of inventory entries as a fixed-width text file into the public Downloads folder,
 * then either reports the saved file or offers it through a share chooser. The export does its
 * work on the IO dispatcher and switches to Main for every toast and for the share step. The
 * Boolean it returns reports whether the file was written without an exception.
 */
package com.example.myapplication.utils

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.myapplication.data.Inventura
import com.example.myapplication.data.Vnos
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CsvExportUtil {

    /**
     * Callers must run this inside a coroutine. It returns false for an empty list or any
     * exception while writing, and true otherwise.
     */
    suspend fun exportInventuraToCsv(
        context: Context,
        inventura: Inventura,
        vnosi: List<Vnos>,
        sendEmail: Boolean = false
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // An empty list returns before any file is created.
            if (vnosi.isEmpty()) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Ni vnosov za izvoz!", Toast.LENGTH_SHORT).show()
                }
                return@withContext false
            }

            // Sortiraj po ID
            val sortiraniVnosi = vnosi.sortedBy { it.id }

            // Preveri neveljavne vnose
            val neveljavniVnosi = sortiraniVnosi.filter {
                // The same blank-code or non-positive-quantity test appears again in the write
                // loop and in the success toast, so this warning count matches the entries left
                // out.
                it.koda.isBlank() || it.kolicina <= 0
            }
            if (neveljavniVnosi.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        context,
                        "Opozorilo: ${neveljavniVnosi.size} vnosov ima neveljaven podatke",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Ustvari datoteko v DOWNLOADS folderju (TXT format)
            val downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )

            // The timestamp keeps each export from overwriting an earlier one. Slashes become
            // underscores, as spaces do, so the file stays in Downloads.
            val fileName = "Inventura_${inventura.naziv.replace(" ", "_").replace("/", "_")}_${System.currentTimeMillis()}.txt"
            val file = File(downloadsDir, fileName)

            // Vsaka vrstica se konča z \r\n
            FileWriter(file).use { writer ->
                sortiraniVnosi.forEach { vnos ->
                    if (vnos.koda.isBlank() || vnos.kolicina <= 0) {
                        // Skipped entries produce no line, so the file can have fewer lines than
                        // vnosi.
                        return@forEach
                    }


                    // KODA - preveri in poreži na 13 znakov
                    val koda = if (vnos.koda.length > 13) {
                        // For example, the 15-character code 123456789012345 is written as
                        // 3456789012345.
                        vnos.koda.takeLast(13)  // Vzemi ZADNJIH 13 znakov
                    } else {
                        vnos.koda
                    }

                    // KOLIČINA - preveri
                    val kolicina = if (vnos.kolicina > 999999) {
                        // The cap keeps the quantity within the six characters of the %6s field.
                        999999
                    } else {
                        vnos.kolicina
                    }

                    // Formatiraj v eni vrstici
                    val line = String.format("%-13s%6s", koda, kolicina.toString())

                    // Each line is the code left-aligned in 13 characters, followed by the
                    // quantity right-aligned in 6, which gives 19 characters before CRLF. For
                    // example, code ABC with quantity 5 becomes ABC, then 15 spaces, then 5.
                    // Padding only widens a field, so the two limits above are what hold the
                    // width.
                    writer.write("$line\r\n")

                }
            }

            // UI toast
            withContext(Dispatchers.Main) {
                // When sharing, the saved-file toast is replaced by the chooser.
                if (!sendEmail) {
                    val filtriraniVnosi = sortiraniVnosi.filter {
                        !it.koda.isBlank() && it.kolicina > 0
                    }
                    Toast.makeText(
                        context,
                        "✅ TXT shranjen\n📁 ${file.name}\n📊 Vnosov: ${filtriraniVnosi.size}",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    sendTxtByEmail(context, file, inventura.naziv)
                }
            }

            // This is also reached when every entry was skipped and the file is empty.
            true
        } catch (e: Exception) {
            // sendTxtByEmail catches its own exceptions, so a failed share still returns true.
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "❌ Napaka pri ustvarjanju TXT: ${e.message}", Toast.LENGTH_LONG).show()
            }
            false
        }
    }

    private fun sendTxtByEmail(
        context: Context,
        file: File,
        inventuraNaziv: String
    ) {
        try {
            // getUriForFile throws if no provider with this authority covers the file's path, and
            // that exception falls to the catch below.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Inventura: $inventuraNaziv (TXT)")
                putExtra(
                    Intent.EXTRA_TEXT,
                    "V prilogi pošiljam TXT datoteko inventure.\n\nInventura: $inventuraNaziv\nDatoteka: ${file.name}"
                )
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets the app picked in the chooser open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context.startActivity(Intent.createChooser(emailIntent, "Pošlji TXT"))

        } catch (e: Exception) {
            // The caller has already switched to Main, so the toast can be shown directly.
            Toast.makeText(context, "❌ Napaka pri pošiljanju: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
