/*
 * Draws the inside of a clear-history button: a 16 dp rounded delete icon, a 4 dp gap, then a
 * short label, all in the one colour passed in. The instance is invoked like a composable from a
 * row scope, so the three pieces sit side by side.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ClearHistoryButtonContent(private val textSecondary: Color) {
    @Composable
    operator fun invoke(textButtonScope: RowScope) {
        // The null content description leaves the icon decorative, so the label carries the
        // meaning.
        Icon(
            imageVector = Icons.Rounded.DeleteOutline,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = textSecondary,
        )
        Spacer(Modifier.width(4.dp))
        Text("\u6E05\u7A7A", color = textSecondary, style = MaterialTheme.typography.labelMedium)
    }
}
