/*
 * Navigates to the review route for one inventory by putting its id into the route path.
 */
package com.example.myapplication.ui.screens

import androidx.navigation.NavController
import com.example.myapplication.data.Inventura

internal class OpenPregledAction(
    private val navController: NavController,
    private val inventura: Inventura
) : Function0<Unit> {
    override operator fun invoke() {
        navController.navigate("pregled_screen/${inventura.id}")
    }
}
