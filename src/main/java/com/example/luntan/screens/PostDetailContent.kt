package com.example.luntan.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.luntan.model.Post

// Scrollable body of the post detail screen, placed inside the scaffold's inner padding.
@Composable
internal fun PostDetailContent(
    innerPadding: PaddingValues,
    post: Post,
    cardBackground: Color,
    imageToZoom: MutableState<String?>,
) {
    // Padding order matters: the scaffold's inner padding is applied first, then 16dp on each
    // side, so side margins sit inside the bars. Vertical padding goes through contentPadding
    // instead, so items scroll under it rather than being clipped.
    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { TitleItem(post, cardBackground).invoke(this) }

        // 封面
        if (!post.coverUrl.isNullOrEmpty()) {
            // Empty and null cover URLs both skip the item, so spacedBy adds no 16dp gap for an
            // absent cover.
            item { CardItem(cardBackground, post, imageToZoom).invoke(this) }
        }

        // 标签
        if (post.tags.isNotEmpty()) {
            // No tags means no item and no extra gap.
            item { TagsItem(post, cardBackground).invoke(this) }
        }

        // 作者、分类、日期
        item { MetaItem(post, cardBackground).invoke(this) }

        // 正文
        item { PostContentItem(post, cardBackground, imageToZoom).invoke(this) }

        // 底部留白
        item {
            // spacedBy puts 16dp before this spacer; with the 16dp bottom content padding, the
            // list ends 72dp below the content.
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}
