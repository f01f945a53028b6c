/*
 * Lists all inventories and hosts the create and admin dialogs. Their visibility and text live in
 * MutableState holders remembered here. Instead of using inline lambdas, the screen hands those
 * holders to builder functions that return the click and change callbacks, and the read and set
 * helpers at the end wrap the same holders. The license flow starts at false, so anything that
 * depends on registration renders as unregistered until the flow emits. The list content receives
 * the same view model, context, scope and states as the add button.
 */
package com.example.myapplication.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.myapplication.data.Inventura
import com.example.myapplication.ui.InventuraViewModel
import com.example.myapplication.utils.LicenseManager

/**
 * Seznam vseh inventur z dialogom za novo inventuro in skritim admin dialogom.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventuraListScreen(
    navController: NavController,
    viewModel: InventuraViewModel = viewModel(factory = InventuraViewModel.Factory)
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single flow instance; recreating it on each recomposition would restart
    // collection.
    val isRegistered = remember { LicenseManager.isRegistered(context) }.collectAsState(initial = false)
    // Collected without an initial value, so vseInventure must be a StateFlow, which always holds
    // a current list.
    val vseInventure = viewModel.vseInventure.collectAsState()
    // Plain remember keeps these across recomposition but not across a configuration change, as
    // rememberSaveable would.
    val prikaziDialog = remember { mutableStateOf(false) }
    val nazivInventura = remember { mutableStateOf("") }
    val showAdminDialog = remember { mutableStateOf(false) }
    val adminKey = remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Inventure") },
                actions = { AdminSettingsAction(navController, showAdminDialog) }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = OpenInventuraAction(scope, isRegistered, vseInventure, context, prikaziDialog)) {
                Icon(Icons.Default.Add, contentDescription = "Nova inventura")
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            content = LazyListContent(isRegistered, vseInventure, viewModel, navController, context, scope)
        )
    }

    // Tapping outside and Prekliči share one dismiss builder, so both paths reset the dialog the
    // same way.
    if (prikaziDialog.value) {
        AlertDialog(
            onDismissRequest = DismissCreateDialogAction(nazivInventura, prikaziDialog),
            title = { Text("Nova inventura") },
            text = {
                OutlinedTextField(
                    value = readNazivInventura(nazivInventura),
                    onValueChange = NazivInventuraChange(nazivInventura),
                    label = { Text("Naziv inventure") },
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(onClick = CreateInventuraAction(viewModel, nazivInventura, prikaziDialog)) { Text("Ustvari") }
            },
            dismissButton = {
                TextButton(onClick = DismissCreateDialogAction(nazivInventura, prikaziDialog)) { Text("Prekliči") }
            }
        )
    }

    // Opened from the top-bar action that receives showAdminDialog; the button builders return
    // composable lambdas that are invoked at once with ().
    if (showAdminDialog.value) {
        AlertDialog(
            onDismissRequest = DismissAdminDialogAction(showAdminDialog, adminKey),
            title = { Text("Admin dostop") },
            text = {
                OutlinedTextField(
                    value = readAdminKey(adminKey),
                    onValueChange = AdminKeyChange(adminKey),
                    label = { Text("Master ključ") },
                    singleLine = true
                )
            },
            confirmButton = { AdminButtonContent(navController, context, adminKey, showAdminDialog)() },
            dismissButton = { AdminDialogButtonContent(showAdminDialog, adminKey)() }
        )
    }
}

/**
 * Reading value during composition subscribes the caller to changes, and writing it recomposes
 * every reader.
 */
internal fun readAdminKey(state: MutableState<String>): String = state.value
internal fun setAdminKey(state: MutableState<String>, value: String) { state.value = value }
internal fun setShowAdminDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readNazivInventura(state: MutableState<String>): String = state.value
internal fun setNazivInventura(state: MutableState<String>, value: String) { state.value = value }
internal fun setPrikaziDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readIsRegistered(state: State<Boolean>): Boolean = state.value
internal fun readVseInventure(state: State<List<Inventura>>): List<Inventura> = state.value
