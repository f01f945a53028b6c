/*
 * Tests the entry screen in two ways. The first tests drive the real app through Compose: they
 * open the seeded count from the list, type or scan, and then check both the screen and the stored
 * entries. The rest call the screen's barcode handler directly with fake frames and barcodes. Each
 * test has its own scan states, so mode, pending codes and flags can be set before a read and
 * checked after it. Timestamps are chosen to fall inside or outside the scanner's time windows.
 */
package com.example.myapplication

import android.Manifest
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.input.TextFieldValue
import com.example.myapplication.TestSupport.repository
import com.example.myapplication.TestSupport.waitForText
import com.example.myapplication.ui.InventuraViewModel
import com.example.myapplication.ui.screens.BarcodeScanHandler
import com.example.myapplication.ui.screens.InvalidBarcodeData
import com.example.myapplication.ui.screens.ScanMode
import com.example.myapplication.ui.screens.ScanStates
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import java.lang.reflect.Proxy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** Entering stock at vnos_screen/{id}, reached from the list, and the scanner's rules. */
@RunWith(RobolectricTestRunner::class)
class VnosScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private var id = 0

    @Before fun start() {
        TestSupport.reset()
        id = TestSupport.seed("Zaloga")
    }

    /**
     * Goes from the start screen to the count list and then to the seeded count's entry screen;
     * each wait covers data loading asynchronously.
     */
    private fun openVnos() {
        rule.onNodeWithText("Inventura Pro").performClick()
        rule.waitForText("Zaloga")
        rule.onNodeWithText("Vnos").performClick()
        rule.waitForText("Zadnji vnosi")
    }

    private fun vnosi() = runBlocking { repository.getAllVnosiForInventura(id).first() }

    @Test fun typedCodeAndQuantityAreSavedAndListed() {
        openVnos()
        rule.onNodeWithText("Koda").performTextInput("4006381333931")
        // The quantity field starts at 1, so it is found by that text and replaced.
        rule.onNodeWithText("1").performTextReplacement("3")
        rule.onNodeWithText("Dodaj").performClick()
        rule.waitForText("EAN13  3 kos")
        assertEquals(listOf(Triple("4006381333931", 3, "EAN13")), vnosi().map { Triple(it.koda, it.kolicina, it.vrstaKode) })
    }

    @Test fun badEntriesAreRefused() {
        openVnos()
        rule.onNodeWithText("Dodaj").performClick()
        rule.waitForText("Koda ne sme biti prazna")
        // The 14-digit input is not kept: the next step finds the field holding only ABC.
        rule.onNodeWithText("Koda").performTextInput("12345678901234")
        rule.onNodeWithText("Koda").performTextInput("ABC")
        rule.onNodeWithText("1").performTextReplacement("0")
        rule.onNodeWithText("Dodaj").performClick()
        rule.waitForText("Količina mora biti pozitivno število")
        // The screen refuses a 13-digit code with a wrong check digit and opens a dialog, whereas
        // a direct dodajVnos call stores such a code as CODE39.
        rule.onNodeWithText("ABC").performTextReplacement("4006381333932")
        rule.onNodeWithText("0").performTextReplacement("2")
        rule.onNodeWithText("Dodaj").performClick()
        rule.waitForText("Neveljavna koda")
        rule.onNodeWithText("Razlog: EAN-13 (ročni vnos)", substring = true).assertExists()
        rule.onNodeWithText("V redu").performClick()
        rule.waitForIdle()
        assertEquals(emptyList<Any>(), vnosi())
    }

    @Test fun cameraModeWithPermissionShowsAndSurvivesTheMissingCamera() {
        // With camera permission granted, the screen shows the scan mode controls, starting at
        // AUTO.
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithText("Inventura Pro").performClick()
        rule.waitForText("Zaloga")
        rule.onNodeWithText("Vnos").performClick()
        rule.waitForText("AUTO")
        // CameraX finds no camera device here: the bind is tried, logged, and the screen goes on.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowLog.getLogsForTag("VnosScreen").any { it.msg == "Camera bind failed" } }
        // M1 arms a single scan with Skeniraj; M2 brings back the Koda text field.
        rule.onNodeWithText("M1").performClick()
        rule.onNodeWithText("Skeniraj").performClick()
        rule.waitForText("Čakam na kodo…")
        rule.onNodeWithText("M2").performClick()
        rule.waitForText("Koda")
    }

    // The scanner's rules: barcodes as a frame yields them, handed to the screen's handler.
    private val scan = ScanStates().apply { overlayDurationMs.value = 0L }
    /**
     * The error text, the data for the invalid-code dialog and the code field are written by the
     * handler and read by the tests.
     */
    private val error = mutableStateOf<String?>(null)
    private val invalid = mutableStateOf<InvalidBarcodeData?>(null)
    private val koda = mutableStateOf("")
    private val frame = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, _, _ -> null } as ImageProxy

    /**
     * A barcode whose raw and display values are the given text and whose format and value type
     * are 0; all other methods return null, as does every method of the frame above.
     */
    private fun barcode(raw: String) = Barcode(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BarcodeSource::class.java)) { _, m, _ ->
        when (m.name) { "getRawValue", "getDisplayValue" -> raw; "getFormat", "getValueType" -> 0; else -> null }
    } as BarcodeSource)

    private fun read(now: Long, vararg codes: String) {
        // Each read builds a fresh view model and handler at time now, with the quantity field at
        // 5, and passes all the codes as one frame's result.
        val viewModel = InventuraViewModel(repository)
        BarcodeScanHandler(
            TestSupport.app, MainScope(), frame, now, error, scan.mode, scan.lastValidCode, scan.lastScannedTime,
            scan.isProcessing, scan.lastScanTime, viewModel, id, scan.pendingShortCode, invalid, scan.overlayActive,
            scan.allowScanning, scan.waitingForScan, mutableStateOf(TextFieldValue("5")), koda, scan.overlayDurationMs
        )(codes.map { barcode(it) })
        // About 400 ms of idling the main looper lets the handler's MainScope work and the
        // repository writes finish before the assertions.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
    }

    @Test fun autoSavesAGoodCodeOnceWithinThreeSecondsAndReportsABadEan13() {
        // The second read, 1 s later, repeats the saved code within the 3-second window and stores
        // nothing. The bad EAN-13 read at 20 s is reported, not stored.
        read(10_000, "4006381333931")
        read(11_000, "4006381333931")
        read(20_000, "4006381333932")
        assertEquals("EAN-13", invalid.value?.detectedFormat)
        assertEquals(listOf("4006381333931"), vnosi().map { it.koda })
        // With the overlay duration set to 0, neither flag stays set after the reads.
        assertFalse(scan.isProcessing.value || scan.overlayActive.value)
    }

    @Test fun shortCodesNeedTwoReadsAndLongOnesAreReported() {
        // The first read of a 10-digit code only sets it pending, with no report; the second read,
        // 10 s later, reports it as short.
        read(10_000, "1234567890")
        assertNull(invalid.value)
        read(20_000, "1234567890")
        assertEquals(InvalidBarcodeData("1234567890", "Kratka koda (10 mest)", "1"), invalid.value)
        read(30_000, "12345678901234")
        // A 14-character code is reported as too long, and none of these reads stores an entry.
        assertEquals("Predolga koda (14 znakov, max 13)", invalid.value?.detectedFormat)
        assertEquals(emptyList<Any>(), vnosi())
    }

    @Test fun m1RefusesABadEan13AndDisarms() {
        // Arms M1 by hand. After the bad code, both allowScanning and waitingForScan are cleared.
        scan.mode.value = ScanMode.M1
        scan.waitingForScan.value = true
        read(10_000, "4006381333932")
        assertEquals("EAN-13", invalid.value?.detectedFormat)
        assertFalse(scan.allowScanning.value || scan.waitingForScan.value)
        assertEquals(emptyList<Any>(), vnosi())
    }

    @Test fun m2FillsTheCodeFieldWithoutSaving() {
        scan.mode.value = ScanMode.M2
        // In M2 the read only fills the code field and turns scanning off.
        read(10_000, "ABC-12")
        assertEquals("ABC-12", koda.value)
        assertFalse(scan.allowScanning.value)
        assertEquals(emptyList<Any>(), vnosi())
    }

    @Test fun twoCodesInOneFrameAreRefused() {
        // Two codes in one frame give an error that names both, in order, and neither code is
        // stored.
        read(10_000, "4006381333931", "ABC-12")
        assertEquals("⚠️ Zaznanih 2 kod naenkrat: 4006381333931, ABC-12", error.value)
        assertEquals(emptyList<Any>(), vnosi())
    }
}
