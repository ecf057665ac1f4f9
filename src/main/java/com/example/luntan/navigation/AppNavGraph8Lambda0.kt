package com.example.luntan.navigation

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.example.luntan.model.CarouselItem
import com.example.luntan.model.ImageAnnouncement
import com.example.luntan.model.Post
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.repository.PostRepository
import com.example.luntan.screens.ThemeMode
import com.example.luntan.viewmodel.AppDataViewModel
import com.example.luntan.viewmodel.PostViewModel
import com.example.luntan.viewmodel.SettingsViewModel

/**
 * Captures the state holders, view models and callbacks the nav graph builder block needs, so the
 * graph can be declared after these are created. The MutableState and MutableIntState fields are
 * shared holders, so writes made inside the graph are seen by whoever else holds them. The order
 * must match appNavGraph8Content, since values pass by position.
 */
class AppNavGraph8Lambda0(val `$paddingValues`: PaddingValues, val `$navController`: NavHostController, val `$onAction2`: () -> Unit, val `$context`: Context, val `$flag4`: Boolean, val `$isLoading`: MutableState<Boolean>, val `$scrollingAnnouncements`: MutableState<List<ScrollingAnnouncement>>, val `$carouselItems`: MutableState<List<CarouselItem>>, val `$imageAnnouncements`: MutableState<List<ImageAnnouncement>>, val `$homeAnnouncements`: MutableState<List<HomeProcessedAnnouncement>>, val `$postViewModel`: PostViewModel, val `$list`: List<*>, val `$onAction11`: (Post) -> Unit, val `$intState13`: MutableIntState, val `$intState14`: MutableIntState, val `$onAction15`: (ThemeMode) -> Unit, val `$onAction16`: (Boolean) -> Unit, val `$settingsViewModel`: SettingsViewModel, val `$mutableState18`: MutableState<DrawerContent>, val `$mutableState19`: MutableState<Boolean>, val `$intState20`: MutableIntState, val `$intState21`: MutableIntState, val `$intState22`: MutableIntState, val `$intState23`: MutableIntState, val `$mutableState24`: MutableState<MobileScreen>, val `$onAction25`: (String) -> Unit, val `$appDataViewModel`: AppDataViewModel, val `$intState27`: MutableIntState, val `$repository`: PostRepository, val `$intState29`: MutableIntState, val `$intState30`: MutableIntState, val `$flag31`: Boolean) : Function1<NavGraphBuilder, Unit> {
    /**
     * Runs as the NavGraphBuilder receiver block; destinations get registered on the builder
     * passed in, with the captured values threaded through to them.
     */
    override operator fun invoke(builder: NavGraphBuilder) {
        appNavGraph8Content(`$paddingValues`, `$navController`, `$onAction2`, `$context`, `$flag4`, `$isLoading`, `$scrollingAnnouncements`, `$carouselItems`, `$imageAnnouncements`, `$homeAnnouncements`, `$postViewModel`, `$list`, `$onAction11`, `$intState13`, `$intState14`, `$onAction15`, `$onAction16`, `$settingsViewModel`, `$mutableState18`, `$mutableState19`, `$intState20`, `$intState21`, `$intState22`, `$intState23`, `$mutableState24`, `$onAction25`, `$appDataViewModel`, `$intState27`, `$repository`, `$intState29`, `$intState30`, `$flag31`, builder)
    }
}
