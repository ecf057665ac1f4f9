package com.example.luntan.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.luntan.model.CarouselItem
import com.example.luntan.model.ImageAnnouncement
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.navigation.HomeProcessedAnnouncement
import kotlinx.coroutines.launch

private val SoftGray = Color(0xFFF8FAFC)
private val CardWhite = Color(0xFFFFFFFF)
private val DarkBackground = Color(0xFF020617)
private val DarkCard = Color(0xFF0F172A)

@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    onSettingsClicked: () -> Unit,
    homeAnnouncements: List<HomeProcessedAnnouncement>,
    isLoading: Boolean,
    dataLoader: suspend () -> Unit,
    scrollingAnnouncements: List<ScrollingAnnouncement>,
    onUrlClick: (String) -> Unit,
    carouselItems: List<CarouselItem>,
    imageAnnouncements: List<ImageAnnouncement>,
    onAnnouncementClick: (String) -> Unit,
    isDarkTheme: Boolean
) {
    HomeScreenContentLambda(
        modifier, navController, onSettingsClicked, homeAnnouncements, isLoading, dataLoader,
        scrollingAnnouncements, onUrlClick, carouselItems, imageAnnouncements, onAnnouncementClick, isDarkTheme
    )()
}

// onAnnouncementClick (an encoded AnnouncementDetailArgs → simpleAnnouncementDetail) is not used by
// any home item: text announcements open through AnnouncementClick, image ones through
// ImageAnnouncementClick.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HomeScreenContent(
    modifier: Modifier,
    navController: NavHostController,
    onSettingsClicked: () -> Unit,
    homeAnnouncements: List<HomeProcessedAnnouncement>,
    isLoading: Boolean,
    dataLoader: suspend () -> Unit,
    scrollingAnnouncements: List<ScrollingAnnouncement>,
    onUrlClick: (String) -> Unit,
    carouselItems: List<CarouselItem>,
    imageAnnouncements: List<ImageAnnouncement>,
    onAnnouncementClick: (String) -> Unit,
    isDarkTheme: Boolean
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var isRefreshing by remember { mutableStateOf(false) }
    val background = if (isDarkTheme) DarkBackground else SoftGray
    val cardBackground = if (isDarkTheme) DarkCard else CardWhite
    val textItemContent = remember(homeAnnouncements, navController, cardBackground) {
        HomeScreenItemContent(homeAnnouncements, navController, cardBackground)
    }
    val isEmpty = homeAnnouncements.isEmpty() && imageAnnouncements.isEmpty() &&
        carouselItems.isEmpty() && scrollingAnnouncements.isEmpty()

    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = {
            scope.launch {
                isRefreshing = true
                try {
                    homeScreenRefresh(dataLoader)
                } finally {
                    isRefreshing = false
                }
            }
        },
        modifier = modifier
            .fillMaxSize()
            .background(background)
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(start = 20.dp, end = 8.dp, top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "论坛首页",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = if (isDarkTheme) Color.White else Color.Black
                    )
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = onSettingsClicked) {
                        Icon(Icons.Rounded.Settings, contentDescription = "设置", tint = AccentPink)
                    }
                }
            }
            if (scrollingAnnouncements.isNotEmpty()) {
                item {
                    Card(
                        modifier = Modifier.padding(horizontal = 20.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBackground)
                    ) {
                        Column { AnnouncementBannerContent(cardBackground, scrollingAnnouncements, onUrlClick) }
                    }
                }
            }
            if (carouselItems.isNotEmpty()) {
                item { HomeScreenCarouselItem(carouselItems, context) }
            }
            items(imageAnnouncements.size) { index ->
                HomeScreenImageItem(index, imageAnnouncements, navController, cardBackground)
            }
            items(homeAnnouncements.size) { index -> textItemContent(this, index) }
            if (isEmpty) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(48.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        if (isLoading) CircularProgressIndicator(color = AccentPink)
                        else Text("暂无内容，下拉刷新", color = Color.Gray)
                    }
                }
            }
        }
    }
}
