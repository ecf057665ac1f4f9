/*
 * Renders the image carousel as one lazy-list item, padded on the sides and top, and sends every
 * carousel URL click to openUrl with the given context.
 */
package com.example.luntan.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.luntan.model.CarouselItem
import com.example.luntan.navigation.openUrl
import com.example.luntan.ui.components.ImageCarousel

@Composable
fun LazyItemScope.HomeScreenCarouselItem(carouselItems: List<CarouselItem>, context: Context) {
    // Bottom padding is zero, which leaves the spacing below the carousel to whatever item comes
    // next.
    Box(
        modifier = Modifier.padding(
            start = 20.dp,
            top = 16.dp,
            end = 20.dp,
            bottom = 0.dp
        ),
        contentAlignment = Alignment.TopStart
    ) {
        ImageCarousel(
            carouselItems,
            { url -> openUrl(context, url) }
        )
    }

}
