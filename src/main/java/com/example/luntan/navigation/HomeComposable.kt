/*
 * Builds the home destination of a navigation graph: an instance is created with shared state
 * holders and callbacks, and its invoke extension renders HomeScreen inside an
 * AnimatedContentScope. The current values of the announcement, carousel, image and loading states
 * are passed down as plain data. The screen's dataLoader callback instead hands the holders
 * themselves to refreshAllDataAction. Clicks flow back out: URLs go to openUrl with the stored
 * context, and announcement clicks navigate to the simpleAnnouncementDetail route.
 */
package com.example.luntan.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.luntan.model.CarouselItem
import com.example.luntan.model.ImageAnnouncement
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.screens.HomeScreen

/**
 * Holds MutableState handles rather than values, so the screen reads the current value on each
 * recomposition and refreshAllDataAction can write results back into the same holders.
 */
internal class HomeComposable(
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
    private val onSettingsClicked: () -> Unit,
    private val context: Context,
    private val isDarkTheme: Boolean,
    private val homeAnnouncements: MutableState<List<HomeProcessedAnnouncement>>,
    private val isLoading: MutableState<Boolean>,
    private val scrollingAnnouncements: MutableState<List<ScrollingAnnouncement>>,
    private val carouselItems: MutableState<List<CarouselItem>>,
    private val imageAnnouncements: MutableState<List<ImageAnnouncement>>
) {
    /**
     * Declared as an operator extension on AnimatedContentScope taking a NavBackStackEntry, so an
     * instance can be called like a lambda of the shape a navigation composable destination uses;
     * backStackEntry itself is never read. The announcement click appends the already encoded JSON
     * straight onto the route string, so the value must stay a single path segment for that route
     * to match.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Reads .value here, so Compose tracks these states and recomposes the screen when
        // refreshAllDataAction replaces any list or flips isLoading.
        HomeScreen(
            modifier = Modifier.padding(innerPadding),
            navController = navController,
            onSettingsClicked = onSettingsClicked,
            homeAnnouncements = homeAnnouncements.value,
            isLoading = isLoading.value,
            dataLoader = {
                refreshAllDataAction(
                    isLoading = isLoading,
                    scrollingAnnouncements = scrollingAnnouncements,
                    carouselItems = carouselItems,
                    imageAnnouncements = imageAnnouncements,
                    homeAnnouncements = homeAnnouncements
                )
            },
            // 传递滚动公告数据
            scrollingAnnouncements = scrollingAnnouncements.value,
            onUrlClick = { url -> openUrl(context, url) },
            carouselItems = carouselItems.value,
            imageAnnouncements = imageAnnouncements.value,
            onAnnouncementClick = { encodedJson ->
                // 参数已是编码后的公告 JSON
                navController.navigate("simpleAnnouncementDetail/$encodedJson")
            },
            isDarkTheme = isDarkTheme  // 传递主题参数
        )
    }
}
