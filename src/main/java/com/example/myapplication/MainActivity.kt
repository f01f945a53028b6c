package com.example.myapplication

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Glavna aktivnost (vstopna točka) aplikacije.
 *
 * Ta razred je v celoti napisan v Jetpack Compose programskem pristopu.
 * Njegova edina naloga je, da nastavi vsebino zaslona na `WarehouseApp()`.
 * Ves dejanski UI in logika sta definirana v Compose funkcijah.
 *
 * @see ComponentActivity Bazni razred za aktivnosti, ki uporabljajo Jetpack Compose.
 * @see WarehouseApp Glavna UI funkcija aplikacije.
 */
class MainActivity : ComponentActivity() {
	/**
	 * Ta metoda se kliče ob zagonu aktivnosti.
	 * Edina vrstica kode poskrbi za to, da Android platform prikaže naš Compose UI.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		// super.onCreate must run first, or Android throws SuperNotCalledException.
		super.onCreate(savedInstanceState)

		// setContent makes the Compose tree the activity's whole content view, so no XML layout is
		// inflated.
		setContent {
			WarehouseApp()
		}
	}
}
