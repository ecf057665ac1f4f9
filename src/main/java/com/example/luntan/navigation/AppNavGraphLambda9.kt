package com.example.luntan.navigation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.screens.ThemeMode
import com.example.luntan.viewmodel.AppDataViewModel
import com.example.luntan.viewmodel.PostViewModel
import com.example.luntan.viewmodel.SettingsViewModel

/**
 * Same shape as the Lambda10 holder, but it hands the captured values to appNavGraphContent9.
 * Field order must match that function's parameter list because every value passes through by
 * position.
 */
class AppNavGraphLambda9(val `$list`: List<*>, val `$repository`: PostRepository, val `$postViewModel`: PostViewModel, val `$appDataViewModel`: AppDataViewModel, val `$settingsViewModel`: SettingsViewModel, val `$onAction5`: () -> Unit, val `$onAction6`: (String) -> Unit, val `$onAction7`: () -> Unit, val `$onAction8`: (Int) -> Unit, val `$onAction9`: (String) -> Unit, val `$onAction10`: (Int) -> Unit, val `$onAction11`: (Post) -> Unit, val `$mode`: ThemeMode, val `$dimension`: Float, val `$text`: String, val `$post`: Post, val `$flag`: Boolean, val `$onAction17`: (ThemeMode) -> Unit, val `$onAction18`: (Boolean) -> Unit, val `$onAction19`: (Boolean) -> Unit, val `$snackbarHostState`: SnackbarHostState, val `$modifier`: Modifier, val `$index22`: Int, val `$index23`: Int, val `$index24`: Int, val `$index25`: Int) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Passes changed through as given so the callee sees the same recomposition flags the
        // caller supplied; the argument order here mirrors the constructor exactly.
        appNavGraphContent9(`$list`, `$repository`, `$postViewModel`, `$appDataViewModel`, `$settingsViewModel`, `$onAction5`, `$onAction6`, `$onAction7`, `$onAction8`, `$onAction9`, `$onAction10`, `$onAction11`, `$mode`, `$dimension`, `$text`, `$post`, `$flag`, `$onAction17`, `$onAction18`, `$onAction19`, `$snackbarHostState`, `$modifier`, `$index22`, `$index23`, `$index24`, `$index25`, composer, changed)
    }
}
