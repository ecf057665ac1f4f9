/*
 * Shows an announcement's title and date in a ModernTitleCard with the caller's card background,
 * used as one lazy list item.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.luntan.model.ImageAnnouncement

@Composable
internal fun LazyItemScope.ImageAnnouncementTitleItem(
    announcement: ImageAnnouncement,
    cardBackground: Color
) {
    // 标题卡片
    ModernTitleCard(
        title = announcement.title,
        date = announcement.date,
        backgroundColor = cardBackground
    )
}
