/*
 * Fills the inventory screen's LazyListScope with an optional premium banner, one card per
 * inventory and a bottom spacer. Each card collects its own entries flow from the view model to
 * show its entry count and summed quantity. Its click handlers are built by helper factories that
 * share the caller's context, coroutine scope and registration state. The list and the
 * registration flag are read from State objects on every invocation, so new values rebuild the
 * rows.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.myapplication.data.Inventura
import com.example.myapplication.ui.InventuraViewModel
import kotlinx.coroutines.CoroutineScope

internal class LazyListContent(
    private val isRegisteredState: State<Boolean>,
    private val vseInventure: State<List<Inventura>>,
    private val viewModel: InventuraViewModel,
    private val navController: NavController,
    private val context: Context,
    private val scope: CoroutineScope
) : Function1<LazyListScope, Unit> {

    override fun invoke(listScope: LazyListScope) {

        // The banner is added only for unregistered users and sits above all the cards.
        if (!readIsRegistered(isRegisteredState)) {
            listScope.item {
                PremiumStatusBanner(
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }
        }

        // Rows are keyed through InventuraKey, so Compose ties each row's remembered state to its
        // key rather than to its position.
        listScope.itemsIndexed(
            items = readVseInventure(vseInventure),
            key = InventuraKey
        ) { index, inventura ->
            val vnosiState = viewModel.getVnosiForInventura(inventura.id)
                .collectAsState(initial = emptyList())
            // Until the flow emits, vnosi is the empty initial list, so the card shows zero
            // entries and zero items.
            val vnosi = vnosiState.value

            // delay grows by 50 per position, e.g. index 3 gets 150. The export, delete and PDF
            // handlers receive vnosiState itself rather than vnosi, so they read the entries that
            // are current at click time.
            ModernInventuraCard(
                inventura = inventura,
                steviloVnosov = vnosi.size,
                skupnoSteviloArtiklov = vnosi.sumOf { it.kolicina },
                isRegistered = readIsRegistered(isRegisteredState),
                delay = index * 50,
                onClickOdpri = openInventuraAction(navController, inventura),
                onClickUredi = editInventuraAction(navController, inventura),
                onClickIzvoziTxt = exportInventuraTxtAction(
                    context = context,
                    scope = scope,
                    isRegisteredState = isRegisteredState,
                    inventura = inventura,
                    vnosiState = vnosiState
                ),
                onClickIzbrisi = deleteInventuraAction(
                    context = context,
                    scope = scope,
                    isRegisteredState = isRegisteredState,
                    inventura = inventura,
                    vnosiState = vnosiState
                ),
                onClickIzvozi = exportInventuraAction(
                    context = context,
                    scope = scope,
                    isRegisteredState = isRegisteredState,
                    inventura = inventura,
                    vnosiState = vnosiState
                ),
                onClickPosljiPdf = sendInventuraPdfAction(
                    context = context,
                    scope = scope,
                    isRegisteredState = isRegisteredState,
                    inventura = inventura,
                    vnosiState = vnosiState
                ),
                onPreimenuj = renameInventuraAction(viewModel),
                onClickPosljiTxt = sendInventuraTxtAction(
                    scope = scope,
                    viewModel = viewModel,
                    context = context
                )
            )
        }

        // An 80 dp spacer pads the list below the last card.
        listScope.item {
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}
