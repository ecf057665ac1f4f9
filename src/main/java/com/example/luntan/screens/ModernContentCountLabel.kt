/*
 * Shows the number of detail images as a small bold label in AccentBlue, with the count followed
 * by the measure word 张.
 */
package com.example.luntan.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding

@Composable
internal fun ModernContentCountLabel(detailImagesList: List<String>) {
    // Only the list size is read, so an empty list shows "0张" and three URLs show "3张".
    Text(
        text = "${detailImagesList.size}张",
        style = MaterialTheme.typography.labelSmall,
        color = AccentBlue,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
    )
}
