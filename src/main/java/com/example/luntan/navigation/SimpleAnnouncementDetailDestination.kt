/*
 * Decodes the URL-safe Base64 route argument argsJson and shows SimpleAnnouncementDetailScreen
 * with the resulting text, a back action that pops the stack, and the theme flag.
 */
package com.example.luntan.navigation

import android.util.Base64
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.luntan.screens.SimpleAnnouncementDetailScreen

internal class SimpleAnnouncementDetailDestination(
    private val navController: NavHostController,
    private val isDarkTheme: Boolean,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val base = backStackEntry.arguments?.getString("argsJson") ?: ""
        // runCatching turns a decode failure into empty text, and a missing argument also decodes
        // to empty text, so neither case crashes here.
        val argsJson = runCatching { String(Base64.decode(base, Base64.URL_SAFE or Base64.NO_WRAP)) }
            .getOrDefault("")
        val onBack: () -> Unit = { navController.popBackStack() }
        SimpleAnnouncementDetailScreen(argsJson, onBack, isDarkTheme)
    }
}
