/*
 * Connects the inventory screens to InventuraRepository and keeps the edit and delete dialog state
 * in a private MutableStateFlow, exposed read-only as uiState. The list of all inventories is
 * shared as a StateFlow that stays active for five seconds after the last collector leaves and
 * starts as an empty list. Reads return repository flows unchanged. Writes run as coroutines in
 * viewModelScope. Edit and delete follow a fixed order: showEditDialog or requestDeleteVnos stores
 * the target, urediVnos or confirmDeleteVnos performs the write, and only then is the stored
 * target cleared. Factory builds the instance from the application's container.
 */
package com.example.myapplication.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.myapplication.InventuraApplication
import com.example.myapplication.data.Inventura
import com.example.myapplication.data.InventuraRepository
import com.example.myapplication.data.Vnos
import com.example.myapplication.ui.screens.validateEAN13
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel za upravljanje logike inventurne aplikacije
 */
class InventuraViewModel(private val repository: InventuraRepository) : ViewModel() {

    // UI State
    private val _uiState = MutableStateFlow(VnosScreenUiState())
    /**
     * Read-only view, so only this class can change the dialog targets.
     */
    val uiState: StateFlow<VnosScreenUiState> = _uiState.asStateFlow()

    // Stanje - seznam vseh inventur
    val vseInventure: StateFlow<List<Inventura>> = repository.getAllInventure()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    /**
     * Pridobi vnose za doloceno inventuro
     */
    fun getVnosiForInventura(inventuraId: Int): Flow<List<Vnos>> {
        return repository.getAllVnosiForInventura(inventuraId)
    }

    /**
     * Pridobi inventuro po ID
     */
    fun getInventura(id: Int): Flow<Inventura?> {
        return repository.getInventura(id)
    }

    /**
     * Ustvari novo inventuro z danim imenom
     */
    fun ustvariNovoInventuro(inventura: Inventura) {
        viewModelScope.launch {
            repository.insertInventura(inventura)
        }
    }

    /**
     * Ustvari novo inventuro z trenutnim datumom in uro
     */
    fun ustvariNovoInventuroZDatumom() {
        viewModelScope.launch {
            // The same formatted string is used for both the name and datum, so the name is always
            // "Inventura " followed by day.month.year hour:minute in the device locale. The
            // formatter is created inside each coroutine, so no instance is shared between calls.
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            val trenutniDatum = sdf.format(Date())
            val novoInventura = Inventura(
                naziv = "Inventura $trenutniDatum",
                datum = trenutniDatum
            )
            repository.insertInventura(novoInventura)
        }
    }

    /**
     * Spremeni ime inventure
     */
    fun spremeniImeInventure(id: Int, novoIme: String) {
        viewModelScope.launch {
            repository.updateInventuraIme(id, novoIme)
        }
    }

    /**
     * Odstrani inventuro
     */
    fun deleteInventura(id: Int) {
        viewModelScope.launch {
            repository.deleteInventura(id)
        }
    }

    /**
     * Dodaj novi vnos (koda in kolicina)
     */
    fun dodajVnos(inventuraId: Int, koda: String, kolicinaText: String) {
        // Blank input returns before any coroutine starts.
        if (koda.isBlank() || kolicinaText.isBlank()) return
        
        viewModelScope.launch {
            // Text that is not a whole Int, such as "3a" or a value beyond Int range, yields null
            // and the entry is silently dropped. A negative value such as "-2" parses and is
            // stored.
            val kolicina = kolicinaText.toIntOrNull()
            if (kolicina != null) {
                // The code type is decided once here and stored with the entry, so it is not
                // recomputed later.
                val vrstaKode = dolociVrstoKode(koda)
                val novVnos = Vnos(
                    inventuraId = inventuraId,
                    koda = koda,
                    kolicina = kolicina,
                    vrstaKode = vrstaKode
                )
                repository.insertVnos(novVnos)
            }
        }
    }

    /**
     * Posodobi vnos
     */
    fun urediVnos(vnos: Vnos) {
        viewModelScope.launch {
            repository.updateVnos(vnos)
            // Runs only after the update returns, so the edit dialog stays open until the write is
            // done. If the update throws, this line is not reached.
            dismissEditDialog()
        }
    }

    /**
     * Potrdi izbris vnosa
     */
    fun confirmDeleteVnos() {
        // Reads the target once, before launching. When no delete was requested the field is null
        // and nothing happens.
        val vnos = uiState.value.vnosForDelete
        if (vnos != null) {
            viewModelScope.launch {
                repository.deleteVnos(vnos)
                dismissDeleteDialog()
            }
        }
    }

    /**
     * Prikaz dialoga za urejanje vnosa
     */
    fun showEditDialog(vnos: Vnos) {
        // update applies copy atomically. The edit and delete targets are separate fields, so
        // setting one leaves the other unchanged.
        _uiState.update { it.copy(vnosForEdit = vnos) }
    }

    /**
     * Zapri dialog za urejanje
     */
    fun dismissEditDialog() {
        _uiState.update { it.copy(vnosForEdit = null) }
    }

    /**
     * Zahtevaj potrditev izbrisa
     */
    fun requestDeleteVnos(vnos: Vnos) {
        _uiState.update { it.copy(vnosForDelete = vnos) }
    }

    /**
     * Zapri dialog za potrditev izbrisa
     */
    fun dismissDeleteDialog() {
        _uiState.update { it.copy(vnosForDelete = null) }
    }

    /**
     * Pridobi stevilo vnosov za inventuro
     */
    fun getVnosiCount(inventuraId: Int): Flow<Int?> {
        return repository.getVnosiCount(inventuraId)
    }

    /**
     * Pridobi stevilo unikatnih kod
     */
    fun getUniqueKodeCount(inventuraId: Int): Flow<Int?> {
        return repository.getUniqueKodeCount(inventuraId)
    }

    /**
     * Pridobi skupno kolicino
     */
    fun getTotalKolicina(inventuraId: Int): Flow<Int?> {
        return repository.getTotalKolicina(inventuraId)
    }

    /**
     * Pridobi stevilo duplikatov
     */
    fun getDuplicateKodeCount(inventuraId: Int): Flow<Int?> {
        return repository.getDuplicateKodeCount(inventuraId)
    }

    /**
     * Preveri EAN13 validnost
     */
    private fun preveriEAN13(koda: String): Boolean = validateEAN13(koda)

    /**
     * Določi vrsto kode
     */
    private fun dolociVrstoKode(koda: String): String = when {
        // Because && short-circuits, validateEAN13 runs only for 13-digit numeric strings. Any
        // other input, including 12 digits or 13 digits that fail the check, is labeled CODE39.
        koda.length == 13 && koda.all { it.isDigit() } && preveriEAN13(koda) -> "EAN13"
        else -> "CODE39"
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast assumes the application object is an InventuraApplication. Any other
                // application class throws ClassCastException here.
                val application = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as InventuraApplication)
                InventuraViewModel(application.container.inventuraRepository)
            }
        }
    }
}
