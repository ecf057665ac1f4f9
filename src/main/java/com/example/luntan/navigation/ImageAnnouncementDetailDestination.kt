package com.example.luntan.navigation

import android.util.Base64
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.luntan.screens.ImageAnnouncementDetailScreen

internal class ImageAnnouncementDetailDestination(
    private val navController: NavHostController,
    private val isDarkTheme: Boolean,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument becomes an empty string rather than null.
        val base = backStackEntry.arguments?.getString("announcementJson") ?: ""
        // Bytes are turned into text with the default charset; any decode error yields an empty
        // string.
        val announcementJson = runCatching {
            String(Base64.decode(base, Base64.URL_SAFE or Base64.NO_WRAP))
        }.getOrDefault("")
        val onBack: () -> Unit = { navController.popBackStack() }
        ImageAnnouncementDetailScreen(announcementJson, onBack, isDarkTheme)
    }
}
