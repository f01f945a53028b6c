package com.example.myapplication.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Predstavlja eno inventuro v bazi podatkov.
 * Ima lastno tabelo z imenom "Inventura".
 */
@Entity(tableName = "Inventura")
data class Inventura(
	@PrimaryKey(autoGenerate = true)
	val id: Int = 0,
	val naziv: String,
	val datum: String
)
