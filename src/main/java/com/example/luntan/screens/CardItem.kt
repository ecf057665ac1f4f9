/*
 * Renders a post's cover image as one lazy-list item, inside a full-width, square-cornered card
 * with a faint black shadow and the given background. The image's trailing lambda passes the
 * shared nullable string state and the post's cover URL to setImageToZoom, so any code that reads
 * the same state can learn which image was chosen.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BrokenImage
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import com.example.luntan.model.Post

class CardItem(
    private val cardBackground: Color,
    private val post: Post,
    private val imageToZoomState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The shadow uses the same RectangleShape as the card, so its outline follows the card's
        // square edges.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 8.dp,
                    shape = RectangleShape,
                    ambientColor = Color.Black.copy(alpha = 0.06f),
                    spotColor = Color.Black.copy(alpha = 0.06f)
                ),
            shape = RectangleShape,
            colors = CardDefaults.cardColors(containerColor = cardBackground)
        ) {
            SafeZoomableImage(
                post.coverUrl,
                Icons.Rounded.BrokenImage,
                "帖子封面",
                Modifier.fillMaxWidth(),
                {
                    setImageToZoom(imageToZoomState, post.coverUrl)
                }
            )
        }
    }
}
