/*
 * Shows the user's favourite posts as a screen with a coloured top bar, a header card giving the
 * count and a scrolling list, or an empty-state panel when there are none. FavoritesScreen
 * collects the repository's favourites flow into Compose state, so each new emission recomposes
 * the screen. A LaunchedEffect then restores the saved list position once posts are present. Each
 * row comes from FavoritesItemContent, which gets the same LazyListState and the
 * onSaveScrollPosition callback, and taps leave through onPostClick. Page, card and bar colours
 * switch between a dark and a light set from the darkTheme flag.
 */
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository

/**
 * GradientStart tints the shadow of the empty-state card.
 */
private val GradientStart = Color(0xFF667EEA)
private val GradientEnd = Color(0xFF764BA2)

/**
 * Internal rather than private, so other screens in this module can share this accent colour
 * (AccentPink is PostScreen.kt's).
 */
internal val AccentRed = Color(0xFFFF6B6B)
/**
 * Light-theme page and card colours; the two below are their dark counterparts, chosen by
 * darkTheme in FavoritesScreen.
 */
private val SoftGray = Color(0xFFF8FAFC)
private val CardWhite = Color(0xFFFFFFFF)
private val DarkBackground = Color(0xFF020617)
private val DarkCard = Color(0xFF0F172A)

/**
 * lastClickedPosition holds a first visible item index and a pixel offset, given straight to
 * scrollToItem; darkTheme defaults to the light palette.
 */
@Composable
fun FavoritesScreen(
    repository: PostRepository,
    modifier: Modifier = Modifier,
    onPostClick: (Post) -> Unit,
    onBack: () -> Unit,
    lastClickedPosition: Pair<Int, Int>,
    onSaveScrollPosition: (Pair<Int, Int>) -> Unit,
    darkTheme: Boolean = false
) {
    // Until the flow emits, the initial empty list makes the screen show the empty state, so
    // "still loading" and "no favourites" look the same at first.
    val favoritePosts by repository.observeFavoritePosts().collectAsState(initial = emptyList())
    val lazyListState = rememberLazyListState()

    // 恢复上次点击的列表位置
    LaunchedEffect(favoritePosts) {
        // The guard skips the run on the initial empty list, when there is nothing to scroll to.
        // The effect is keyed on the list, so it runs again whenever a different list is emitted,
        // and each run jumps back to the saved position; for example, (5, 120) puts item 5 at the
        // top, shifted by 120 px.
        if (favoritePosts.isNotEmpty()) {
            lazyListState.scrollToItem(
                lastClickedPosition.first,
                lastClickedPosition.second
            )
        }
    }

    // Both colours follow the darkTheme parameter, not MaterialTheme, so the caller must pass the
    // flag that matches the app theme.
    val background = if (darkTheme) DarkBackground else SoftGray
    val cardBackground = if (darkTheme) DarkCard else CardWhite

    // 深色模式使用纯黑色，浅色模式使用渐变
    val topBarModifier = Modifier
        .fillMaxWidth()
        .then(
            if (darkTheme) {
                // In dark mode the bar is plain black; in light mode it is a left-to-right
                // gradient from AccentPink to AccentRed.
                Modifier.background(Color.Black)
            } else {
                Modifier.background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(AccentPink, AccentRed)
                    )
                )
            }
        )

    // The bar's background is applied before statusBarsPadding, so the colour also fills the area
    // behind the status bar while the buttons and title sit below it.
    Scaffold(
        topBar = {
            Box(
                modifier = topBarModifier
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 返回按钮
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier
                            .size(40.dp)
                            .background(Color.White.copy(alpha = 0.2f), CircleShape)
                    ) {
                        // The back arrow is drawn from a drawable resource at 20dp inside the 40dp
                        // translucent white circle of the button.
                        Icon(
                            painter = androidx.compose.ui.res.painterResource(
                                id = com.example.luntan.R.drawable.arrow_back_ios_new_baseline
                            ),
                            contentDescription = "返回",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White
                        )
                    }

                    // The two weight(1f) spacers share the free width equally, and the trailing
                    // 40dp spacer mirrors the 40dp back button, so the title stays centred across
                    // the whole bar.
                    Spacer(Modifier.weight(1f))

                    // 标题
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Rounded.Favorite,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = Color.White
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "我的收藏",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                    }

                    Spacer(Modifier.weight(1f))

                    // 占位对称
                    Spacer(Modifier.size(40.dp))
                }
            }
        },
        containerColor = background
    ) { innerPadding ->
        if (favoritePosts.isEmpty()) {
            // The caller's modifier is applied only to the list layout below, not to this
            // empty-state box.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {
                EmptyFavoritesView(cardBackground)
            }
        } else {
            // The count card sits outside the LazyColumn, so it stays fixed while the posts scroll
            // beneath it, and the list fills the remaining height.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // 顶部信息卡片
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 16.dp)
                        .shadow(4.dp, RoundedCornerShape(16.dp), ambientColor = AccentPink.copy(alpha = 0.1f), spotColor = AccentPink.copy(alpha = 0.1f)),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBackground)
                ) {
                    FavoritesCardContent(favoritePosts)
                }

                // 帖子列表
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = lazyListState,
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys come from post ids and must be unique within the list, since LazyColumn
                    // rejects a repeated key; they let item state follow each post as favourites
                    // are added or removed. FavoritesItemContent returns a block that is then
                    // called with this item scope and the index, and it also gets the enclosing
                    // Column scope.
                    items(
                        count = favoritePosts.size,
                        key = { favoritePosts[it].id }
                    ) { index ->
                        FavoritesItemContent(
                            items = favoritePosts,
                            columnScope = this@Column,
                            onSaveScrollPosition = onSaveScrollPosition,
                            lazyListState = lazyListState,
                            onPostClick = onPostClick
                        ).invoke(this, index)
                    }

                    // This trailing spacer is itself an item, so below the last card there are
                    // 12dp of spacing, 16dp of spacer and 8dp of bottom padding, 36dp in all.
                    item { Spacer(Modifier.height(16.dp)) }
                }
            }
        }
    }
}

// 空状态视图
@Composable
private fun EmptyFavoritesView(containerColor: Color) {
    // containerColor is the card colour chosen from darkTheme, while the texts below take their
    // colours from MaterialTheme.
    Column(
        modifier = Modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // A 120dp circle with a faint pink-to-red gradient sits behind a 56dp outlined heart at
        // half opacity.
        Box(
            modifier = Modifier
                .size(120.dp)
                .background(
                    Brush.linearGradient(listOf(AccentPink.copy(alpha = 0.1f), AccentRed.copy(alpha = 0.05f))),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.FavoriteBorder,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = AccentPink.copy(alpha = 0.5f)
            )
        }

        // Alpha 0.7 on onSurface and 0.6 on onSurfaceVariant soften both texts against the page
        // background.
        Text(
            text = "暂无收藏",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
        )

        Text(
            text = "在帖子详情页点击 ❤️ 按钮添加收藏",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
        )

        Card(
            modifier = Modifier
                .padding(top = 16.dp)
                .shadow(4.dp, RoundedCornerShape(16.dp), ambientColor = GradientStart.copy(alpha = 0.1f), spotColor = GradientStart.copy(alpha = 0.1f)),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = containerColor)
        ) {
        }
    }
}

// 收藏概览：收藏数量
@Composable
private fun FavoritesCardContent(favoritePosts: List<Post>) {
    // Shows only the count; with three posts the text reads "共 3 篇收藏", and it updates whenever the
    // list size changes.
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Rounded.Favorite, contentDescription = null, tint = AccentPink, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(10.dp))
        Text(
            text = "共 ${favoritePosts.size} 篇收藏",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}
