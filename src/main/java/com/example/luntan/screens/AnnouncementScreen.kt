package com.example.luntan.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.Gson

/**
 * Fixed palette for these screens, picked by isDarkTheme rather than taken from MaterialTheme.
 */
private val SoftGray = Color(0xFFF8FAFC)
private val CardWhite = Color(0xFFFFFFFF)
private val DarkBackground = Color(0xFF020617)
private val DarkCard = Color(0xFF0F172A)

// The route payload as T, or null when it is empty or not JSON of that shape.
internal fun <T> parseAnnouncementPayload(json: String, type: Class<T>): T? =
    runCatching { Gson().fromJson(json, type) }.getOrNull()

// 首页文字公告详情（payload: AnnouncementArgs）
@Composable
fun AnnouncementScreen(json: String, onBack: () -> Unit, isDarkTheme: Boolean) {
    // Parsed once per payload; recompositions with the same string reuse the result.
    val args = remember(json) { parseAnnouncementPayload(json, AnnouncementArgs::class.java) }
    // body runs only when parsed is true, so args is non-null inside it.
    AnnouncementDetailScaffold("公告详情", onBack, isDarkTheme, args != null) { padding, card, imageBg, zoom ->
        AnnouncementTextDetail(padding, card, imageBg, zoom, args!!.title, args.date, args.content)
    }
}

// 简单公告详情（payload: AnnouncementDetailArgs）
@Composable
fun SimpleAnnouncementDetailScreen(argsJson: String, onBack: () -> Unit, isDarkTheme: Boolean) {
    val args = remember(argsJson) { parseAnnouncementPayload(argsJson, AnnouncementDetailArgs::class.java) }
    AnnouncementDetailScaffold("公告详情", onBack, isDarkTheme, args != null) { padding, card, imageBg, zoom ->
        AnnouncementTextDetail(padding, card, imageBg, zoom, args!!.title, args.date, args.originalContent)
    }
}

@Composable
private fun AnnouncementTextDetail(
    innerPadding: PaddingValues,
    cardBackground: Color,
    imageBackground: Color,
    imageToZoom: MutableState<String>,
    title: String,
    date: String,
    content: String
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 16.dp, bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { ModernTitleCard(title, date, cardBackground) }
        // A zoom request from the content card sets imageToZoom, which the scaffold turns into the
        // overlay.
        item { ModernContentCard(content, emptyList(), { imageToZoom.value = it }, cardBackground, imageBackground) }
    }
}

/**
 * Shared frame of the announcement detail screens: a top bar with the back button, the body when
 * the payload parsed (else a plain message), and the zoom overlay while imageToZoom is non-blank.
 */
@Composable
internal fun AnnouncementDetailScaffold(
    title: String,
    onBack: () -> Unit,
    isDarkTheme: Boolean,
    parsed: Boolean,
    body: @Composable (PaddingValues, Color, Color, MutableState<String>) -> Unit
) {
    // Empty means no overlay; the value belongs to this scaffold and starts empty each time the
    // screen enters.
    val imageToZoom = remember { mutableStateOf("") }
    val cardBackground = if (isDarkTheme) DarkCard else CardWhite
    val imageBackground = if (isDarkTheme) Color(0xFF1F2937) else Color(0xFFF1F5F9)
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isDarkTheme) Color.Black else AccentPink)
                    .statusBarsPadding()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = Color.White)
                }
                Spacer(Modifier.width(8.dp))
                Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = Color.White)
            }
        },
        containerColor = if (isDarkTheme) DarkBackground else SoftGray
    ) { innerPadding ->
        if (parsed) {
            body(innerPadding, cardBackground, imageBackground, imageToZoom)
        } else {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("公告内容无法显示", color = Color.Gray)
            }
        }
    }
    // Dismissing writes "" back, which removes the overlay on the next recomposition.
    if (imageToZoom.value.isNotBlank()) {
        ImageZoomOverlay(imageToZoom.value) { imageToZoom.value = "" }
    }
}
