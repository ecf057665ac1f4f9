package com.example.luntan.screens

import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.viewmodel.AppDataViewModel
import com.example.luntan.viewmodel.ProcessedAnnouncement
import com.google.gson.Gson

private val ProfileSoftGray = Color(0xFFF8FAFC)
private val ProfileDarkBackground = Color(0xFF020617)
private val ProfileDarkCard = Color(0xFF0F172A)

@Composable
fun ProfileScreen(
    modifier: Modifier = Modifier,
    onSettings: () -> Unit,
    onFavorites: () -> Unit,
    announcements: List<ScrollingAnnouncement>,
    onUrl: (String) -> Unit,
    onDetail: (String) -> Unit,
    appDataViewModel: AppDataViewModel,
    scrollPosition: Int,
    onScrollChange: (Int) -> Unit,
    isDarkTheme: Boolean
) {
    val profile by appDataViewModel.userProfile.collectAsState()
    val profileAnnouncements by appDataViewModel.announcements.collectAsState()
    val isLoading by appDataViewModel.isLoading.collectAsState()
    // The view model loads only once, so coming back to this tab keeps what it has.
    LaunchedEffect(Unit) { appDataViewModel.initializeData() }

    val scrollState = rememberScrollState(scrollPosition)
    LaunchedEffect(scrollState) { snapshotFlow { scrollState.value }.collect { onScrollChange(it) } }

    val cardBackground = if (isDarkTheme) ProfileDarkCard else Color.White
    val menuItems = listOf(
        ModernMenuItem(Icons.Rounded.Favorite, "我的收藏", "查看收藏的帖子", onFavorites),
        ModernMenuItem(Icons.Rounded.Settings, "设置", "主题、字体与数据管理", onSettings, listOf(AccentBlue, Color(0xFF42A5F5)))
    )

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(if (isDarkTheme) ProfileDarkBackground else ProfileSoftGray)
            .verticalScroll(scrollState)
    ) {
        // 头像与昵称
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (isDarkTheme) Modifier.background(Color.Black)
                    else Modifier.background(Brush.horizontalGradient(listOf(AccentPink, AccentRed)))
                )
                .statusBarsPadding()
                .padding(vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.3f))
                    .clickable { appDataViewModel.refreshAvatar() },
                contentAlignment = Alignment.Center
            ) {
                if (profile.avatarUrl.isBlank()) {
                    Icon(Icons.Rounded.Person, contentDescription = "头像", tint = Color.White, modifier = Modifier.size(48.dp))
                } else {
                    AsyncImage(
                        model = profile.avatarUrl,
                        contentDescription = "头像",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(profile.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = Color.White)
            Text("点击头像更换", style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.8f))
        }

        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            if (announcements.isNotEmpty()) {
                Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cardBackground)) {
                    AnnouncementBannerContent(cardBackground, announcements, onUrl)
                }
            }

            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cardBackground)) {
                menuItems.forEachIndexed { index, item ->
                    if (index > 0) HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f))
                    ModernMenuRow(item)
                }
            }

            Text("公告", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            when {
                isLoading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AccentPink)
                }
                profileAnnouncements.isEmpty() -> Text("暂无内容", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> profileAnnouncements.forEach { announcement ->
                    ProfileAnnouncementCard(announcement, cardBackground) {
                        val json = Gson().toJson(AnnouncementDetailArgs(announcement.title, announcement.originalContent, announcement.date))
                        onDetail(Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP))
                    }
                }
            }
        }
    }
}

@Composable
private fun ModernMenuRow(item: ModernMenuItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = item.onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Brush.linearGradient(item.iconGradient)),
            contentAlignment = Alignment.Center
        ) {
            Icon(item.icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.title, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            Text(item.subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun ProfileAnnouncementCard(announcement: ProcessedAnnouncement, cardBackground: Color, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        if (announcement.coverUrl.isNotBlank()) {
            AsyncImage(
                model = announcement.coverUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(140.dp)
            )
        }
        Column(Modifier.padding(16.dp)) {
            Text(announcement.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(announcement.date, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (announcement.previewText.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(announcement.previewText, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
