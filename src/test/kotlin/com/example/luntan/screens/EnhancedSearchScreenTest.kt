/*
 * Exercises the post search screen inside the running app and the search-history rules of
 * PostViewModel. openSearch writes the preference flags and a history list, inserts three posts
 * and navigates to search; search then types a query into the single text field and submits it
 * through the IME action. Results and history are checked on screen by text and by vertical
 * position, and the history is also read back through a fresh PostViewModel. The last test calls
 * the view model directly to pin down trimming, deduplication, the ten-entry display limit and
 * persistence across instances.
 */
package com.example.luntan.screens

import android.app.Application
import android.content.Context.MODE_PRIVATE
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.luntan.MainActivity
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.PostViewModel
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnhancedSearchScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Kept so that each test's activity is closed afterwards; it stays null for the test that
     * never launches one.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * Post 2 is pinned, older than post 1, and matches "kotlin" only in its content, so one query
     * checks content matching, case folding and pinned-first order together.
     */
    private val posts = listOf(
        Post(id = 1, title = "Kotlin tips", content = "plain text", date = "2024-01-01"),
        Post(id = 2, title = "Pinned guide", content = "Learn KOTLIN here", date = "2023-01-01", isTop = 1),
        Post(id = 3, title = "Other topic", content = "nothing", date = "2024-02-01"),
    )

    /** Seeds posts and prefs, starts the app past the captcha and opens Posts → search. */
    private fun openSearch(hasData: Boolean = true, history: List<String> = emptyList()) {
        // commit writes synchronously, so the activity sees these values at launch; a
        // last_update_time of 0 is what withoutPostDataTheScreenSaysSo uses to get the no-data
        // message.
        app.getSharedPreferences("app_prefs", MODE_PRIVATE).edit()
            .putBoolean("isVerified", true).putBoolean("hasImportedManually", true)
            .putLong("last_update_time", if (hasData) 1L else 0L).commit()
        // History is stored as a JSON array string under "history", the same form the view model
        // reads back.
        app.getSharedPreferences("search_history", MODE_PRIVATE).edit()
            .putString("history", JSONArray(history).toString()).commit()
        val repository = PostRepository(app)
        runBlocking { posts.forEach { repository.insertPost(it) } }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onAllNodes(hasText("帖子") and hasClickAction()).onFirst().performClick()
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.waitForIdle()
    }

    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Top edge in root coordinates, so a smaller value means higher on screen; fetchSemanticsNode
     * fails unless exactly one node matches.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun search(query: String) {
        // Each step looks the field up again, and clearing first keeps the earlier query from
        // staying in the field.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    /**
     * A new view model reads what was persisted rather than what the screen holds in memory.
     */
    private fun storedHistory() = PostViewModel(app, PostRepository(app)).getSearchHistory()

    @Test
    fun queryMatchesTitleOrContentIgnoringCasePinnedFirst() {
        openSearch()
        search("kotlin")
        waitFor("共 2 条")
        assertTrue(exists("Kotlin tips") && exists("Pinned guide"))
        assertTrue(!exists("Other topic"))
        // Post 2 is dated a year earlier but is pinned, so it must sit above post 1.
        assertTrue(top("Pinned guide") < top("Kotlin tips"))
    }

    @Test
    fun searchesAreSavedNewestFirstWithoutDuplicates() {
        openSearch()
        for ((query, found) in listOf("tips" to "Kotlin tips", "topic" to "Other topic", "tips" to "Kotlin tips")) {
            search(query)
            waitFor(found)
        }
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitFor("搜索历史")
        // This is an exact text match, so "Kotlin tips" in the results does not count, and the
        // repeated "tips" must show only once.
        assertEquals(1, compose.onAllNodesWithText("tips").fetchSemanticsNodes().size)
        assertTrue(top("tips") < top("topic"))
        // The repeated query moves to the front instead of being added again.
        assertEquals(listOf("tips", "topic"), storedHistory())
    }

    @Test
    fun blankQuerySearchesNothingAndShowsHistory() {
        openSearch(history = listOf("old"))
        search("   ")
        compose.waitForIdle()
        assertTrue(exists("搜索历史") && exists("old"))
        // A blank query runs no search, so no result section appears and the history is left as it
        // was.
        assertTrue(!exists("搜索结果"))
        assertEquals(listOf("old"), storedHistory())
    }

    @Test
    fun tappingHistoryEntrySearchesAgain() {
        openSearch(history = listOf("guide"))
        compose.onNodeWithText("guide").performClick()
        waitFor("共 1 条")
        assertTrue(exists("Pinned guide"))
    }

    @Test
    fun removeOneEntryThenClearAllAndBothArePersisted() {
        openSearch(history = listOf("a1", "b2", "c3"))
        // Each history row has its own delete button, described by the entry text.
        compose.onNodeWithContentDescription("删除 b2").performClick()
        compose.waitUntil(5_000) { !exists("b2") }
        assertTrue(exists("a1") && exists("c3"))
        assertEquals(listOf("a1", "c3"), storedHistory())

        compose.onNodeWithText("清空").performClick()
        waitFor("输入关键词搜索帖子")
        assertEquals(emptyList<String>(), storedHistory())
    }

    @Test
    fun noMatchShowsNoResultsState() {
        openSearch()
        search("zebra")
        waitFor("未找到相关帖子")
        assertTrue(!exists("搜索结果"))
    }

    @Test
    fun withoutPostDataTheScreenSaysSo() {
        openSearch(hasData = false)
        waitFor("暂无帖子数据")
    }

    @Test
    fun historyRules() = runBlocking {
        val vm = PostViewModel(app, PostRepository(app))
        // A whitespace-only query is not saved.
        vm.saveSearchHistory("  ")
        assertEquals(emptyList<String>(), vm.getSearchHistory())
        (1..12).forEach { vm.saveSearchHistory("q$it") }
        vm.saveSearchHistory("q5")
        val shown = vm.getSearchHistory()
        assertEquals(10, shown.size)
        // After q1 to q12 and then q5 again, the shown list is q5, q12, q11, q10, q9, q8, q7, q6,
        // q4, q3: q5 moves to the front and the list is cut at ten.
        assertEquals(listOf("q5", "q12", "q11"), shown.take(3))
        assertEquals(1, shown.count { it == "q5" })

        vm.removeSearchHistory("q12")
        val restarted = PostViewModel(app, PostRepository(app))
        assertEquals(listOf("q5", "q11", "q10"), restarted.getSearchHistory().take(3))
        assertEquals(10, restarted.getSearchHistory().size) // the 11th stored entry moves up

        restarted.clearSearchHistory()
        assertEquals(emptyList<String>(), PostViewModel(app, PostRepository(app)).getSearchHistory())
    }
}
