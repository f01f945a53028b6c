/*
 * Screen state that holds the Vnos entries picked for editing or deletion; both are null by
 * default.
 */
package com.example.myapplication.ui

import com.example.myapplication.data.Vnos

data class VnosScreenUiState(
    val vnosForEdit: Vnos? = null,
    val vnosForDelete: Vnos? = null
)
