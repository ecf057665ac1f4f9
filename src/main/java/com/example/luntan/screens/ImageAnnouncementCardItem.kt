/*
 * Wraps an announcement's cover image in a full-width, square-cornered card with a faint black
 * shadow, used as one item of a lazy list. The caller supplies the card and image-loading colors,
 * and the card passes the imageToZoom state on to ImageAnnouncementCardCoverContent, which draws
 * the cover and records zoom taps.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import com.example.luntan.model.ImageAnnouncement

@Composable
internal fun LazyItemScope.ImageAnnouncementCardItem(
    announcement: ImageAnnouncement,
    cardBackground: Color,
    imageLoadingBackground: Color,
    imageToZoom: MutableState<String>
) {
    // 图片卡片
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 8.dp,
                shape = RectangleShape,
                ambientColor = Color.Black.copy(alpha = 0.06f),
                spotColor = Color.Black.copy(alpha = 0.06f)
            ),
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        // Material3 Card gives its content a ColumnScope receiver, and
        // ImageAnnouncementCardCoverContent is declared as a ColumnScope extension, so it can only
        // be called inside a Column-like content block like this one.
        ImageAnnouncementCardCoverContent(announcement, imageLoadingBackground, imageToZoom)
    }
}
