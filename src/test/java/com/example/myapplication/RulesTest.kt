/*
 * Checks the data rules behind the screens directly on the repository and view model, without any
 * UI. Each test starts from storage emptied by TestSupport.reset and reads results from the first
 * emission of the repository's flows. View model calls write asynchronously, so those tests wait
 * for an emission or poll until the writes show.
 */
package com.example.myapplication

import com.example.myapplication.data.Vnos
import com.example.myapplication.TestSupport.repository
import com.example.myapplication.ui.InventuraViewModel
import com.example.myapplication.ui.screens.validateEAN13
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The rules the jobs rest on: statistics queries, the EAN-13 check and the entry type. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before fun reset() = TestSupport.reset()

    @Test fun statisticsQueries() = runBlocking {
        val prazna = TestSupport.seed("Prazna")
        // An empty count gives 0 entries but a null total, not 0.
        assertEquals(0, repository.getVnosiCount(prazna).first())
        assertEquals(null, repository.getTotalKolicina(prazna).first())
        // Two seeded entries (A 3, B 5) plus six of quantity 1 give 8 entries, 3 distinct codes
        // and a total of 3 + 5 + 6 = 14.
        val id = TestSupport.seed("Polna", "A" to 3, "B" to 5)
        listOf("A", "A", "A", "B", "B", "C").forEach {
            repository.insertVnos(Vnos(inventuraId = id, koda = it, kolicina = 1, vrstaKode = if (it == "C") "EAN13" else "CODE39"))
        }
        assertEquals(8, repository.getVnosiCount(id).first())
        assertEquals(3, repository.getUniqueKodeCount(id).first())
        assertEquals(14, repository.getTotalKolicina(id).first())
        // Codes of any stored type count; A and B repeat, C does not.
        assertEquals(2, repository.getDuplicateKodeCount(id).first())
    }

    @Test fun ean13Check() {
        // Both codes pass the EAN-13 check digit. For 3830000000000 the weighted sum is 3·1 + 8·3
        // + 3·1 = 30, which needs check digit 0.
        assertTrue(validateEAN13("4006381333931"))
        assertTrue(validateEAN13("3830000000000"))
        assertFalse(validateEAN13("4006381333932"))
        assertFalse(validateEAN13("400638133393"))
        assertFalse(validateEAN13("40063813339A1"))
    }

    @Test fun countNamedAfterItsDate() {
        InventuraViewModel(repository).ustvariNovoInventuroZDatumom()
        // Creation is asynchronous, so this waits for the first non-empty list; single() also
        // fails if two counts were made.
        val inventura = runBlocking { repository.getAllInventure().first { it.isNotEmpty() } }.single()
        assertEquals("Inventura ${inventura.datum}", inventura.naziv)
    }

    @Test fun entryTypeAndRefusedQuantities() = runBlocking {
        val id = TestSupport.seed("Vrsta")
        val viewModel = InventuraViewModel(repository)
        viewModel.dodajVnos(id, "4006381333931", "2")
        // Here a 13-digit code with a wrong check digit is still stored, as CODE39. The unparsable
        // quantity and the empty code store nothing.
        viewModel.dodajVnos(id, "4006381333932", "1")
        viewModel.dodajVnos(id, "ABC-1", "1")
        viewModel.dodajVnos(id, "NIC", "x")
        viewModel.dodajVnos(id, "", "1")
        var vnosi = emptyList<Vnos>()
        // Polls up to 50 times, about 2.5 s in all, running queued main-looper work each time,
        // until the three writes show.
        for (i in 1..50) {
            ShadowLooper.idleMainLooper()
            vnosi = repository.getAllVnosiForInventura(id).first()
            if (vnosi.size == 3) break
            Thread.sleep(50)
        }
        assertEquals(
            mapOf("4006381333931" to "EAN13", "4006381333932" to "CODE39", "ABC-1" to "CODE39"),
            vnosi.associate { it.koda to it.vrstaKode }
        )
    }
}
