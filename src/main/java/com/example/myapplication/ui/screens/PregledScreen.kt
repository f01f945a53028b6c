/*
 * Shows one inventura's statistics and entries and lets the user edit or delete an entry. Each
 * figure is its own view-model flow, remembered per inventuraId and shown with a placeholder until
 * it emits. Dialogs are not local state: the row handlers pass the entry to the view model, and
 * the screen shows an edit or delete dialog whenever uiState.vnosForEdit or vnosForDelete holds
 * one. Every dialog button calls back into the view model, and only the edit form's field text is
 * kept locally.
 */
package com.example.myapplication.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.myapplication.data.Vnos
import com.example.myapplication.ui.InventuraViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Pregled inventure: statistika, seznam vnosov, urejanje in brisanje vnosa.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PregledScreen(
    navController: NavController,
    inventuraId: Int,
    viewModel: InventuraViewModel = viewModel(factory = InventuraViewModel.Factory)
) {
    // Keyed on inventuraId: the flow is kept across recompositions and replaced only when the id
    // changes, so collection does not restart.
    val inventura by remember(inventuraId) { viewModel.getInventura(inventuraId) }.collectAsState(initial = null)
    val vnosi by remember(inventuraId) { viewModel.getVnosiForInventura(inventuraId) }.collectAsState(initial = emptyList())
    // Counts start as null and print as 0 through the ?: fallbacks, so a loading inventura and an
    // empty one look the same.
    val steviloVnosov by remember(inventuraId) { viewModel.getVnosiCount(inventuraId) }.collectAsState(initial = null)
    val unikatneKode by remember(inventuraId) { viewModel.getUniqueKodeCount(inventuraId) }.collectAsState(initial = null)
    val skupnaKolicina by remember(inventuraId) { viewModel.getTotalKolicina(inventuraId) }.collectAsState(initial = null)
    val duplikati by remember(inventuraId) { viewModel.getDuplicateKodeCount(inventuraId) }.collectAsState(initial = null)
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the formatter is not rebuilt on each recomposition; it prints day.month.year
    // and 24-hour time with seconds.
    val casFormat = remember { SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(inventura?.naziv ?: "Pregled") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazaj")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp)) {
            // Blank until the inventura has loaded, or when no inventura has this id.
            Text(inventura?.datum ?: "", style = MaterialTheme.typography.bodySmall)
            Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Vnosov: ${steviloVnosov ?: 0}")
                    Text("Unikatnih kod: ${unikatneKode ?: 0}")
                    Text("Skupna količina: ${skupnaKolicina ?: 0}")
                    Text("Podvojene artiklske kode: ${duplikati ?: 0}")
                }
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by entry id, which must be unique in the list, so rows keep their
                // identity when entries are added or removed.
                items(vnosi, key = { it.id }) { vnos ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = EditDialogOpenHandler(viewModel, vnos)).padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(vnos.koda, style = MaterialTheme.typography.titleSmall)
                            // Date reads vnos.datum as epoch milliseconds.
                            Text("${vnos.vrstaKode} · ${casFormat.format(Date(vnos.datum))}", style = MaterialTheme.typography.bodySmall)
                        }
                        Text("${vnos.kolicina} kos")
                        // The delete dialog below appears once uiState.vnosForDelete holds an
                        // entry.
                        IconButton(onClick = { viewModel.requestDeleteVnos(vnos) }) {
                            Icon(Icons.Default.Delete, contentDescription = "Izbriši ${vnos.koda}")
                        }
                    }
                    HorizontalDivider()
                }
            }
        }
    }

    // Shown whenever uiState holds an entry to edit; closing it is up to the view model.
    uiState.vnosForEdit?.let { vnos -> UrediVnosDialog(vnos, viewModel) }

    // Both buttons and an outside tap go through the view model, which owns whether this dialog
    // shows.
    uiState.vnosForDelete?.let { vnos ->
        AlertDialog(
            onDismissRequest = { viewModel.dismissDeleteDialog() },
            title = { Text("Izbriši vnos?") },
            text = { Text("${vnos.koda}: ${vnos.kolicina} kos") },
            confirmButton = { TextButton(onClick = { viewModel.confirmDeleteVnos() }) { Text("Izbriši") } },
            dismissButton = { TextButton(onClick = { viewModel.dismissDeleteDialog() }) { Text("Prekliči") } }
        )
    }
}

/**
 * Edit form for one entry; its field values are local and are reset through remember(vnos) when a
 * different entry arrives.
 */
@Composable
private fun UrediVnosDialog(vnos: Vnos, viewModel: InventuraViewModel) {
    var koda by remember(vnos) { mutableStateOf(vnos.koda) }
    var kolicina by remember(vnos) { mutableStateOf(vnos.kolicina.toString()) }
    // null when the text is not an Int, e.g. 3a or 99999999999, which is too large; a minus sign
    // is accepted. null marks the field as an error and disables Shrani. The Shrani handler copies
    // vnos with the new code and quantity, keeping its id, and does not dismiss the dialog itself.
    val novaKolicina = kolicina.toIntOrNull()
    AlertDialog(
        onDismissRequest = { viewModel.dismissEditDialog() },
        title = { Text("Uredi vnos") },
        text = {
            Column {
                OutlinedTextField(value = koda, onValueChange = { koda = it }, label = { Text("Koda") }, singleLine = true)
                OutlinedTextField(
                    value = kolicina,
                    onValueChange = { kolicina = it },
                    label = { Text("Količina") },
                    singleLine = true,
                    isError = novaKolicina == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                // Dismisses the edit dialog before requesting deletion, so the delete confirmation
                // takes its place.
                TextButton(onClick = { viewModel.dismissEditDialog(); viewModel.requestDeleteVnos(vnos) }) { Text("Izbriši vnos") }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { viewModel.urediVnos(vnos.copy(koda = koda, kolicina = novaKolicina ?: return@TextButton)) },
                enabled = novaKolicina != null && koda.isNotBlank()
            ) { Text("Shrani") }
        },
        dismissButton = { TextButton(onClick = { viewModel.dismissEditDialog() }) { Text("Prekliči") } }
    )
}
