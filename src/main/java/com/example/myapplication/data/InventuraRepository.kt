package com.example.myapplication.data

import kotlinx.coroutines.flow.Flow

/**
 * Repozitorij (skladišče) za vse podatke o inventurah in vnosih.
 * Deluje kot posrednik med ViewModeli in Room bazo (DAO).
 */
class InventuraRepository(private val inventuraDao: InventuraDao) {

	// --- Funkcije za Inventure ---
	fun getAllInventure(): Flow<List<Inventura>> = inventuraDao.getAllInventure()
	fun getInventura(id: Int): Flow<Inventura?> = inventuraDao.getInventura(id)
	suspend fun insertInventura(inventura: Inventura) {
		inventuraDao.insertInventura(inventura)
	}
	suspend fun deleteInventura(id: Int) {
		// Entries and the inventory are deleted in one transaction, so a failure leaves both in
		// place.
		inventuraDao.deleteInventura(id)
	}

	// --- Funkcije za Vnose ---
	fun getAllVnosiForInventura(inventuraId: Int): Flow<List<Vnos>> =
		inventuraDao.getAllVnosiForInventura(inventuraId)

	/**
	 * Poveže klic iz ViewModela s klicem v DAO razred za shranjevanje vnosa.
	 * @param vnos Vnos, ki ga je treba shraniti.
	 */
	suspend fun insertVnos(vnos: Vnos) {
		// An id of 0 gets a newly generated id, and an existing id overwrites that row.
		inventuraDao.insertVnos(vnos)
	}

	/**
	 * Poveže klic iz ViewModela s klicem v DAO razred za posodabljanje vnosa.
	 * @param vnos Vnos, ki ga je treba posodobiti.
	 */
	suspend fun updateVnos(vnos: Vnos) {
		// Matches the row by id. An entry whose id is not in the table changes nothing and raises
		// no error.
		inventuraDao.updateVnos(vnos)
	}

	/**
	 * Poveže klic iz ViewModela s klicem v DAO razred za brisanje vnosa.
	 * @param vnos Vnos, ki ga je treba izbrisati.
	 */
	suspend fun deleteVnos(vnos: Vnos) {
		// Rows are matched by primary key only, so the other fields of vnos are ignored.
		inventuraDao.deleteVnos(vnos)
	}


	suspend fun updateInventuraIme(id: Int, novoIme: String) {
		inventuraDao.updateInventuraIme(id, novoIme)
	}

	// --- Funkcije za Statistiko ---
	fun getVnosiCount(inventuraId: Int) = inventuraDao.getVnosiCount(inventuraId)
	/**
	 * These Flows emit again whenever the Vnos table changes, so the statistics stay current
	 * without reloading.
	 */
	fun getUniqueKodeCount(inventuraId: Int) = inventuraDao.getUniqueKodeCount(inventuraId)
	fun getTotalKolicina(inventuraId: Int) = inventuraDao.getTotalKolicina(inventuraId)
	fun getDuplicateKodeCount(inventuraId: Int) = inventuraDao.getDuplicateKodeCount(inventuraId)
}
