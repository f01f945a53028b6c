/*
 * Bundles a company's name, address, tax number and contacts as strings.
 */
package com.example.myapplication.utils

/**
 * Every field has a default, so it can be built without arguments.
 */
data class CompanyData(
    val companyName: String = "",
    val address: String = "",
    val postCode: String = "",
    val city: String = "",
    val taxNumber: String = "",
    val phone: String = "",
    val email: String = ""
)
