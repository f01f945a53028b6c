package com.example.myapplication.ui.screens

/**
 * Preveri EAN13 validnost: 13 števk, zadnja je kontrolna.
 */
fun validateEAN13(koda: String): Boolean {
    // This guard must run before the toInt mapping below, which would throw on non-digit
    // characters.
    if (koda.length != 13 || !koda.all { it.isDigit() }) return false
    
    val cifre = koda.map { it.toString().toInt() }
    val kontrolna = cifre.last()
    
    // EAN-13 weights the digits at even indices 0..10 by 1 and those at odd indices 1..11 by
    // 3. For 4006381333931 that gives 20 + 23*3 = 89, so the check digit is (10 - 9) % 10 = 1.
    val vsota = cifre.slice(0..10 step 2).sum() + 
               cifre.slice(1..11 step 2).sum() * 3
    
    // The outer % 10 turns a sum ending in 0 into check digit 0 instead of 10.
    val izracun = (10 - (vsota % 10)) % 10
    return kontrolna == izracun
}
