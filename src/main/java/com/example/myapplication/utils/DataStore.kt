package com.example.myapplication.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's one preferences store: licence state, company data and scanner settings.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
