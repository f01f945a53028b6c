/*
 * Shows a centered logo and title, then moves to the inventory list route after three seconds or
 * on a tap anywhere on the screen. Both the timer and the tap go through one navigation lambda.
 * That lambda removes the splash route from the back stack, so the two paths leave the screen in
 * the same way. A preview renders the screen inside the app theme.
 */
package com.example.myapplication.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.example.myapplication.R
import com.example.myapplication.ui.theme.MyApplicationTheme

import kotlinx.coroutines.delay

@Composable
fun SplashScreen(navController: NavController) {

    val navigateToMainScreen: () -> Unit = {
        navController.navigate("inventura_list_screen") {
            // Popping up to the splash route with inclusive set removes the splash itself, so
            // pressing Back on the list does not return here.
            popUpTo("splash_screen") {
                inclusive = true
            }
            // A second tap, or the timer after a tap, finds the list on top and reuses it.
            launchSingleTop = true
        }

    }
    // A constant key starts this effect once, when the screen enters composition, and not on each
    // recomposition. If the screen leaves composition first, the delay is cancelled.
    LaunchedEffect(key1 = true) {
        // 3000 ms gives a three-second wait before the automatic move.
        delay(3000L)
        navigateToMainScreen()
    }
    // Container that fills the entire screen
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clickable { navigateToMainScreen() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        Image(
            painter = painterResource( id = R.drawable.moj_logo),
            contentDescription = "Logo programa",
            modifier = Modifier.size(128.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Inventura Pro",
            style = MaterialTheme.typography.headlineSmall,
        )
    }
}

@Preview(showBackground = true)
@Composable
fun SplashScreenPreview() {
    MyApplicationTheme {
        // A fresh controller with no graph is enough to render the layout.
        SplashScreen(navController = rememberNavController())
    }
}
