/*
 * Lazy-list item that shows a post's title via ModernTitleSection, flagging it only when isTop
 * equals exactly 1; any other value passes false.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.luntan.model.Post

class TitleItem(private val post: Post, private val cardBackground: Color) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ModernTitleSection(post.title, post.isTop == 1, cardBackground)
    }
}
