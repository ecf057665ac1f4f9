package com.example.luntan.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.luntan.model.Post
import com.example.luntan.model.ScrollingAnnouncement

// Holds every argument of PostScreen so the screen can be composed again on recomposition.
class PostScreenRestartLambda(
    private val posts: List<Post>,
    private val modifier: Modifier,
    private val onPostClick: (Post) -> Unit,
    private val savedScrollPosition: Pair<Int, Int>?,
    private val onSaveScrollPosition: (Pair<Int, Int>) -> Unit,
    private val scrollingAnnouncements: List<ScrollingAnnouncement>,
    private val onAnnouncementClick: (String) -> Unit,
    private val onRefresh: () -> Unit,
    private val onCreatePost: () -> Unit,
    private val statusMessage: String?,
    private val onOpenSearch: () -> Unit,
    private val onOpenProfile: () -> Unit,
    private val selectedCategory: String?,
    private val onCategorySelected: (String?) -> Unit,
    private val selectedTags: Set<String>,
    private val onTagsSelected: (Set<String>) -> Unit,
    private val unreadMessageCount: Int,
    private val unreadNotificationCount: Int,
    private val initialScrollIndex: Int,
    private val initialScrollOffset: Int,
    private val topBar: @Composable () -> Unit,
    private val bottomBar: @Composable () -> Unit,
    private val isLoading: Boolean,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {

    /**
     * Passes the captured arguments and bitmasks through unchanged, so a restart recomposes with
     * exactly the inputs of the last composition; only the composer and force flag come from the
     * caller.
     */
    override fun invoke(composer: Composer, force: Int) {
        // The argument order has to match postScreenRestart exactly, because most of the values
        // share a type and a swap would still compile.
        postScreenRestart(
            posts, modifier, onPostClick, savedScrollPosition, onSaveScrollPosition,
            scrollingAnnouncements, onAnnouncementClick, onRefresh, onCreatePost, statusMessage,
            onOpenSearch, onOpenProfile, selectedCategory, onCategorySelected, selectedTags,
            onTagsSelected, unreadMessageCount, unreadNotificationCount, initialScrollIndex,
            initialScrollOffset, topBar, bottomBar, isLoading, changed, changed1, changed2, defaults,
            composer, force
        )
    }
}
