/*
 * Renders the settings body for choosing a theme mode and a font size. The object holds the
 * current selections and two callbacks, and calling it emits a subtitle, a row of three theme
 * cards, a 20 dp gap, then a second subtitle above a row of font-size chips. Which item looks
 * selected comes only from the constructor values, so the highlight moves only when a new instance
 * is built with new values. Callbacks report the chosen ThemeMode or Float and change no state
 * here.
 */
package com.example.luntan.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.PhoneIphone
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.Pair

internal class SettingsSectionContent(
    private val currentThemeMode: ThemeMode,
    private val isDarkTheme: Boolean,
    private val onThemeChanged: (ThemeMode) -> Unit,
    private val fontSizeOptions: List<Pair<String, Float>>,
    private val currentFontSize: Float,
    private val onFontSizeChanged: (Float) -> Unit,
) {

    /**
     * The operator form lets an instance be called like a composable function from inside a
     * column.
     */
    @Composable
    operator fun invoke(content: ColumnScope) {
        SettingsSubtitle(text = "主题模式")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each card has weight 1f, so the three cards share the row width, minus two 12 dp
            // gaps, equally.
            ThemeOptionCard(
                title = "浅色",
                icon = Icons.Outlined.LightMode,
                selected = currentThemeMode == ThemeMode.LIGHT,
                isDarkTheme = isDarkTheme,
                modifier = Modifier.weight(1f),
                onClick = { onThemeChanged(ThemeMode.LIGHT) },
            )
            ThemeOptionCard(
                title = "深色",
                icon = Icons.Outlined.DarkMode,
                selected = currentThemeMode == ThemeMode.DARK,
                isDarkTheme = isDarkTheme,
                modifier = Modifier.weight(1f),
                onClick = { onThemeChanged(ThemeMode.DARK) },
            )
            ThemeOptionCard(
                title = "跟随系统",
                icon = Icons.Outlined.PhoneIphone,
                selected = currentThemeMode == ThemeMode.SYSTEM,
                isDarkTheme = isDarkTheme,
                modifier = Modifier.weight(1f),
                onClick = { onThemeChanged(ThemeMode.SYSTEM) },
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        SettingsSubtitle("字体大小")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One chip is drawn per option, in list order, each with equal weight. Selection uses
            // exact float equality: with options (14f, 16f) and currentFontSize 16f, only the
            // second chip is selected. A value that matches no option leaves no chip selected, and
            // an empty list gives an empty row.
            fontSizeOptions.forEach { option ->
                FontSizeChip(
                    label = option.first,
                    selected = currentFontSize == option.second,
                    isDarkTheme = isDarkTheme,
                    modifier = Modifier.weight(1f),
                    onClick = { onFontSizeChanged(option.second) },
                )
            }
        }
    }
}
