/*
 * Shows an announcement's cover image at full width and, when it is tapped, stores the cover URL
 * in the shared imageToZoom state so any composable reading that state recomposes.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.luntan.model.ImageAnnouncement

@Composable
internal fun ColumnScope.ImageAnnouncementCardCoverContent(
    announcement: ImageAnnouncement,
    imageLoadingBackground: Color,
    imageToZoom: MutableState<String>
) {
    SafeZoomableImage(
        imageUrl = announcement.coverUrl,
        contentDescription = announcement.title,
        modifier = Modifier.fillMaxWidth(),
        onZoomClick = remember(announcement) {
            {
                // A blank cover URL leaves imageToZoom unchanged.
                if (announcement.coverUrl.isNotBlank()) {
                    imageToZoom.value = announcement.coverUrl
                }
            }
        },
        backgroundColor = imageLoadingBackground
    )
}
