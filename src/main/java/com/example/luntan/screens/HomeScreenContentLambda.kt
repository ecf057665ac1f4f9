/*
 * Holds every argument HomeScreenContent needs and replays them when invoked, so the home screen
 * can be passed around as one composable object. The lists, loading flag and callbacks are
 * captured once at construction. Calling invoke inside composition forwards them by name,
 * unchanged, to HomeScreenContent. The fields are private vals, so showing changed data takes a
 * new instance.
 */
package com.example.luntan.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.example.luntan.model.CarouselItem
import com.example.luntan.model.ImageAnnouncement
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.navigation.HomeProcessedAnnouncement

class HomeScreenContentLambda(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val onSettingsClicked: () -> Unit,
    private val homeAnnouncements: List<HomeProcessedAnnouncement>,
    private val isLoading: Boolean,
    private val dataLoader: suspend () -> Unit,
    private val scrollingAnnouncements: List<ScrollingAnnouncement>,
    private val onUrlClick: (String) -> Unit,
    private val carouselItems: List<CarouselItem>,
    private val imageAnnouncements: List<ImageAnnouncement>,
    private val onAnnouncementClick: (String) -> Unit,
    private val isDarkTheme: Boolean
) {
    @Composable
    operator fun invoke() {
        HomeScreenContent(
            modifier = modifier,
            navController = navController,
            onSettingsClicked = onSettingsClicked,
            homeAnnouncements = homeAnnouncements,
            isLoading = isLoading,
            dataLoader = dataLoader,
            scrollingAnnouncements = scrollingAnnouncements,
            onUrlClick = onUrlClick,
            carouselItems = carouselItems,
            imageAnnouncements = imageAnnouncements,
            onAnnouncementClick = onAnnouncementClick,
            isDarkTheme = isDarkTheme
        )
    }
}
