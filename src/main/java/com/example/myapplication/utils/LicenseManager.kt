/*
 * Checks license keys against a fixed master key or a key tied to the current weekday, and saves a
 * successful registration in Preferences DataStore. isValidLicenseKey gates registerLicense, which
 * writes the key and a registered flag in one edit. isRegistered, isRegisteredSuspend and
 * getLicenseKey read those entries back, and unregister removes both. Registration state is only
 * the stored flag, so a day key accepted once stays registered on later days.
 */
package com.example.myapplication.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.util.Calendar

object LicenseManager {
    private val LICENSE_KEY = stringPreferencesKey("license_key")
    private val IS_REGISTERED = booleanPreferencesKey("is_registered")

    // Master key parts, joined with "-"
    private val secretPart1 = "SECRET_PART_1_PLACEHOLDER".toByteArray()
    private val secretPart2 = "SECRET_PART_2_PLACEHOLDER".toByteArray()
    private val secretPart3 = "SECRET_PART_3_PLACEHOLDER".toByteArray()
    
    private val dayTwoKey = "DAILY_KEY_2_PLACEHOLDER".toByteArray()
    private val dayThreeKey = "DAILY_KEY_3_PLACEHOLDER".toByteArray()
    private val dayFourKey = "DAILY_KEY_4_PLACEHOLDER".toByteArray()
    private val dayFiveKey = "DAILY_KEY_5_PLACEHOLDER".toByteArray()
    private val daySixKey = "DAILY_KEY_6_PLACEHOLDER".toByteArray()
    private val daySevenKey = "DAILY_KEY_7_PLACEHOLDER".toByteArray()
    private val dayOneKey = "DAILY_KEY_1_PLACEHOLDER".toByteArray()

    private fun getSecretKey(): String {
        return String(secretPart1) + "-" + String(secretPart2) + "-" + String(secretPart3)
    }

    /**
     * Rebuilt on every read by joining the three parts as part1-part2-part3.
     */
    val MASTER_KEY get() = getSecretKey()

    // Daily key for a Calendar.DAY_OF_WEEK value
    private fun getDK(day: Int): String {
        val bytes = when (day) {
            2 -> dayTwoKey
            3 -> dayThreeKey
            4 -> dayFourKey
            5 -> dayFiveKey
            6 -> daySixKey
            7 -> daySevenKey
            1 -> dayOneKey
            else -> byteArrayOf()
        }
        return String(bytes)
    }

    /**
     * Must stay below the day key fields, because object properties initialise in declaration
     * order and getDK would otherwise read unset arrays. Calendar.MONDAY is 2, so each entry maps
     * a constant to the key with the same number.
     */
    private val dailyKeys = mapOf(
        Calendar.MONDAY to getDK(2),
        Calendar.TUESDAY to getDK(3),
        Calendar.WEDNESDAY to getDK(4),
        Calendar.THURSDAY to getDK(5),
        Calendar.FRIDAY to getDK(6),
        Calendar.SATURDAY to getDK(7),
        Calendar.SUNDAY to getDK(1)
    )

    /**
     * Both comparisons trim the input, so surrounding whitespace is accepted.
     */
    fun isValidLicenseKey(key: String): Boolean {
        // Check master key first
        if (key.trim() == getSecretKey()) return true
        
        val todayKey = getTodayKey()
        return key.trim() == todayKey
    }

    // Key valid for the current day of the week
    fun getTodayKey(): String {
        // Uses the device's default time zone, so the accepted key changes at local midnight.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        return dailyKeys[today] ?: "UNKNOWN"
    }

    suspend fun registerLicense(context: Context, key: String): Boolean {
        // The untrimmed key is what gets stored, even though validation trimmed it.
        if (isValidLicenseKey(key)) {
            val dataStore: DataStore<Preferences> = context.dataStore
            dataStore.edit { preferences ->
                preferences[LICENSE_KEY] = key
                preferences[IS_REGISTERED] = true
            }
            return true
        }
        return false
    }

    fun isRegistered(context: Context): Flow<Boolean> {
        val dataStore: DataStore<Preferences> = context.dataStore
        // A missing flag reads as false, so a fresh install starts unregistered.
        return dataStore.data.map { preferences ->
            preferences[IS_REGISTERED] ?: false
        }
    }

    suspend fun isRegisteredSuspend(context: Context): Boolean {
        val dataStore: DataStore<Preferences> = context.dataStore
        // first() returns the current stored value and stops collecting.
        return dataStore.data.map { preferences ->
            preferences[IS_REGISTERED] ?: false
        }.first()
    }

    fun getLicenseKey(context: Context): Flow<String> {
        val dataStore: DataStore<Preferences> = context.dataStore
        // An empty string means no key has been stored.
        return dataStore.data.map { preferences ->
            preferences[LICENSE_KEY] ?: ""
        }
    }

    suspend fun unregister(context: Context) {
        val dataStore: DataStore<Preferences> = context.dataStore
        // Removing both entries makes isRegistered emit false and getLicenseKey emit an empty
        // string.
        dataStore.edit { preferences ->
            preferences.remove(LICENSE_KEY)
            preferences.remove(IS_REGISTERED)
        }
    }
}
