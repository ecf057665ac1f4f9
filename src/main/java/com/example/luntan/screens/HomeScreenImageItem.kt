/*
 * Draws one image announcement from a mixed lazy-list item list as a horizontally padded card,
 * whose click opens that announcement's detail route.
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
import com.example.luntan.model.ImageAnnouncement

@Composable
fun LazyItemScope.HomeScreenImageItem(
    index: Int,
    items: List<Any>,
    navController: NavController,
    cardBackground: Color
) {
    // Throws ClassCastException if the entry at index is not an ImageAnnouncement, so call this
    // only for such entries; an out-of-range index throws as well.
    val announcement = items[index] as ImageAnnouncement

    // 创建稳定的点击回调 - 自定义 ImageAnnouncementClick 类
    val onClick = remember(announcement, navController) {
        ImageAnnouncementClick(announcement, navController)
    }

    ModernImageAnnouncementCard(
        announcement = announcement,
        onClick = onClick,
        modifier = Modifier.padding(horizontal = 20.dp),
        cardBackground = cardBackground
    )
}
