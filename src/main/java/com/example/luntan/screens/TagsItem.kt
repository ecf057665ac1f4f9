/*
 * Lazy-list item that passes a post's tag list and the card background color to ModernTagsSection
 * for rendering.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.luntan.model.Post

class TagsItem(private val post: Post, private val cardBackground: Color) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ModernTagsSection(post.tags, cardBackground)
    }
}
