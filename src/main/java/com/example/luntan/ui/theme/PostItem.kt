/*
 * Renders one forum post as a clickable card and hands the whole Post back through onClick when it
 * is tapped. PostItem first works out two flags, pinned (isTop equal to 1) and dark theme
 * (background luminance below 0.5). It uses them to pick the card fill, shadow and marker colors.
 * It then lays out an optional cover image beside a column holding the title, category and tags.
 * Tags are drawn by FlatColorTagChip using the shared tagColors palette, and only the first three
 * get chips. No state is kept between calls, so each recomposition derives everything from the
 * post and the current theme.
 */
package com.example.luntan.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.example.luntan.R
import com.example.luntan.model.Post

/**
 * Accent used for pinned posts: the top stripe of the card and the marker surface beside the
 * title.
 */
private val AccentPink = Color(0xFFFF6B9D)
/**
 * Fill for ordinary posts in light theme only; dark theme takes colorScheme.surface instead.
 */
private val LightCard = Color(0xFFFFFFFF)
/**
 * Light-theme fill for pinned posts; in dark theme pinned cards use a translucent primary instead.
 */
private val LightTopPostBg = Color(0xFFFFF0F5)

// 定义一组好看的彩色，用于标签预览
internal val tagColors = listOf(
    Color(0xFF667EEA),
    Color(0xFF00D4AA),
    Color(0xFFFF6B9D),
    Color(0xFFFFB74D),
    Color(0xFF4FC3F7),
    Color(0xFFBA68C8),
    Color(0xFF81C784),
    Color(0xFFFF8A65)
)

@Composable
fun PostItem(post: Post, onClick: (Post) -> Unit) {
    // Only the value 1 counts as pinned; 0, 2 or any other value renders as an ordinary post.
    val isTop = post.isTop == 1
    val colorScheme = MaterialTheme.colorScheme
    // Darkness is judged from the scheme itself, so any scheme whose background luminance is, say,
    // 0.05 gets dark styling and one at 0.95 gets light styling.
    val isDarkTheme = colorScheme.background.luminance() < 0.5f

    // Branches are tested in order, so the combined dark-and-pinned case must stay first or the
    // plain isDarkTheme branch would swallow pinned posts.
    val cardContainerColor = when {
        isDarkTheme && isTop -> colorScheme.primary.copy(alpha = 0.2f)
        isDarkTheme -> colorScheme.surface
        isTop -> LightTopPostBg
        else -> LightCard
    }

    // Same ordering rule as the fill; pinned cards also get elevation 6dp instead of 2dp, so their
    // tinted shadow is stronger.
    val cardShadowColor = when {
        isTop && isDarkTheme -> colorScheme.primary.copy(alpha = 0.45f)
        isTop -> colorScheme.primary.copy(alpha = 0.18f)
        isDarkTheme -> Color.Black.copy(alpha = 0.4f)
        else -> Color.Black.copy(alpha = 0.06f)
    }

    // The shadow uses the same 16dp shape as the card so it follows the rounded corners. The click
    // passes the entire post, not just an id.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = if (isTop) 6.dp else 2.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = cardShadowColor,
                spotColor = cardShadowColor
            )
            .clickable { onClick(post) },
        colors = CardDefaults.cardColors(containerColor = cardContainerColor),
        shape = RoundedCornerShape(16.dp)
    ) {
        // The stripe sits inside the card but outside the padded Row, so it spans the full width
        // with no 14dp inset.
        if (isTop) {
            Box(modifier = Modifier.fillMaxWidth().height(3.dp).background(AccentPink))
        }

        Row(
            modifier = Modifier.padding(14.dp).fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // hasCover is false for both null and an empty string, and in that case neither the
            // image box nor its spacer is composed.
            val coverUrlValue = post.coverUrl
            val hasCover = !coverUrlValue.isNullOrEmpty()

            // 逻辑：如果没有封面，就不画占位框，也不画间距框
            if (hasCover) {
                // Background of the 88dp image area, visible until the image or placeholder covers
                // it.
                val imageBorderColor = if (isDarkTheme) colorScheme.surfaceVariant.copy(alpha = 0.6f) else Color(0xFFF1F5F9)

                // Fixed 88dp square clipped to 12dp corners; ContentScale.Crop fills it and trims
                // whatever overflows.
                Box(
                    modifier = Modifier
                        .size(88.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(imageBorderColor),
                    contentAlignment = Alignment.TopStart
                ) {
                    // 使用 Coil 异步加载图片
                    Image(
                        painter = rememberAsyncImagePainter(
                            model = post.coverUrl,
                            placeholder = painterResource(R.drawable.placeholder),
                        ),
                        contentDescription = "帖子封面",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }

                // 注意：间距是放在 Box 外面的。
                // 如果没有封面，这个 Spacer 就不会被调用。
                Spacer(modifier = Modifier.width(14.dp))
            }

            // weight(1f) gives the text column all width left after the cover and spacer, or the
            // whole row when there is no cover.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    if (isTop) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = AccentPink,
                            modifier = Modifier.padding(top = 2.dp)
                        ) {

                        }
                    }
                    // weight(1f) lets the title take what remains after the pinned marker; it is
                    // cut to two lines with an ellipsis.
                    Text(
                        text = post.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = colorScheme.onSurface,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 20.sp,
                        modifier = Modifier.weight(1f)
                    )
                }

                // An empty category string hides the line entirely.
                if (post.category.isNotEmpty()) {
                    Text(
                        text = post.category,
                        style = MaterialTheme.typography.bodySmall, // 保持这个小字号
                        color = colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // FlowRow wraps the chips and badge onto further lines when they do not fit the
                // width.
                if (post.tags.isNotEmpty()) {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // 1. 渲染前 3 个标签
                        post.tags.take(3).forEachIndexed { index, tag ->
                            val tagColor = tagColors[index % tagColors.size]
                            // Color comes from the tag's position, not its text, so with three
                            // chips at most only the first three palette entries are ever used
                            // here.
                            FlatColorTagChip(tag, tagColor, isDarkTheme)
                        }

                        // 2. 如果标签大于3个，生成 "+N" 徽章
                        if (post.tags.size > 3) {
                            // Neutral badge background, kept apart from the palette so it does not
                            // read as another tag.
                            val badgeBgColor = if(isDarkTheme) colorScheme.surfaceVariant.copy(alpha=0.75f) else Color(0xFFF3F4F6)
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = badgeBgColor
                            ) {
                                // For example, 5 tags give three chips followed by "+2".
                                Text(
                                    // 计算剩余数量
                                    text = "+${post.tags.size - 3}",
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = colorScheme.onSurfaceVariant,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tag label, with the given color at full strength for the text and the same color at
 * alpha 0.3 (dark) or 0.12 (light) for the background.
 */
@Composable
internal fun FlatColorTagChip(tag: String, color: Color, isDark: Boolean) {
    // 降低透明度，让背景更纯净
    val containerAlpha = if (isDark) 0.3f else 0.12f

    // Only alpha changes, so background and text share one hue.
    val bgColor = color.copy(alpha = containerAlpha)
    val contentColor = color // 文字直接用原色

    // Height is fixed at 22dp; with 3dp vertical padding on each side, 16dp remains for the text.
    Surface(
        color = bgColor,
        shape = RoundedCornerShape(6.dp), // 小圆角
        modifier = Modifier.height(22.dp)
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            contentAlignment = Alignment.Center
        ) {
            // Long tags stay on one line and end with an ellipsis instead of growing the chip.
            Text(
                text = tag,
                style = MaterialTheme.typography.labelSmall,
                color = contentColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Bold, // 加粗字体，增强视觉重量
                fontSize = 10.sp
            )
        }
    }
}
