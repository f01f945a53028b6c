package com.example.myapplication

import android.app.Application
import com.example.myapplication.di.AppContainer
import com.example.myapplication.di.AppDataContainer

/**
 * Razred `InventuraApplication` je glavni razred aplikacije, ki upravlja življenjski cikel in
 * inicializacijo aplikacije.
 *
 * Ta razred ima nalogo, da ob zagonu aplikacije ustvari instanco `AppContainer` (Data Container).
 * `AppContainer` vsebuje vse odvisnosti (npr. pristop do podatkovne baze), ki jih potrebuje
 * ostatek aplikacije za delovanje.
 *
 * @see Application Bazni razred Android aplikacije.
 * @see AppDataContainer Konkretna implementacija kontejnerja odvisnosti.
 * @see AppContainer Vmesnik, ki definira strukturo kontejnerja odvisnosti.
 */
class InventuraApplication : Application() {

	/**
	 * Spremenljivka, ki drži referenco na instanco kontejnerja z odvisnostmi.
	 */
	lateinit var container: AppContainer

	/**
	 * Ta metoda je klicana enkrat, ko se aplikacija zažene.
	 * Ustvari in inicializira kontejner odvisnosti.
	 */
	override fun onCreate() {
		// Application.onCreate runs before any activity is created, so the container assigned
		// below is ready when screens read it. Reading the lateinit container before that
		// assignment throws UninitializedPropertyAccessException.
		super.onCreate()

		// Ustvari in shrani instanco AppDataContainer, ki bo preskrbovala druge komponente aplikacije
		// s potrebnimi odvisnostmi.
		container = AppDataContainer(this)
	}
}
