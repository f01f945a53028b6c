package com.example.myapplication.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Glavni razred baze podatkov.
 */
@Database(entities = [Inventura::class, Vnos::class], version = 2, exportSchema = false)
abstract class InventuraDatabase : RoomDatabase() {
	abstract fun inventuraDao(): InventuraDao

	companion object {
		/**
		 * Volatile lets callers read Instance without the lock and still see the database built
		 * inside synchronized.
		 */
		@Volatile
		private var Instance: InventuraDatabase? = null

		/**
		 * Later calls return the first instance and ignore their context argument.
		 */
		fun getDatabase(context: Context): InventuraDatabase {
			return Instance ?: synchronized(this) {
				Room.databaseBuilder(context, InventuraDatabase::class.java, "inventura_database")
					// Če se shema spremeni, se podatki izbrišejo in baza se ustvari na novo
					.fallbackToDestructiveMigration()
					.build()
					.also { Instance = it }
			}
		}
	}
}
