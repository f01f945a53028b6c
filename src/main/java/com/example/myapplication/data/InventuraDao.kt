package com.example.myapplication.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object (DAO) za vse operacije z bazo podatkov.
 */
@Dao
interface InventuraDao {

	// --- Poizvedbe za Inventure ---
	@Query("SELECT * FROM Inventura ORDER BY id DESC")
	fun getAllInventure(): Flow<List<Inventura>>

	/**
	 * Emits null when no row has this id, for example after it is deleted.
	 */
	@Query("SELECT * FROM Inventura WHERE id = :id")
	fun getInventura(id: Int): Flow<Inventura?>

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun insertInventura(inventura: Inventura)

	@Query("DELETE FROM Inventura WHERE id = :id")
	suspend fun deleteInventuraById(id: Int)

	/**
	 * Najprej izbriše vse vnose inventure, nato še samo inventuro.
	 */
	@Transaction
	suspend fun deleteInventura(id: Int) {
		// Entries go first so the parent is never deleted while children still reference it.
		// @Transaction makes both deletes commit or roll back together.
		deleteVnosiByInventuraId(id)
		deleteInventuraById(id)
	}


	/**
	 * Changes only naziv. An unknown id updates no rows and raises no error.
	 */
	@Query("UPDATE Inventura SET naziv = :novoIme WHERE id = :id")
	suspend fun updateInventuraIme(id: Int, novoIme: String)


	// --- Poizvedbe za Vnose ---
	@Query("SELECT * FROM Vnos WHERE inventuraId = :inventuraId ORDER BY datum DESC")
	fun getAllVnosiForInventura(inventuraId: Int): Flow<List<Vnos>>

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun insertVnos(vnos: Vnos)

	/**
	 * UPDATE operacija za posodabljanje obstoječega vnosa.
	 * Room prepozna entiteto, ki ima nastavljen 'id', in jo posodobi.
	 */
	@Update
	suspend fun updateVnos(vnos: Vnos)

	/**
	 * DELETE operacija za brisanje izbranega vnosa.
	 */
	@Delete
	suspend fun deleteVnos(vnos: Vnos)

	@Query("DELETE FROM Vnos WHERE inventuraId = :inventuraId")
	suspend fun deleteVnosiByInventuraId(inventuraId: Int)


	// --- Poizvedbe za Statistiko inventure ---
	@Query("SELECT COUNT(id) FROM Vnos WHERE inventuraId = :inventuraId")
	fun getVnosiCount(inventuraId: Int): Flow<Int?>

	/**
	 * Counts each code once, whatever its vrstaKode.
	 */
	@Query("SELECT COUNT(DISTINCT koda) FROM Vnos WHERE inventuraId = :inventuraId")
	fun getUniqueKodeCount(inventuraId: Int): Flow<Int?>

	/**
	 * SUM returns NULL when the inventory has no entries, hence Int?. For example, quantities 3
	 * and 5 give 8.
	 */
	@Query("SELECT SUM(kolicina) FROM Vnos WHERE inventuraId = :inventuraId")
	fun getTotalKolicina(inventuraId: Int): Flow<Int?>

	/**
	 * Counts codes, not rows, whatever their vrstaKode, and a code seen three times counts once.
	 * For example, codes A, A, A, B, B, C give 2. The outer COUNT(*) yields 0, not null, when
	 * there are none.
	 */
	@Query("""
        SELECT COUNT(*) FROM (
            SELECT COUNT(koda) 
            FROM Vnos 
            WHERE inventuraId = :inventuraId
            GROUP BY koda 
            HAVING COUNT(koda) > 1
        )
    """)
	fun getDuplicateKodeCount(inventuraId: Int): Flow<Int?>
}
