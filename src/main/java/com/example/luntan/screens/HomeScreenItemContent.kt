/*
 * Renders one lazy-list row by looking up the announcement at an index and showing it as a padded
 * card with a remembered click handler.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.luntan.navigation.HomeProcessedAnnouncement

class HomeScreenItemContent(
    private val items: List<HomeProcessedAnnouncement>,
    private val navController: NavController,
    private val cardBackground: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because an out-of-range index throws from the list
        // lookup.
        val processedAnnouncement = items[index]
        // Keyed on the announcement and controller, so the same handler instance survives
        // recompositions until either one changes.
        val onAnnouncementClick = remember(processedAnnouncement, navController) {
            AnnouncementClick(processedAnnouncement, navController)
        }

        HomeTextAnnouncementCard(
            announcement = processedAnnouncement,
            onClick = onAnnouncementClick,
            modifier = Modifier.padding(horizontal = 20.dp),
            cardBackground = cardBackground
        )
    }
}
