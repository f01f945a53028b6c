package com.example.myapplication.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavController
import com.example.myapplication.utils.LicenseManager
import com.example.myapplication.utils.dataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Nastavitve: podatki podjetja, nastavitve skenerja in licenca.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val podjetje = listOf(
        SettingsKeys.COMPANY_NAME, SettingsKeys.COMPANY_ADDRESS, SettingsKeys.COMPANY_POST_CODE, SettingsKeys.COMPANY_CITY,
        SettingsKeys.COMPANY_TAX_NUMBER, SettingsKeys.COMPANY_PHONE, SettingsKeys.COMPANY_EMAIL
    ).zip(
        listOf("Naziv podjetja", "Naslov", "Poštna številka", "Kraj", "Davčna številka", "Telefon", "E-pošta")
    ).map { (key, label) -> Triple(key, label, remember { mutableStateOf("") }) }
    val debounce = remember { mutableStateOf("") }
    val overlay = remember { mutableStateOf("") }
    var napakaSkenerja by remember { mutableStateOf<String?>(null) }
    var licencniKljuc by remember { mutableStateOf("") }
    var napakaLicence by remember { mutableStateOf<String?>(null) }
    val isRegistered by remember { LicenseManager.isRegistered(context) }.collectAsState(initial = false)
    val shranjenKljuc by remember { LicenseManager.getLicenseKey(context) }.collectAsState(initial = "")

    LaunchedEffect(Unit) {
        val prefs = context.dataStore.data.first()
        podjetje.forEach { (key, _, state) -> state.value = prefs[key] ?: "" }
        debounce.value = (prefs[SettingsKeys.SCAN_DEBOUNCE] ?: DEFAULT_SCAN_DEBOUNCE).toString()
        overlay.value = (prefs[SettingsKeys.OVERLAY_DURATION] ?: DEFAULT_OVERLAY_DURATION).toString()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Nastavitve") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazaj")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())
        ) {
            Text("Podatki podjetja", style = MaterialTheme.typography.titleMedium)
            podjetje.forEach { (_, label, state) -> SettingsField(label, state) }
            Button(onClick = {
                scope.launch {
                    context.dataStore.edit { prefs -> podjetje.forEach { (key, _, state) -> prefs[key] = state.value.trim() } }
                    withContext(Dispatchers.Main) { Toast.makeText(context, "Podatki podjetja shranjeni", Toast.LENGTH_SHORT).show() }
                }
            }) { Text("Shrani podatke podjetja") }

            Text("Skener", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
            SettingsField("Zamik med skeniranji (ms)", debounce, KeyboardType.Number)
            SettingsField("Trajanje prikaza (ms)", overlay, KeyboardType.Number)
            napakaSkenerja?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(onClick = {
                val d = debounce.value.trim().toIntOrNull()
                val o = overlay.value.trim().toIntOrNull()
                if (d == null || o == null) {
                    napakaSkenerja = "Vrednost mora biti celo število milisekund"
                } else {
                    napakaSkenerja = null
                    scope.launch {
                        context.dataStore.edit { it[SettingsKeys.SCAN_DEBOUNCE] = d; it[SettingsKeys.OVERLAY_DURATION] = o }
                        withContext(Dispatchers.Main) { Toast.makeText(context, "Nastavitve skenerja shranjene", Toast.LENGTH_SHORT).show() }
                    }
                }
            }) { Text("Shrani nastavitve skenerja") }

            Text("Licenca", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
            if (isRegistered) {
                Text("Aplikacija je registrirana")
                Text("Ključ: $shranjenKljuc")
                Button(onClick = { scope.launch { LicenseManager.unregister(context) } }) { Text("Odjavi licenco") }
            } else {
                Text("Aplikacija ni registrirana")
                OutlinedTextField(
                    value = licencniKljuc,
                    onValueChange = { licencniKljuc = it },
                    label = { Text("Licenčni ključ") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                napakaLicence?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Button(onClick = {
                    scope.launch {
                        napakaLicence = if (LicenseManager.registerLicense(context, licencniKljuc)) null else "Neveljaven licenčni ključ"
                    }
                }, enabled = licencniKljuc.isNotBlank()) { Text("Registriraj") }
            }
        }
    }
}

@Composable
private fun SettingsField(label: String, state: MutableState<String>, keyboardType: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}
