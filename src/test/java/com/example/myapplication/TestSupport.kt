/*
 * Gives tests the application's own repository and a way to start clean. reset empties the Room
 * tables and the DataStore settings and points external storage at one temporary folder. seed
 * builds a count through the repository, then waits until it appears in order to learn its
 * generated id.
 */
package com.example.myapplication

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.myapplication.data.Inventura
import com.example.myapplication.data.InventuraDatabase
import com.example.myapplication.data.InventuraRepository
import com.example.myapplication.data.Vnos
import com.example.myapplication.utils.dataStore
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowEnvironment

/** The app's own container, database and settings store; emptied so tests don't share state. */
object TestSupport {
    /**
     * These are getters, so each access reads the application that Robolectric made for the
     * current test.
     */
    val app: InventuraApplication get() = ApplicationProvider.getApplicationContext()
    val repository: InventuraRepository get() = app.container.inventuraRepository

    /** One external storage folder for the whole run: FileProvider caches its roots. */
    private val storage by lazy { Files.createTempDirectory("storage") }

    fun reset() {
        // Room refuses clearAllTables on the main thread, so this runs on the IO dispatcher and
        // blocks until both stores are empty.
        runBlocking(Dispatchers.IO) {
            InventuraDatabase.getDatabase(app).clearAllTables()
            app.dataStore.edit { it.clear() }
        }
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
    }

    /** Waits until some node shows the text, as the screens fill in from Room and DataStore. */
    fun ComposeTestRule.waitForText(text: String) = waitUntil(5000) {
        // Throws if no node shows the text within 5 seconds.
        onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Stores a count with the given entries (code to quantity) and returns its id. */
    fun seed(naziv: String, vararg vnosi: Pair<String, Int>): Int = runBlocking {
        repository.insertInventura(Inventura(naziv = naziv, datum = "01.12.2026 10:00"))
        // The id is generated on insert, so it is read back by name. Names must differ within one
        // test, because the first match wins.
        val id = repository.getAllInventure().first { list -> list.any { it.naziv == naziv } }
            .first { it.naziv == naziv }.id
        vnosi.forEach { (koda, kolicina) ->
            repository.insertVnos(Vnos(inventuraId = id, koda = koda, kolicina = kolicina, vrstaKode = "CODE39"))
        }
        id
    }
}
