/*
 * Lays out one FlatColorTagChip per tag in a flow row. Dark mode is flagged when the background's
 * luminance is below 0.5.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.luminance
import com.example.luntan.ui.theme.FlatColorTagChip
import com.example.luntan.ui.theme.tagColors

class TagChipsContent(private val tags: List<String>) {
    @Composable
    operator fun invoke(flowRow: FlowRowScope) {
        val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
        // Colors cycle by index: with four tagColors, the tag at index 4 reuses the first color.
        tags.forEachIndexed { idx, tag ->
            FlatColorTagChip(tag, tagColors[idx % tagColors.size], isDark)
        }
    }
}
