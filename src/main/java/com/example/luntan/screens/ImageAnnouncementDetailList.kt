/*
 * Builds the scrolling detail screen for one image announcement as a lazy column with the cover
 * card, then the title card, then the content card. All three items get the same colors, and the
 * cover card and content card share one imageToZoom state, so a tap on the cover or on any detail
 * image writes to that single state.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.luntan.model.ImageAnnouncement

@Composable
internal fun ImageAnnouncementDetailList(
    innerPadding: PaddingValues,
    cardBackground: Color,
    announcement: ImageAnnouncement,
    imageLoadingBackground: Color,
    imageToZoom: MutableState<String>
) {
    // The outer insets come from innerPadding, with 16dp added on each side. The 100dp bottom
    // content padding leaves space below the last card, and the items are spaced 16dp apart.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 16.dp, bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { ImageAnnouncementCardItem(announcement, cardBackground, imageLoadingBackground, imageToZoom) }
        item { ImageAnnouncementTitleItem(announcement, cardBackground) }
        item { ImageAnnouncementDetailItem(announcement, cardBackground, imageLoadingBackground, imageToZoom) }
    }
}
