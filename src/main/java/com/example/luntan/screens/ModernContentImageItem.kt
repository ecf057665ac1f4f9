/*
 * Draws one image entry of a content list at full width, and on tap passes that image's URL to
 * onImageZoomRequest.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun ColumnScope.ModernContentImageItem(
    item: ContentItemLocal,
    onImageZoomRequest: (String) -> Unit,
    imageBackground: Color
) {
    // The cast expects an ImageContent item. Any other ContentItemLocal subtype throws
    // ClassCastException here, so callers may pass only image entries.
    val imageUrl = (item as ContentItemLocal.ImageContent).url
    SafeZoomableImage(
        imageUrl = imageUrl,
        contentDescription = "内容图片",
        modifier = Modifier.fillMaxWidth(),
        onZoomClick = remember(onImageZoomRequest, item) {
            { onImageZoomRequest(imageUrl) }
        },
        backgroundColor = imageBackground
    )
}
