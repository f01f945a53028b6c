package com.example.myapplication.ui.state

import com.example.myapplication.data.Vnos

/**
 * VnosUiState predstavlja stanje za vnos artiklov.
 */
data class VnosUiState(
    val koda: String = "",
    val kolicina: String = "1", // Privzeta količina je 1
    val continuousMode: Boolean = false,
    val zadnjiVnosi: List<Vnos> = emptyList(),
    val showEditDialog: Vnos? = null
)
