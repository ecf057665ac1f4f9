package com.example.luntan.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.luntan.model.ImageAnnouncement

// 图片公告详情（payload: Gson 序列化的 ImageAnnouncement）
@Composable
fun ImageAnnouncementDetailScreen(announcementJson: String, onBack: () -> Unit, isDarkTheme: Boolean) {
    val announcement = remember(announcementJson) {
        parseAnnouncementPayload(announcementJson, ImageAnnouncement::class.java)
    }
    AnnouncementDetailScaffold("图片公告", onBack, isDarkTheme, announcement != null) { padding, card, imageBg, zoom ->
        ImageAnnouncementDetailList(padding, card, announcement!!, imageBg, zoom)
    }
}
