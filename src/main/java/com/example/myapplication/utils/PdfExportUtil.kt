/*
 * Draws an inventory count and its entries onto A4 PDF pages and saves the result as a timestamped
 * file in the public Downloads folder. The export runs on the IO dispatcher: it draws a company
 * header, the count's name and date, a four-column table of entries that spills onto new pages,
 * and a quantity total. It then writes and closes the document and switches to the main thread,
 * either to show the saved path or to hand the file to sendPdfByEmail. Any exception during
 * drawing or writing is caught, reported in a toast, and turned into a false result.
 */
package com.example.myapplication.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.myapplication.data.Inventura
import com.example.myapplication.data.Vnos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

object PdfExportUtil {

    /**
     * Exports inventura to PDF
     * @param sendEmail if true, opens email app with PDF attached
     */
    suspend fun exportInventuraToPdf(
        context: Context,
        inventura: Inventura,
        vnosi: List<Vnos>,
        companyData: CompanyData,
        sendEmail: Boolean = false
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            val pdfDocument = PdfDocument()
            // The page is 595 by 842 points. The same pageInfo is passed to every startPage call,
            // so each page is created with page number 1.
            val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create() // A4 size
            var page = pdfDocument.startPage(pageInfo)
            var canvas = page.canvas
            // yPosition is the text baseline for the next line, and each drawn line moves it down.
            // Lines that are skipped use up no space.
            var yPosition = 50f

            // Paints
            val titlePaint = Paint().apply {
                color = Color.BLACK
                textSize = 20f
                isFakeBoldText = true
            }

            val headerPaint = Paint().apply {
                color = Color.BLACK
                textSize = 14f
                isFakeBoldText = true
            }

            val bodyPaint = Paint().apply {
                color = Color.BLACK
                textSize = 12f
            }

            val linePaint = Paint().apply {
                color = Color.GRAY
                strokeWidth = 1f
            }

            // Company header
            if (companyData.companyName.isNotBlank()) {
                canvas.drawText(companyData.companyName, 50f, yPosition, titlePaint)
                yPosition += 25
            }

            if (companyData.address.isNotBlank()) {
                canvas.drawText(companyData.address, 50f, yPosition, bodyPaint)
                yPosition += 20
            }

            // The post code appears only together with the city. A blank city hides a non-blank
            // post code as well.
            if (companyData.city.isNotBlank()) {
                canvas.drawText("${companyData.postCode} ${companyData.city}", 50f, yPosition, bodyPaint)
                yPosition += 20
            }

            if (companyData.taxNumber.isNotBlank()) {
                canvas.drawText("Davčna št.: ${companyData.taxNumber}", 50f, yPosition, bodyPaint)
                yPosition += 20
            }

            if (companyData.phone.isNotBlank()) {
                canvas.drawText("Tel: ${companyData.phone}", 50f, yPosition, bodyPaint)
                yPosition += 20
            }

            if (companyData.email.isNotBlank()) {
                canvas.drawText("Email: ${companyData.email}", 50f, yPosition, bodyPaint)
                yPosition += 20
            }

            // Line separator
            canvas.drawLine(50f, yPosition, 545f, yPosition, linePaint)
            yPosition += 30

            // Inventura info
            canvas.drawText("INVENTURA: ${inventura.naziv}", 50f, yPosition, headerPaint)
            yPosition += 25

            canvas.drawText("Datum: ${inventura.datum}", 50f, yPosition, bodyPaint)
            yPosition += 30

            // Line separator
            canvas.drawLine(50f, yPosition, 545f, yPosition, linePaint)
            yPosition += 25

            // Table header
            canvas.drawText("ID", 50f, yPosition, headerPaint)
            canvas.drawText("Koda", 100f, yPosition, headerPaint)
            canvas.drawText("Vrsta", 350f, yPosition, headerPaint)
            canvas.drawText("Količina", 450f, yPosition, headerPaint)
            yPosition += 20

            // Line separator
            canvas.drawLine(50f, yPosition, 545f, yPosition, linePaint)
            yPosition += 20

            // Table data
            var totalQuantity = 0
            // Each row checks for a page break before it is drawn, so the header is repeated only
            // when at least one more row follows.
            vnosi.forEach { vnos ->
                // Check if we need a new page
                if (yPosition > 780) {
                    pdfDocument.finishPage(page)
                    page = pdfDocument.startPage(pageInfo)
                    canvas = page.canvas
                    yPosition = 50f

                    // Repeat header
                    canvas.drawText("ID", 50f, yPosition, headerPaint)
                    canvas.drawText("Koda", 100f, yPosition, headerPaint)
                    canvas.drawText("Vrsta", 350f, yPosition, headerPaint)
                    canvas.drawText("Količina", 450f, yPosition, headerPaint)
                    yPosition += 20
                    canvas.drawLine(50f, yPosition, 545f, yPosition, linePaint)
                    yPosition += 20
                }

                canvas.drawText("#${vnos.id}", 50f, yPosition, bodyPaint)
                // Codes longer than 30 characters are cut to 30: the first 27 characters plus
                // "...". For example, a 35-character code prints as 27 characters followed by the
                // three dots.
                canvas.drawText(
                    if (vnos.koda.length > 30) vnos.koda.substring(0, 27) + "..." else vnos.koda,
                    100f,
                    yPosition,
                    bodyPaint
                )
                canvas.drawText(vnos.vrstaKode, 350f, yPosition, bodyPaint)
                canvas.drawText(vnos.kolicina.toString(), 450f, yPosition, bodyPaint)

                // The total adds up every entry's quantity across all pages.
                totalQuantity += vnos.kolicina
                yPosition += 18
            }

            // Line separator
            yPosition += 10
            canvas.drawLine(50f, yPosition, 545f, yPosition, linePaint)
            yPosition += 25

            // Summary
            canvas.drawText("SKUPAJ: ${totalQuantity} kosov", 50f, yPosition, headerPaint)

            // The last page must be finished before writeTo, because the document writes only
            // finished pages.
            pdfDocument.finishPage(page)

            // Save PDF to Downloads
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // The millisecond timestamp keeps repeated exports of the same inventura from
            // overwriting each other. Spaces and slashes become underscores, so the file stays in
            // Downloads.
            val fileName = "Inventura_${inventura.naziv.replace(" ", "_").replace("/", "_")}_${System.currentTimeMillis()}.pdf"
            val file = File(downloadsDir, fileName)

            try {
                FileOutputStream(file).use { outputStream ->
                    pdfDocument.writeTo(outputStream)
                }
            } finally {
                // Also when the file can't be written, so the document's native memory is freed.
                pdfDocument.close()
            }

            // Switch to Main thread for UI operations
            withContext(Dispatchers.Main) {
                if (sendEmail) {
                    // Open email app with PDF attached
                    sendPdfByEmail(context, file, inventura.naziv)
                } else {
                    // Just show toast
                    Toast.makeText(
                        context,
                        "PDF shranjen: ${file.absolutePath}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            true
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context,
                    "Napaka pri ustvarjanju PDF: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
            false
        }
    }

    /**
     * Shares the saved PDF through a FileProvider content URI. The authority is the package name
     * plus ".fileprovider", and getUriForFile throws if no matching provider is declared. The file
     * lies outside the app's own storage, so the provider's configured paths must also cover the
     * Downloads folder.
     */
    private fun sendPdfByEmail(context: Context, file: File, inventuraNaziv: String) {
        try {
            val uri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_SUBJECT, "Inventura: $inventuraNaziv")
                putExtra(Intent.EXTRA_TEXT, "V prilogi pošiljam PDF inventure: $inventuraNaziv")
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this read grant, the receiving app could not open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Wrapping the intent in a chooser lets the user pick which app sends it.
            context.startActivity(Intent.createChooser(emailIntent, "Pošlji PDF"))
        } catch (e: Exception) {
            // Failures here are only shown in a toast and are not reported back to the caller. The
            // export therefore still returns true after the file has been saved.
            Toast.makeText(
                context,
                "Napaka pri pošiljanju: ${e.message}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
