package com.example.myapplication.ui.screens

import com.example.myapplication.data.Vnos
import com.example.myapplication.ui.InventuraViewModel

/**
 * Opens the edit dialog for the given entry.
 */
class EditDialogOpenHandler(
    private val viewModel: InventuraViewModel,
    private val vnos: Vnos
) : () -> Unit {
    /**
     * Opens the dialog for the entry given at construction, even if the list changes later.
     */
    override fun invoke() {
        viewModel.showEditDialog(vnos)
    }
}
