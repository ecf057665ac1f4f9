package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.example.luntan.model.Post

class PostContentItem(
    private val post: Post,
    private val cardBackground: Color,
    private val imageToZoomState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Image taps inside the content hand their URL to the same zoom state as the cover, so
        // both routes share one zoom target.
        ModernContentSection(
            post.content,
            { url ->
                setImageToZoom(imageToZoomState, url)
            },
            cardBackground
        )
    }
}
