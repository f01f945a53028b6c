/*
 * Shows the value of getTodayKey under a label, beside a copy icon, in a tappable row. Tapping the
 * row puts that value on the system clipboard and writes it into a MutableState that the caller
 * owns.
 */
package com.example.myapplication.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The caller keeps a reference to copiedKey, so it sees each value this row copies.
 */
class AdminPanelKeyCardContent(
    private val context: Context,
    private val copiedKey: MutableState<String>
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Copy today's key to the clipboard and remember it as copied
                    val key = getTodayKey()
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The string "key" is the clip's label, not its content.
                    clipboard.setPrimaryClip(ClipData.newPlainText("key", key))
                    // Any composable that reads copiedKey recomposes after this write.
                    copiedKey.value = key
                }
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "Današnji ključ:",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
                // getTodayKey is called here during composition and again in the click handler, so
                // the copied text is what it returns at the time of the tap.
                Text(
                    text = getTodayKey(),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // The whole row takes the taps, not the icon itself, and accessibility services read
            // "Kopiraj".
            Icon(Icons.Default.ContentCopy, "Kopiraj", tint = MaterialTheme.colorScheme.primary)
        }
    }
}
