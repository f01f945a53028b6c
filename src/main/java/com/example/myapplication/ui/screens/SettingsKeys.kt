/*
 * Defines typed DataStore Preferences keys: seven string keys for company details and two integer
 * keys for scanner timings, with default timing constants below.
 */
package com.example.myapplication.ui.screens

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object SettingsKeys {
    // Company Info
    val COMPANY_NAME = stringPreferencesKey("company_name")
    val COMPANY_ADDRESS = stringPreferencesKey("company_address")
    /**
     * Kept as a string, so post codes with leading zeros keep them.
     */
    val COMPANY_POST_CODE = stringPreferencesKey("company_post_code")
    val COMPANY_CITY = stringPreferencesKey("company_city")
    val COMPANY_TAX_NUMBER = stringPreferencesKey("company_tax_number")
    val COMPANY_PHONE = stringPreferencesKey("company_phone")
    val COMPANY_EMAIL = stringPreferencesKey("company_email")

    // Scanner Settings
    val SCAN_DEBOUNCE = intPreferencesKey("scan_debounce")
    /**
     * The string passed to each key is its stored name, so renaming it leaves values saved under
     * the old name unread.
     */
    val OVERLAY_DURATION = intPreferencesKey("overlay_duration")
}

/** Scanner defaults in milliseconds, used while nothing is saved under SCAN_DEBOUNCE or OVERLAY_DURATION. */
const val DEFAULT_SCAN_DEBOUNCE = 1000
const val DEFAULT_OVERLAY_DURATION = 800
