/*
 * Builds the posts-list destination: invoke renders PostScreen with the post list, the theme flag
 * and the current values of state holders owned by the caller. PostScreen reports user actions
 * back through lambdas that write into those same holders. The list's scroll position is kept
 * twice, in PostViewModel under the "posts" key and in lastClickedIndex and lastClickedOffset.
 * Category and tag selections, and the scroll positions of their rows, live in the caller's
 * holders, so they survive this destination leaving and re-entering composition. The update banner
 * is driven by updateNotificationMessage, which both dismiss and update-now reset to null.
 */
package com.example.luntan.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.luntan.model.Post
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.screens.PostScreen
import com.example.luntan.viewmodel.PostViewModel
import com.example.luntan.viewmodel.SettingsViewModel

/**
 * Each MutableState or MutableIntState parameter is a holder owned outside this class. Reading it
 * in invoke subscribes the screen to it, and writing it from a callback recomposes the screen with
 * the new value. posts and isDarkTheme are plain vals, fixed for the lifetime of the instance.
 */
internal class PostComposable(
    private val viewModel: PostViewModel,
    private val posts: List<Post>,
    private val innerPadding: PaddingValues,
    private val onPostSelected: (Post) -> Unit,
    private val lastClickedIndex: MutableIntState,
    private val lastClickedOffset: MutableIntState,
    private val context: Context,
    private val navController: NavHostController,
    private val onSettingsChange: (Boolean) -> Unit,
    private val onImportFromUrl: (silent: Boolean) -> Unit,
    private val settingsViewModel: SettingsViewModel,
    private val postSelectedCategory: MutableState<String?>,
    private val postSelectedTags: MutableState<Set<String>>,
    private val postCategoryScrollIndex: MutableIntState,
    private val postCategoryScrollOffset: MutableIntState,
    private val postTagScrollIndex: MutableIntState,
    private val postTagScrollOffset: MutableIntState,
    private val isDarkTheme: Boolean,
    // 滚动公告数据
    private val scrollingAnnouncements: MutableState<List<ScrollingAnnouncement>>,
    // 更新通知消息
    private val updateNotificationMessage: MutableState<String?>
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Fetched from the view model on each recomposition under the same "posts" key that
        // onSaveScrollPosition writes to, so the list reopens where it was left.
        val scrollState = viewModel.getScrollStateFor("posts")
        // onSaveScrollPosition destructures its argument into postId and offset and stores the
        // first component as lastClickedIndex. onUpdateNow asks for a non-silent import with
        // onImportFromUrl(false), then saves the update time, and only then clears the banner
        // message.
        PostScreen(
            posts = posts,
            modifier = Modifier.padding(innerPadding),
            onPostClick = { post -> onPostSelected(post) },
            scrollPosition = scrollState,
            onSaveScrollPosition = { (postId, offset) ->
                viewModel.saveScrollStateFor("posts", postId, offset)
                lastClickedIndex.intValue = postId
                lastClickedOffset.intValue = offset
            },
            // 传递滚动公告数据
            scrollingAnnouncements = scrollingAnnouncements.value,
            onAnnouncementClick = { url -> openUrl(context, url) },
            onSearchClick = {
                // 跳转到搜索页面
                navController.navigate("search")
            },
            onGoToSettings = { onSettingsChange(true) },
            // 传递更新通知消息
            updateNotificationMessage = updateNotificationMessage.value,
            onUpdateNotificationDismiss = {
                // 清空更新通知消息
                updateNotificationMessage.value = null
            },
            onUpdateNow = {
                onImportFromUrl(false)
                // 保存更新时间
                settingsViewModel.saveUpdateTime()
                // 清空更新通知消息
                updateNotificationMessage.value = null
            },
            // 论坛类别选择状态
            selectedCategory = postSelectedCategory.value,
            onCategoryChange = { category ->
                postSelectedCategory.value = category
            },
            // 标签选择状态
            selectedTags = postSelectedTags.value,
            onTagsChange = { tags ->
                postSelectedTags.value = tags
            },
            categoryScrollIndex = postCategoryScrollIndex.intValue,
            categoryScrollOffset = postCategoryScrollOffset.intValue,
            tagScrollIndex = postTagScrollIndex.intValue,
            tagScrollOffset = postTagScrollOffset.intValue,
            onSaveCategoryScroll = { index, offset ->
                postCategoryScrollIndex.intValue = index
                postCategoryScrollOffset.intValue = offset
            },
            onSaveTagScroll = { index, offset ->
                postTagScrollIndex.intValue = index
                postTagScrollOffset.intValue = offset
            },
            isDarkTheme = isDarkTheme
        )
    }
}
