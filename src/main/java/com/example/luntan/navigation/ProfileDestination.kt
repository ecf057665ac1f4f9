/*
 * Builds the profile screen from state that the caller holds: the announcements list, a saved
 * scroll position and the app data view model. Actions on the screen become navigation or
 * callbacks: opening settings, moving to favorites, opening a URL, or pushing an announcement
 * detail route. Scroll changes write straight back to the shared position state, so returning to
 * this route restores the offset.
 */
package com.example.luntan.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.screens.ProfileScreen
import com.example.luntan.viewmodel.AppDataViewModel

internal class ProfileDestination(
    private val innerPadding: PaddingValues,
    private val onSettingsChange: (Boolean) -> Unit,
    private val onScreenChange: (String) -> Unit,
    private val navController: NavHostController,
    private val context: Context,
    private val appDataViewModel: AppDataViewModel,
    private val profileScrollPosition: MutableIntState,
    private val isDarkTheme: Boolean,
    private val scrollingAnnouncements: MutableState<List<ScrollingAnnouncement>>,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val modifier = Modifier.padding(bottom = innerPadding.calculateBottomPadding())
        val onSettings = { onSettingsChange(true) }
        val onFavorites = {
            onScreenChange("Favorites")
            navController.navigate("favorites")
        }
        // Reading value during composition makes this destination recompose whenever the list is
        // replaced.
        val announcements = scrollingAnnouncements.value
        val onUrl = { url: String -> openUrl(context, url) }
        // The string goes into the route path unchanged, so it must be valid as a path segment.
        val onDetail = { json: String -> navController.navigate("simpleAnnouncementDetail/$json") }
        val scrollPosition = profileScrollPosition.intValue
        val onScrollChange = { value: Int -> profileScrollPosition.intValue = value }
        ProfileScreen(modifier, onSettings, onFavorites, announcements, onUrl, onDetail, appDataViewModel, scrollPosition, onScrollChange, isDarkTheme)
    }
}
