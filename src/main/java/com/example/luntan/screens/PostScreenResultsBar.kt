/*
 * Shows how many posts currently pass the filters, next to a button that resets both filters. It
 * only reads filteredPosts, which is filled elsewhere. Reading .value during composition makes the
 * count update whenever the state is replaced. The clear action sends null as the category and
 * then an empty tag set, the same values the category row's clear chip and deselecting every tag
 * produce.
 */
package com.example.luntan.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.luntan.model.Post

import kotlin.collections.emptySet

@Composable
fun AnimatedVisibilityScope.PostScreenResultsBar(
    onCategoryChange: (String?) -> Unit,
    onTagsChange: (Set<String>) -> Unit,
    filteredPosts: MutableState<List<Post>>
) {
    // SpaceBetween pushes the count group to the start edge and the clear button to the end edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The number is the list size, so it shows 0 when nothing matches; it is styled larger
            // and bolder than the suffix that follows.
            Text(
                text = "${filteredPosts.value.size}",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = AccentPink
            )
            // A small gap keeps the number and its suffix visually joined.
            Spacer(Modifier.width(3.dp))
            Text(
                text = "个结果",
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Minimal clear button
        TextButton(
            onClick = { onCategoryChange(null); onTagsChange(emptySet()) },
            modifier = Modifier.height(28.dp),
            contentPadding = PaddingValues(6.dp, 2.dp)
        ) {
            // The label is its own composable, drawn in the same accent colour as the count.
            ClearFilterLabel()
        }
    }
}

@Composable
private fun ClearFilterLabel() {
    // The 12.sp size matches the count number, not the 11.sp suffix.
    Text(text = "清除", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = AccentPink)
}
