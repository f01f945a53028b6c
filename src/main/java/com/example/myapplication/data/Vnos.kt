package com.example.myapplication.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Predstavlja en posamezen vnos v inventuro (npr. skeniran artikel).
 *
 * Razred `Vnos` je označen z anotacijo `@Entity`, kar pomeni, da Room knjižnica ve, da gre za
 * model za tabelo `Vnos` v bazi. `@PrimaryKey` in `@ForeignKey` določata bistvene lastnosti relacijske
 * baze podatkov.
 *
 * @param id Edinstven identifikator vsakega vnosa, ki se samodejno generira (`autoGenerate = true`).
 * @param inventuraId **Tuji ključ (foreign key)**, ki povezuje ta vnos z določeno inventuro iz tabele `Inventura`.
 * `onDelete = ForeignKey.CASCADE` pomeni, da se bodo ob izbrisu inventure avtomatično izbrisali tudi vsi njeni vnosi.
 * @param koda Vrednost artikelske kode ali serijske številke.
 * @param kolicina Število vnesenih kosov za to vrstico.
 * @param vrstaKode Vrsta vnesene kode, ki pojasnjuje, ali je šlo za artikelsko, serijsko ali drugo kodo.
 * @param datum Čas ustvarjanja zapisa. Uporablja trenutni sistemski čas v milisekundah.
 */
@Entity(
	tableName = "Vnos",
	foreignKeys = [
		ForeignKey(
			entity = Inventura::class,
			parentColumns = ["id"],
			childColumns = ["inventuraId"],
			onDelete = ForeignKey.CASCADE
		)
	]
)
/**
 * The datum default is taken when each Vnos object is built, not when it is stored, and copy()
 * keeps the old value. inventuraId must name an existing Inventura, or the insert fails on the
 * foreign key. An id of 0 gets a generated one.
 */
data class Vnos(
	@PrimaryKey(autoGenerate = true)
	val id: Int = 0,
	val inventuraId: Int,
	val koda: String,
	val kolicina: Int,
	val vrstaKode: String,
	val datum: Long = System.currentTimeMillis()
)
