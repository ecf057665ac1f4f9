package com.example.luntan.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Card content for one detail image; tapping it asks for the zoomed view of that image.
@Composable
internal fun ColumnScope.DetailImageContent(
    imageUrl: String,
    index: Int,
    onImageZoomRequest: (String) -> Unit,
    imageBackground: Color
) {
    // The label is one-based, so index 0 reads as image 1; the tap passes back this image's own
    // URL so the zoomed view opens the image that was tapped.
    SafeZoomableImage(
        imageUrl = imageUrl,
        contentDescription =
            "详情图片 ${index + 1}",
        modifier = Modifier.fillMaxWidth(),
        onZoomClick = {
            onImageZoomRequest(
                imageUrl
            )
        },
        backgroundColor =
            imageBackground
    )
}
