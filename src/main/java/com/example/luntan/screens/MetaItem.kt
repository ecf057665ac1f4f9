/*
 * Lazy-list item that forwards a post's author, category, date and raw isTop value, plus the card
 * background, to ModernPostMetaInfo.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.luntan.model.Post

class MetaItem(private val post: Post, private val cardBackground: Color) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ModernPostMetaInfo(post.author, post.category, post.date, post.isTop, cardBackground)
    }
}
