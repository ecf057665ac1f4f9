/*
 * Draws the scrolling announcement strip as a full-width box whose background fades from a
 * translucent accent tint at both edges to the card color in the middle, and passes the
 * announcements and click callback straight to ScrollingAnnouncementBanner.
 */
package com.example.luntan.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.ui.components.ScrollingAnnouncementBanner

@Composable
internal fun ColumnScope.AnnouncementBannerContent(
    cardBackground: Color,
    scrollingAnnouncements: List<ScrollingAnnouncement>,
    onAnnouncementClick: (String) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.horizontalGradient(
                    listOf(
                        AccentPinkLight.copy(alpha = 0.3f),
                        cardBackground,
                        AccentPinkLight.copy(alpha = 0.3f)
                    )
                )
            )
    ) {
        ScrollingAnnouncementBanner(scrollingAnnouncements, onAnnouncementClick, Modifier.fillMaxWidth())
    }
}
