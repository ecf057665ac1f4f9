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
 * Holds every value one navigation-graph content call needs, so the composable body can run later
 * as a plain Composer-and-flags function. Keep the constructor order in step with
 * appNavGraphContent10's parameter list, since values pass through by position.
 */
class AppNavGraphLambda10(val `$list`: List<*>, val `$repository`: PostRepository, val `$postViewModel`: PostViewModel, val `$appDataViewModel`: AppDataViewModel, val `$settingsViewModel`: SettingsViewModel, val `$onAction5`: () -> Unit, val `$onAction6`: (String) -> Unit, val `$onAction7`: () -> Unit, val `$onAction8`: (Int) -> Unit, val `$onAction9`: (String) -> Unit, val `$onAction10`: (Int) -> Unit, val `$onAction11`: (Post) -> Unit, val `$mode`: ThemeMode, val `$dimension`: Float, val `$text`: String, val `$post`: Post, val `$flag`: Boolean, val `$onAction17`: (ThemeMode) -> Unit, val `$onAction18`: (Boolean) -> Unit, val `$onAction19`: (Boolean) -> Unit, val `$snackbarHostState`: SnackbarHostState, val `$modifier`: Modifier, val `$index22`: Int, val `$index23`: Int, val `$index24`: Int, val `$index25`: Int) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Forwards the Compose change flags untouched with the stored arguments; reordering or
        // dropping any argument would shift the ones after it into the wrong parameters.
        appNavGraphContent10(`$list`, `$repository`, `$postViewModel`, `$appDataViewModel`, `$settingsViewModel`, `$onAction5`, `$onAction6`, `$onAction7`, `$onAction8`, `$onAction9`, `$onAction10`, `$onAction11`, `$mode`, `$dimension`, `$text`, `$post`, `$flag`, `$onAction17`, `$onAction18`, `$onAction19`, `$snackbarHostState`, `$modifier`, `$index22`, `$index23`, `$index24`, `$index25`, composer, changed)
    }
}
