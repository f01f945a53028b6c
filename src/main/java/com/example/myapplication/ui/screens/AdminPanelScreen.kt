/*
 * Shows a fixed list of seven weekday keys and a highlighted key for the current day, and copies
 * whichever one is tapped to the system clipboard. Each tap calls copyToClipboard and then sets
 * copiedKey, which both shows a snackbar and starts a two-second timer that clears it. getTodayKey
 * holds the same seven strings separately from the list, so a key changed in one place must also
 * be changed in the other.
 */
package com.example.myapplication.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.Calendar
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminPanelScreen() {
    val context = LocalContext.current
    // Null means no snackbar; any other value is the text the snackbar shows.
    var copiedKey by remember { mutableStateOf<String?>(null) }

    // Skriti snackbar nakon 2s
    LaunchedEffect(copiedKey) {
        if (copiedKey != null) {
            delay(2000)
            copiedKey = null
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("SisocPlay OTP Admin") })
        },
        snackbarHost = {
            if (copiedKey != null) {
                Snackbar(modifier = Modifier.padding(16.dp)) {
                    Text("Kopirano: $copiedKey")
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "Dnevni ključi:",
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The lambda copies the key passed in as it, but the snackbar text comes from the
            // literal on the next line, so the two strings must be kept in step.
            CopyableKeyItem("PONEDELJEK", "MON-K7X3-P9M2") {
                copyToClipboard(context, it)
                copiedKey = "MON-K7X3-P9M2"
            }

            CopyableKeyItem("TOREK", "TUE-R4W8-N5Q1") {
                copyToClipboard(context, it)
                copiedKey = "TUE-R4W8-N5Q1"
            }

            CopyableKeyItem("SREDA", "WED-T9Y6-L3H7") {
                copyToClipboard(context, it)
                copiedKey = "WED-T9Y6-L3H7"
            }

            CopyableKeyItem("ČETRTEK", "THU-V2F8-K4P6") {
                copyToClipboard(context, it)
                copiedKey = "THU-V2F8-K4P6"
            }

            CopyableKeyItem("PETEK", "FRI-M1W9-Q5N3") {
                copyToClipboard(context, it)
                copiedKey = "FRI-M1W9-Q5N3"
            }

            CopyableKeyItem("SOBOTA", "SAT-Y7R4-X2T8") {
                copyToClipboard(context, it)
                copiedKey = "SAT-Y7R4-X2T8"
            }

            CopyableKeyItem("NEDELJA", "SUN-H5Q3-V1K9") {
                copyToClipboard(context, it)
                copiedKey = "SUN-H5Q3-V1K9"
            }

            Spacer(modifier = Modifier.height(16.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Današnji ključ:", style = MaterialTheme.typography.titleSmall)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // getTodayKey is read during composition, so the shown key changes only
                        // when this screen recomposes, not at midnight on its own.
                        Text(
                            text = getTodayKey(),
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.weight(1f)
                        )
                        Icon(
                            imageVector = Icons.Default.ContentCopy,
                            contentDescription = "Kopiraj",
                            modifier = Modifier
                                .clickable {
                                    // The key is looked up again when tapped, so the copied key
                                    // follows the day of the tap even if the text above was
                                    // composed on an earlier day.
                                    copyToClipboard(context, getTodayKey())
                                    copiedKey = getTodayKey()
                                }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one day label with its key; the whole card is the click target and passes its own key to
 * onCopy.
 */
@Composable
private fun CopyableKeyItem(day: String, key: String, onCopy: (String) -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCopy(key) },
        shape = RoundedCornerShape(8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = day, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(text = key, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
            }
            // The icon has no click handler of its own, so taps on it reach the card's clickable.
            Icon(
                imageVector = Icons.Default.ContentCopy,
                contentDescription = "Kopiraj $day",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

private fun copyToClipboard(context: Context, text: String) {
    // Setting the primary clip replaces whatever the clipboard held; the label names the clip and
    // is not part of the copied text.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("Dnevni ključ", text)
    clipboard.setPrimaryClip(clip)
}

internal fun getTodayKey(): String {
    // DAY_OF_WEEK uses the device's default time zone and runs from SUNDAY, 1, to SATURDAY, 7. On
    // a Wednesday, for example, it yields 4, and the WEDNESDAY branch returns the WED- key.
    val dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
    return when (dayOfWeek) {
        Calendar.SUNDAY -> "SUN-H5Q3-V1K9"
        Calendar.MONDAY -> "MON-K7X3-P9M2"
        Calendar.TUESDAY -> "TUE-R4W8-N5Q1"
        Calendar.WEDNESDAY -> "WED-T9Y6-L3H7"
        Calendar.THURSDAY -> "THU-V2F8-K4P6"
        Calendar.FRIDAY -> "FRI-M1W9-Q5N3"
        Calendar.SATURDAY -> "SAT-Y7R4-X2T8"
        else -> "UNKNOWN"
    }
}
