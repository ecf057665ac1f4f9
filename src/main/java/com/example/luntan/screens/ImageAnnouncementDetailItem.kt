/*
 * Shows an announcement's body text and detail images in a ModernContentCard, and handles each
 * image zoom request by writing the requested URL into the shared imageToZoom state.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.luntan.model.ImageAnnouncement

@Composable
internal fun LazyItemScope.ImageAnnouncementDetailItem(
    announcement: ImageAnnouncement,
    cardBackground: Color,
    imageLoadingBackground: Color,
    imageToZoom: MutableState<String>
) {
    // Without a key, this lambda is created once for the life of the composable and keeps the
    // imageToZoom instance from the first composition.
    val onImageZoomRequest = remember { { url: String -> imageToZoom.value = url } }
    ModernContentCard(
        content = announcement.content,
        detailImages = announcement.detailImages,
        onImageZoomRequest = onImageZoomRequest,
        backgroundColor = cardBackground,
        imageBackground = imageLoadingBackground
    )
}
