/*
 * Draws a heart icon whose shape, content description and tint all follow one shared Boolean
 * state, read through readFavorite.
 */
package com.example.luntan.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class FavoriteIcon(private val isFavoriteState: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // When true, it shows a filled heart in full AccentPink labelled "取消收藏". When false, it
        // shows an outlined heart at 60% alpha labelled "收藏".
        Icon(
            if (readFavorite(isFavoriteState)) Icons.Rounded.Favorite else Icons.Outlined.FavoriteBorder,
            if (readFavorite(isFavoriteState)) "取消收藏" else "收藏",
            tint = if (readFavorite(isFavoriteState)) AccentPink else AccentPink.copy(alpha = 0.6f)
        )
    }
}
