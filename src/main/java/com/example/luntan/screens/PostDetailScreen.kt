package com.example.luntan.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import kotlinx.coroutines.launch

private val DetailCardLight = Color.White
private val DetailCardDark = Color(0xFF0F172A)

// 帖子详情：顶栏（返回、删除、收藏），正文列表，以及点开图片时的放大层
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailScreen(post: Post, repository: PostRepository, onBack: () -> Unit, onDelete: () -> Unit) {
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val cardBackground = if (isDark) DetailCardDark else DetailCardLight
    val isFavoriteState = remember(post.id) { mutableStateOf(post.isFavorite) }
    val imageToZoom = remember(post.id) { mutableStateOf<String?>(null) }
    val coroutineScope = rememberCoroutineScope()

    BackHandler(onBack = onBack)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("帖子详情", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    IconButton(onClick = onDelete) {
                        Icon(Icons.Rounded.DeleteOutline, contentDescription = "删除", tint = MaterialTheme.colorScheme.error)
                    }
                    IconButton(onClick = {
                        // The repository negates the snapshot it is given, so the snapshot carries
                        // the state shown now; two taps then restore the stored value.
                        coroutineScope.launch {
                            toggleFavoriteAndFlip(repository, post.copy(isFavorite = readFavorite(isFavoriteState)), isFavoriteState)
                        }
                    }) {
                        FavoriteIcon(isFavoriteState).invoke()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = cardBackground)
            )
        }
    ) { innerPadding ->
        PostDetailContent(innerPadding, post, cardBackground, imageToZoom)
    }

    imageToZoom.value?.let { url ->
        ImageZoomOverlay(imageUrl = url, onDismiss = { imageToZoom.value = null })
    }
}

internal fun setImageToZoom(state: MutableState<String?>, url: String?) {
    state.value = url
}

@Composable
private fun DetailCard(cardBackground: Color, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { content() }
    }
}

@Composable
internal fun ModernTitleSection(title: String, isTop: Boolean, cardBackground: Color) {
    DetailCard(cardBackground) {
        if (isTop) {
            Surface(shape = RoundedCornerShape(6.dp), color = AccentPink) {
                Text("置顶", Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
    }
}

@Composable
internal fun ModernPostMetaInfo(author: String, category: String, date: String, isTop: Int, cardBackground: Color) {
    DetailCard(cardBackground) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(author.ifEmpty { "匿名" }, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
            if (category.isNotEmpty()) {
                Text(category, fontSize = 12.sp, color = AccentPink)
            }
            if (isTop == 1) {
                Text("置顶", fontSize = 12.sp, color = AccentPink, fontWeight = FontWeight.Bold)
            }
        }
        Text(date, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun ModernTagsSection(tags: List<String>, cardBackground: Color) {
    DetailCard(cardBackground) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            TagChipsContent(tags).invoke(this)
        }
    }
}

// 正文：按顺序显示文字段落和图片，点图片放大
@Composable
internal fun ModernContentSection(content: String, onImageClick: (String) -> Unit, cardBackground: Color) {
    val items = remember(content) { parseContentItems(content) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (items.isEmpty()) {
                Text("暂无内容", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            items.forEach { item ->
                when (item) {
                    is ContentItemLocal.TextContent -> Text(
                        item.text,
                        style = MaterialTheme.typography.bodyLarge,
                        lineHeight = 26.sp,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    is ContentItemLocal.ImageContent ->
                        ModernContentImageItem(item, onImageClick, MaterialTheme.colorScheme.surfaceVariant)
                }
            }
        }
    }
}
