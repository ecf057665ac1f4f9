/*
 * Shows a one-line announcement ticker that scrolls each item's text from the right edge to the
 * left and then moves on to the next item. ScrollingAnnouncementBanner keeps an ever-growing index
 * and wraps it into the list. It hosts one SingleAnnouncementScroller, keyed by that index. The
 * scroller measures its text and its container, runs one linear pass, and then calls back to bump
 * the index. That recreates the scroller for the next item.
 */
package com.example.luntan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.luntan.model.ScrollingAnnouncement
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 滚动公告栏：多条公告轮播，每条从右侧滚入、滚出后滚入下一条。
 */
@Composable
fun ScrollingAnnouncementBanner(
    announcements: List<ScrollingAnnouncement>,
    onAnnouncementClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The return comes before any state is remembered, so an empty list draws nothing and starts
    // no animation.
    if (announcements.isEmpty()) return

    var index by remember { mutableStateOf(0) }
    // index is kept across recompositions and only counts up, so it is wrapped into the current list.
    val current = announcements[index % announcements.size]
    val textColor = MaterialTheme.colorScheme.onSurfaceVariant

    // A tap anywhere in the banner, including the padding, passes the link of the item showing at
    // that moment.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Transparent)
            .clickable { onAnnouncementClick(current.link) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Campaign,
                contentDescription = "公告",
                modifier = Modifier.size(20.dp),
                tint = textColor
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The weight gives the scroller only the width left after the icon and spacer, and
            // clipToBounds hides the text while it is outside that area.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clipToBounds(),
                contentAlignment = Alignment.TopStart
            ) {
                // Keying on index throws away the scroller's remembered widths, offset and flag,
                // so each pass starts with fresh state.
                key(index) {
                    SingleAnnouncementScroller(
                        text = current.text,
                        color = textColor,
                        onScrollComplete = {
                            // Counting on changes the key even with a single announcement, so the
                            // scroller always restarts.
                            index++
                        }
                    )
                }
            }
        }
    }
}

/**
 * 单条公告文案从右侧滚入、滚出，完成后通知父级切换到下一条。
 */
@Composable
private fun SingleAnnouncementScroller(
    text: String,
    color: Color,
    onScrollComplete: () -> Unit
) {
    // Both widths start at zero and are filled in by the layout callbacks below.
    var textWidthPx by remember { mutableStateOf(0f) }
    var containerWidthPx by remember { mutableStateOf(0f) }
    val offsetX = remember { Animatable(0f) }
    // Keeps the text invisible until the offset has been placed at the right edge, so it never
    // flashes at offset zero.
    var initialized by remember { mutableStateOf(false) }

    LaunchedEffect(text) {
        initialized = false
        // Polls every 50 ms until both sizes are measured, and leaves if the effect is cancelled
        // while waiting.
        while (textWidthPx <= 0f || containerWidthPx <= 0f) {
            delay(50)
            if (!isActive) return@LaunchedEffect
        }
        offsetX.snapTo(containerWidthPx)
        initialized = true
        // The duration is 10 ms per pixel travelled, with a minimum of 2000 ms: 800 + 600 px gives
        // 14000 ms, while 100 + 50 px gives 1500 ms, which is raised to 2000.
        val durationMs = ((containerWidthPx + textWidthPx) * 10).toInt().coerceAtLeast(2000)
        // The pass ends when the text's right edge reaches the container's left edge.
        offsetX.animateTo(
            targetValue = -textWidthPx,
            animationSpec = tween(durationMillis = durationMs, easing = LinearEasing)
        )
        // Holds an empty banner for half a second before the parent switches items.
        delay(500)
        onScrollComplete()
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { containerWidthPx = it.width.toFloat() },
        contentAlignment = Alignment.TopStart
    ) {
        // With softWrap off and visible overflow, the text stays on one line and is measured at
        // its full width, which can exceed the container.
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = color,
            maxLines = 1,
            overflow = TextOverflow.Visible,
            softWrap = false,
            onTextLayout = { textWidthPx = it.size.width.toFloat() },
            modifier = Modifier.graphicsLayer {
                // The offset is read inside the layer block, so the animation only updates the
                // layer and does not recompose.
                translationX = offsetX.value
                alpha = if (initialized) 1f else 0f
            }
        )
    }
}
