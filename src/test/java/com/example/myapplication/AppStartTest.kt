package com.example.myapplication

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.example.myapplication.TestSupport.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android does (InventuraApplication, then MainActivity), lets the splash's
 * timer run out and prints what the screen shows. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsTheSplashThenTheInventoryList() {
        TestSupport.reset()
        rule.onNodeWithContentDescription("Logo programa").assertExists()
        rule.onNodeWithText("Inventura Pro").assertExists()
        rule.waitForText("Inventure")
        rule.onNodeWithText("Brezplačna različica", substring = true).assertExists()
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
    }
}
