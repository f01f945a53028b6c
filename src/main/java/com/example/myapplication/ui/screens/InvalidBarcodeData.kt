/*
 * Groups a scanned code with its detected format and quantity, all kept as strings.
 */
package com.example.myapplication.ui.screens

data class InvalidBarcodeData(
    val code: String,
    val detectedFormat: String,
    val quantity: String
)
