package com.example.luntan.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

class TagChipsContent(private val tags: List<String>) {
    @Composable
    operator fun invoke(flowRow: FlowRowScope) {
        // Colors cycle through the palette by position, so with three colors the fourth tag reuses
        // the first.
        tags.forEachIndexed { idx, tag ->
            FlatColorTagChip(tag, tagColors[idx % tagColors.size])
        }
    }
}
