package com.example.myapplication

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.myapplication.TestSupport.repository
import com.example.myapplication.TestSupport.waitForText
import com.example.myapplication.ui.screens.SettingsKeys
import com.example.myapplication.utils.LicenseManager
import com.example.myapplication.utils.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Review (pregled_screen) and settings, each reached from the list as a user would. */
@RunWith(RobolectricTestRunner::class)
class PregledAndSettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private var id = 0

    @Before fun start() {
        TestSupport.reset()
        id = TestSupport.seed("Zaloga", "ABC" to 2, "XYZ" to 4, "ART" to 1, "ART" to 1)
        rule.onNodeWithText("Inventura Pro").performClick()
        rule.waitForText("Zaloga")
    }

    private fun openPregled() {
        rule.onNodeWithText("Pregled").performClick()
        rule.waitForText("Vnosov: 4")
    }

    private fun kolicine() = runBlocking { repository.getAllVnosiForInventura(id).first() }.associate { it.koda to it.kolicina }

    @Test fun showsStatistics() {
        openPregled()
        rule.onNodeWithText("Unikatnih kod: 3").assertExists()
        rule.onNodeWithText("Skupna količina: 8").assertExists()
        rule.onNodeWithText("Podvojene artiklske kode: 1").assertExists()
    }

    @Test fun editSavesAWholeQuantityAndRefusesAnother() {
        openPregled()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("ABC"))
        rule.onNodeWithText("ABC").performClick()
        rule.onNodeWithText("2").performTextReplacement("1.5")
        rule.onNodeWithText("Shrani").assertIsNotEnabled()
        rule.onNodeWithText("1.5").performTextReplacement("7")
        rule.onNodeWithText("Shrani").performClick()
        rule.waitForText("7 kos")
        assertEquals(7, kolicine()["ABC"])
        rule.onAllNodesWithText("Uredi vnos").assertCountEquals(0)
    }

    @Test fun deleteAsksFirstAndRemovesOnlyThatEntry() {
        openPregled()
        rule.onNode(hasScrollAction()).performScrollToNode(hasContentDescription("Izbriši XYZ"))
        rule.onNodeWithContentDescription("Izbriši XYZ").performClick()
        rule.onNodeWithText("Prekliči").performClick()
        rule.waitForIdle()
        assertEquals(4, kolicine()["XYZ"])
        rule.onNodeWithContentDescription("Izbriši XYZ").performClick()
        rule.onNodeWithText("Izbriši").performClick()
        rule.waitUntil(5000) { "XYZ" !in kolicine() }
        assertEquals(setOf("ABC", "ART"), kolicine().keys)
    }

    private fun openSettings() {
        val icon = rule.onNodeWithContentDescription("Nastavitve (dolg pritisk za Admin)")
        icon.performTouchInput { down(center) }
        Thread.sleep(150)
        icon.performTouchInput { up() }
        rule.waitForText("1000")
    }

    @Test fun companyDataIsSavedUnderTheKeysTheExportReads() {
        openSettings()
        rule.onNodeWithText("Naziv podjetja").performTextReplacement("Skladišče d.o.o.")
        rule.onNodeWithText("Davčna številka").performTextReplacement("SI12345678")
        rule.onNodeWithText("Shrani podatke podjetja").performScrollTo().performClick()
        rule.waitUntil(5000) { prefs()[stringPreferencesKey("company_name")] == "Skladišče d.o.o." }
        assertEquals("SI12345678", prefs()[stringPreferencesKey("company_tax_number")])
    }

    @Test fun scannerSettingsAreSavedAndABadValueRefused() {
        openSettings()
        rule.onNodeWithText("1000").performTextReplacement("1,5")
        rule.onNodeWithText("Shrani nastavitve skenerja").performScrollTo().performClick()
        rule.onNodeWithText("Vrednost mora biti celo število milisekund").assertExists()
        assertEquals(null, prefs()[SettingsKeys.SCAN_DEBOUNCE])
        rule.onNodeWithText("1,5").performTextReplacement("2500")
        rule.onNodeWithText("Shrani nastavitve skenerja").performClick()
        rule.waitUntil(5000) { prefs()[SettingsKeys.SCAN_DEBOUNCE] == 2500 }
        assertEquals(800, prefs()[SettingsKeys.OVERLAY_DURATION])
    }

    @Test fun aWrongLicenceKeyIsRefused() {
        openSettings()
        rule.onNodeWithText("Licenčni ključ").performScrollTo().performTextReplacement("NAPACEN-KLJUC")
        rule.onNodeWithText("Registriraj").performScrollTo().performClick()
        rule.waitForText("Neveljaven licenčni ključ")
        assertFalse(runBlocking { LicenseManager.isRegisteredSuspend(TestSupport.app) })
        rule.onNodeWithText("Aplikacija ni registrirana").assertExists()
    }

    private fun prefs() = runBlocking { TestSupport.app.dataStore.data.first() }
}
