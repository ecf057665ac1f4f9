/*
 * Renders three stacked action buttons and a last-update row inside the caller's Column, and
 * passes each tap to a callback the caller supplies. It holds no state: the update time arrives
 * already formatted, and colours come from the passed scheme. The first button calls
 * onImportFromUrl with false, while the other two hand their callbacks straight through, so the
 * caller decides what importing or clearing does.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.FileOpen
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ==========================================
// 操作按钮
// ==========================================
@Composable
internal fun ColumnScope.SettingsActionsCard(
    onImportFromUrl: (Boolean) -> Unit,
    onImportLocal: () -> Unit,
    onClearData: () -> Unit,
    colorScheme: ColorScheme,
    formattedUpdateTime: String
) {
    // The click is wrapped in a lambda because onImportFromUrl needs a Boolean argument, and this
    // button always passes false.
    ModernActionButton(
        text = "更新最新的帖子数据",
        icon = Icons.Outlined.CloudDownload,
        gradient = listOf(AccentPink, AccentPink.copy(alpha = 0.8f)),
        onClick = { onImportFromUrl(false) }
    )

    // 12.dp gaps separate the buttons, and the gap before the time row is 16.dp, so the row sits
    // apart from the button group.
    Spacer(modifier = Modifier.height(12.dp))

    // onImportLocal is passed as the click handler itself, since it already takes no arguments.
    ModernActionButton(
        text = "从本地导入数据",
        icon = Icons.Outlined.FileOpen,
        gradient = listOf(AccentBlue, Color(0xFF42A5F5)),
        onClick = onImportLocal
    )

    Spacer(modifier = Modifier.height(12.dp))

    ModernActionButton(
        text = "清除旧的帖子数据",
        icon = Icons.Outlined.DeleteOutline,
        gradient = listOf(AccentRed, Color(0xFFEF5350)),
        onClick = onClearData
    )

    Spacer(modifier = Modifier.height(16.dp))
    // SpaceBetween across the full width pushes the label to the left edge and the time to the
    // right edge. Horizontal padding is zero, so only 4.dp is added above and below.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "最后更新时间",
            style = MaterialTheme.typography.bodyMedium,
            color = colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            fontSize = 14.sp
        )

        // The string is shown exactly as given, so an empty value leaves the right side blank
        // while the label still shows.
        Text(
            formattedUpdateTime,
            style = MaterialTheme.typography.bodyMedium,
            color = colorScheme.onSurface.copy(alpha = 0.8f),
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp
        )
    }
}
