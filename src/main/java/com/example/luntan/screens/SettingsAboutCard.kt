/*
 * Lays out three label-and-value rows for app name, version and developer inside the caller's
 * Column, separated by thin dividers. It keeps no state and reads only outlineVariant from the
 * passed colour scheme.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ==========================================
// 关于
@Composable
internal fun ColumnScope.SettingsAboutCard(
    colorScheme: ColorScheme
) {
    AboutInfoRow("应用名称", "少侠游戏库")
    // 使用 0.5.dp 作为分割线厚度
    HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), thickness = 0.5.dp, color = colorScheme.outlineVariant.copy(alpha = 0.3f))
    AboutInfoRow("版本", "2.1.0")
    // Same divider settings as above, so both gaps between the three rows match: 12.dp above and
    // below, and the outline colour at 30% alpha.
    HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), thickness = 0.5.dp, color = colorScheme.outlineVariant.copy(alpha = 0.3f))
    AboutInfoRow("开发者", "示例开发团队")
}
