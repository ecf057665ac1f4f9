package com.example.luntan.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Re-runs the settings screen composition with the captured arguments.
class SettingsScreenLambda2(
    val overflowMenuExpanded: () -> Unit,
    val overflowMenuExpanded1: (Any?) -> Unit,
    val resolvedIsDarkTheme: (Any?) -> Unit,
    val buildSettingsSections: () -> Unit,
    val selectedSection: (Any?) -> Unit,
    val onNotificationsEnabledChanged: () -> Unit,
    val notificationsEnabled: ThemeMode,
    val fontScale: Float,
    val modifier: Modifier,
    val currentUserId: SnackbarHostState,
    val isAdmin: Long?,
    val snackbarHostState: Int,
    val selected: Int,
    val overflowExpanded: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Compose calls this with the active Composer and the changed-flags bitmask; both are
     * forwarded so the re-run sees the same recomposition state.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        // Throws ClassCastException if the runtime passes anything other than a Composer.
        val content = p1 as Composer
        val changed = p2 as Int
        // Argument order must match settingsScreenLambda's parameter list exactly, since several
        // adjacent parameters share a type.
        return settingsScreenLambda(
            overflowMenuExpanded,
            overflowMenuExpanded1,
            resolvedIsDarkTheme,
            buildSettingsSections,
            selectedSection,
            onNotificationsEnabledChanged,
            notificationsEnabled,
            fontScale,
            modifier,
            currentUserId,
            isAdmin,
            snackbarHostState,
            selected,
            overflowExpanded,
            content,
            changed
        )
    }
}
