package com.example.myapplication

import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.example.myapplication.TestSupport.repository
import com.example.myapplication.TestSupport.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The list screen's jobs, tried from the app's start as a user would. */
@RunWith(RobolectricTestRunner::class)
class InventuraListScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun start() {
        TestSupport.reset()
        rule.onNodeWithText("Inventura Pro").performClick()
        rule.waitForText("Inventure")
    }

    private fun inventure() = runBlocking { repository.getAllInventure().first() }

    @Test fun createsACountAndABlankNameCreatesNothing() {
        rule.onNodeWithContentDescription("Nova inventura").performClick()
        rule.onNodeWithText("Ustvari").performClick()
        rule.waitForIdle()
        assertTrue(inventure().isEmpty())
        rule.onNodeWithText("Naziv inventure").performTextInput("Skladišče A")
        rule.onNodeWithText("Ustvari").performClick()
        rule.waitForText("Skladišče A")
        assertEquals(listOf("Skladišče A"), inventure().map { it.naziv })
    }

    @Test fun unregisteredASecondCountIsRefused() {
        TestSupport.seed("Prva")
        rule.waitForText("Prva")
        rule.onNodeWithContentDescription("Nova inventura").performClick()
        rule.waitForIdle()
        assertEquals("Registrirajte aplikacijo za neomejeno število inventur", ShadowToast.getTextOfLatestToast())
        rule.onAllNodesWithText("Naziv inventure").assertCountEquals(0)
    }

    @Test fun renamesACount() {
        TestSupport.seed("Staro ime")
        rule.waitForText("Staro ime")
        rule.onNodeWithText("Preimenuj").performClick()
        rule.onAllNodesWithText("Staro ime")[1].performTextReplacement("Novo ime")
        rule.onNodeWithText("Shrani").performClick()
        rule.waitForText("Novo ime")
        assertEquals("Novo ime", inventure().single().naziv)
    }

    @Test fun deletesACountWithAllItsEntriesAfterConfirming() {
        val id = TestSupport.seed("Za brisanje", "ABC123" to 2, "XYZ789" to 3)
        rule.waitForText("Vnosov: 2   Skupaj: 5 kos")
        rule.onNodeWithText("Izbriši").performClick()
        rule.onAllNodesWithText("Izbriši")[1].performClick()
        rule.waitUntil(5000) { inventure().isEmpty() }
        assertEquals(0, runBlocking { repository.getVnosiCount(id).first() })
    }

    @Test fun exportsTheFixedWidthTxtFile() {
        TestSupport.seed("Txt", "ABC" to 42, "12345678901234" to 1_000_000, "" to 1)
        rule.waitForText("Vnosov: 3   Skupaj: 1000043 kos")
        rule.onNodeWithText("TXT").performClick()
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        rule.waitUntil(5000) { ShadowLooper.idleMainLooper(); dir.listFiles()?.any { it.name.startsWith("Inventura_Txt_") } == true }
        val file = dir.listFiles()!!.first { it.name.startsWith("Inventura_Txt_") }
        rule.waitUntil(5000) { file.length() == 42L }
        assertEquals("ABC              42\r\n2345678901234999999\r\n", file.readText())
    }

    @Test fun pdfExportIsRefusedWhileUnregistered() {
        TestSupport.seed("Pdf", "ABC" to 1)
        rule.waitForText("Pdf")
        rule.onNodeWithText("PDF (Pro)").performClick()
        rule.waitForIdle()
        assertEquals("Registrirajte aplikacijo za izvoz", ShadowToast.getTextOfLatestToast())
    }

    @Test fun sendsTheTxtByEmailThroughAChooser() {
        TestSupport.seed("Mail", "ABC" to 1)
        rule.waitForText("Mail")
        rule.onNodeWithText("Pošlji TXT").performClick()
        var chooser: Intent? = null
        rule.waitUntil(5000) { ShadowLooper.idleMainLooper(); chooser = shadowOf(rule.activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.example.myapplication.fileprovider", uri.authority)
        assertTrue(uri.lastPathSegment!!.startsWith("Inventura_Mail_"))
    }

    @Test fun aFourSecondPressOpensTheMasterKeyDialogAndAWrongKeyIsRefused() {
        val icon = rule.onNodeWithContentDescription("Nastavitve (dolg pritisk za Admin)")
        icon.performTouchInput { down(center) }
        Thread.sleep(4100)
        rule.mainClock.advanceTimeBy(4100)
        icon.performTouchInput { up() }
        rule.waitForText("Master ključ")
        rule.onNodeWithText("Master ključ").performTextInput("NAPACEN-KLJUC")
        rule.onNodeWithText("Odpri").performClick()
        rule.waitForIdle()
        assertEquals("Napačen master ključ", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Admin dostop").assertExists()
    }
}
