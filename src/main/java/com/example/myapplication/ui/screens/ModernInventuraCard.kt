/*
 * Draws one inventura as a card with a button per action. Most buttons call the passed callbacks
 * directly; rename and delete first open dialogs owned by the card, and only their confirm buttons
 * call onPreimenuj or onClickIzbrisi. isRegistered only changes button labels here, and every
 * button stays enabled either way. The banner below is a separate card with no state.
 */
package com.example.myapplication.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.myapplication.data.Inventura

/**
 * Kartica inventure: naziv, datum, število vnosov in skupna količina ter gumb za vsako akcijo.
 * Preimenovanje in brisanje gresta prek dialoga.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ModernInventuraCard(
    inventura: Inventura,
    steviloVnosov: Int,
    skupnoSteviloArtiklov: Int,
    isRegistered: Boolean,
    delay: Int,
    onClickOdpri: () -> Unit,
    onClickUredi: () -> Unit,
    onClickIzvoziTxt: () -> Unit,
    onClickIzbrisi: () -> Unit,
    onClickIzvozi: () -> Unit,
    onClickPosljiPdf: () -> Unit,
    onPreimenuj: (Int, String) -> Unit,
    onClickPosljiTxt: (Inventura) -> Unit
) {
    // null hides the rename dialog; a string both shows it and holds the edited name, so Preimenuj
    // seeds it with the current naziv.
    var novoIme by remember { mutableStateOf<String?>(null) }
    var potrdiIzbris by remember { mutableStateOf(false) }
    // Empty for registered users, so the PDF labels read plain; otherwise they end in (Pro).
    val pro = if (isRegistered) "" else " (Pro)"

    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(inventura.naziv, style = MaterialTheme.typography.titleMedium)
            Text(inventura.datum, style = MaterialTheme.typography.bodySmall)
            Text("Vnosov: $steviloVnosov   Skupaj: $skupnoSteviloArtiklov kos")
            // FlowRow wraps the eight buttons onto further lines when they do not fit the card
            // width.
            FlowRow {
                TextButton(onClick = onClickOdpri) { Text("Vnos") }
                TextButton(onClick = onClickUredi) { Text("Pregled") }
                TextButton(onClick = { novoIme = inventura.naziv }) { Text("Preimenuj") }
                TextButton(onClick = { potrdiIzbris = true }) { Text("Izbriši") }
                TextButton(onClick = onClickIzvozi) { Text("PDF$pro") }
                TextButton(onClick = onClickPosljiPdf) { Text("Pošlji PDF$pro") }
                TextButton(onClick = onClickIzvoziTxt) { Text("TXT") }
                // Unlike the other callbacks, which are already bound to this inventura, this one
                // takes it as an argument.
                TextButton(onClick = { onClickPosljiTxt(inventura) }) { Text("Pošlji TXT") }
            }
        }
    }

    // ime is this composition's snapshot of novoIme; typing writes novoIme and recomposes the
    // dialog with the new text. Shrani is disabled for a blank name and clears novoIme after
    // calling onPreimenuj, which closes the dialog.
    novoIme?.let { ime ->
        AlertDialog(
            onDismissRequest = { novoIme = null },
            title = { Text("Preimenuj inventuro") },
            text = { OutlinedTextField(value = ime, onValueChange = { novoIme = it }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = { onPreimenuj(inventura.id, ime); novoIme = null }, enabled = ime.isNotBlank()) {
                    Text("Shrani")
                }
            },
            dismissButton = { TextButton(onClick = { novoIme = null }) { Text("Prekliči") } }
        )
    }

    // The flag is cleared before onClickIzbrisi runs, so the dialog closes whatever the callback
    // does; the text uses steviloVnosov as passed to the card.
    if (potrdiIzbris) {
        AlertDialog(
            onDismissRequest = { potrdiIzbris = false },
            title = { Text("Izbriši inventuro?") },
            text = { Text("Inventura ${inventura.naziv} in vseh $steviloVnosov vnosov bo izbrisanih.") },
            confirmButton = { TextButton(onClick = { potrdiIzbris = false; onClickIzbrisi() }) { Text("Izbriši") } },
            dismissButton = { TextButton(onClick = { potrdiIzbris = false }) { Text("Prekliči") } }
        )
    }
}

/**
 * Pove neregistriranemu uporabniku, kaj odklene registracija.
 */
@Composable
fun PremiumStatusBanner(modifier: Modifier = Modifier) {
    // The caller's modifier is extended rather than replaced, so outer placement combines with
    // full width and padding.
    Card(
        modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)
    ) {
        Text(
            "Brezplačna različica: ena inventura, brez izvoza PDF. Registrirajte aplikacijo v " +
                "nastavitvah za neomejeno število inventur in izvoz PDF.",
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onTertiaryContainer
        )
    }
}
