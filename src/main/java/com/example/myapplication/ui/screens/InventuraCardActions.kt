/*
 * Builds the callbacks an inventura card runs, each a lambda bound to the arguments given, so the
 * card holds no navigation, export or repository logic. The export and delete lambdas launch in
 * the caller's scope, so work still running is cancelled with it. The delete lambda looks up the
 * repository from the application container when it is clicked, not when it is built.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.example.myapplication.InventuraApplication
import com.example.myapplication.data.Inventura
import com.example.myapplication.data.Vnos
import com.example.myapplication.ui.InventuraViewModel
import com.example.myapplication.utils.CsvExportUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// Akcije kartice inventure, ki jih sestavi LazyListContent.

internal fun openInventuraAction(navController: NavController, inventura: Inventura): () -> Unit =
    OpenVnosAction(navController, inventura)

internal fun editInventuraAction(navController: NavController, inventura: Inventura): () -> Unit =
    OpenPregledAction(navController, inventura)

/** Zapiše inventuro v TXT datoteko s fiksno širino stolpcev (brez preverjanja licence). */
internal fun exportInventuraTxtAction(
    context: Context,
    scope: CoroutineScope,
    isRegisteredState: State<Boolean>,
    inventura: Inventura,
    vnosiState: State<List<Vnos>>
): () -> Unit = {
    scope.launch { CsvExportUtil.exportInventuraToCsv(context, inventura, vnosiState.value) }
}

/** Izbriše inventuro in vse njene vnose v eni transakciji; kartica prej vpraša za potrditev. */
internal fun deleteInventuraAction(
    context: Context,
    scope: CoroutineScope,
    isRegisteredState: State<Boolean>,
    inventura: Inventura,
    vnosiState: State<List<Vnos>>
): () -> Unit = {
    val repository = (context.applicationContext as InventuraApplication).container.inventuraRepository
    scope.launch { repository.deleteInventura(inventura.id) }
}

/**
 * Same builder as sendInventuraPdfAction, differing only in sendEmail.
 */
internal fun exportInventuraAction(
    context: Context,
    scope: CoroutineScope,
    isRegisteredState: State<Boolean>,
    inventura: Inventura,
    vnosiState: State<List<Vnos>>
): () -> Unit = ExportInventuraAction(context, scope, isRegisteredState, inventura, vnosiState)

/** Pošlje PDF po e-pošti; kot izvoz je na voljo le registrirani aplikaciji. */
internal fun sendInventuraPdfAction(
    context: Context,
    scope: CoroutineScope,
    isRegisteredState: State<Boolean>,
    inventura: Inventura,
    vnosiState: State<List<Vnos>>
): () -> Unit = ExportInventuraAction(context, scope, isRegisteredState, inventura, vnosiState, sendEmail = true)

/**
 * A bound reference: the card's id and new name go straight to the view model.
 */
internal fun renameInventuraAction(viewModel: InventuraViewModel): (Int, String) -> Unit =
    viewModel::spremeniImeInventure

/** Znova prebere vnose inventure iz baze in jih pošlje kot TXT po e-pošti. */
internal fun sendInventuraTxtAction(
    scope: CoroutineScope,
    viewModel: InventuraViewModel,
    context: Context
): (Inventura) -> Unit = { inventura ->
    scope.launch {
        // first() takes one emission and stops collecting, so the export uses the entries as
        // stored at click time rather than vnosiState.
        val vnosi = viewModel.getVnosiForInventura(inventura.id).first()
        CsvExportUtil.exportInventuraToCsv(context, inventura, vnosi, sendEmail = true)
    }
}
