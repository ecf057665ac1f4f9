/*
 * Decodes the URL-safe Base64 route argument json into text and shows it on AnnouncementScreen,
 * with a back action that pops the navigation stack.
 */
package com.example.luntan.navigation

import android.util.Base64
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.luntan.screens.AnnouncementScreen

internal class AnnouncementDestination(
    private val navController: NavHostController,
    private val isDarkTheme: Boolean,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val base = backStackEntry.arguments?.getString("json") ?: ""
        // Malformed Base64 throws inside runCatching, so bad input and a missing argument both
        // yield empty text rather than a crash.
        val json = runCatching { String(Base64.decode(base, Base64.URL_SAFE or Base64.NO_WRAP)) }
            .getOrDefault("")
        val onBack: () -> Unit = { navController.popBackStack() }
        AnnouncementScreen(json, onBack, isDarkTheme)
    }
}
