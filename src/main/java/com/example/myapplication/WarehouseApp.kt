/*
 * Hosts every screen in one navigation graph inside the app theme and a full-size surface. Screens
 * receive the shared NavController and move between routes by their string names, which must match
 * the ones registered here. The vnos and pregled routes carry an inventura id as an Int path
 * argument.
 */
package com.example.myapplication

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.myapplication.ui.screens.AdminPanelScreen
import com.example.myapplication.ui.screens.InventuraListScreen
import com.example.myapplication.ui.screens.PregledScreen
import com.example.myapplication.ui.screens.SettingsScreen
import com.example.myapplication.ui.screens.SplashScreen
import com.example.myapplication.ui.screens.VnosScreen
import com.example.myapplication.ui.theme.MyApplicationTheme

/**
 * The app's navigation graph, starting at the splash screen.
 */
@Composable
fun WarehouseApp() {
    MyApplicationTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Remembered, so the controller and its back stack survive recomposition.
            val navController = rememberNavController()
            NavHost(navController = navController, startDestination = "splash_screen") {
                composable("splash_screen") { SplashScreen(navController) }
                composable("inventura_list_screen") { InventuraListScreen(navController) }
                composable("admin_panel") { AdminPanelScreen() }
                composable("settings") { SettingsScreen(navController) }
                // {id} is parsed as an Int, so vnos_screen/5 passes 5 to the screen; the ?: 0
                // fallback applies only when no arguments bundle exists.
                composable("vnos_screen/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
                    VnosScreen(navController, it.arguments?.getInt("id") ?: 0)
                }
                composable("pregled_screen/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
                    PregledScreen(navController, it.arguments?.getInt("id") ?: 0)
                }
            }
        }
    }
}
