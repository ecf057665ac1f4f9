/*
 * Runs the posts list, the post detail and the favourites list inside MainActivity on a fixed 360
 * by 800 dp screen, with the store seeded through PostRepository and the server files set through
 * StubServer. launch writes the preference flags, replaces every stored post with the given list
 * and taps a bottom tab; the helpers then find nodes by text or content description and wait on
 * them. The tests cover pinning, the category and tag filters, saved scroll positions, the
 * scroll-to-top button, the update banner, the detail view with its favourite and delete actions,
 * and the favourites list; the last test calls applyPostFilters directly.
 */
package com.example.luntan.screens

import android.app.Application
import android.content.Context.MODE_PRIVATE
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.luntan.MainActivity
import com.example.luntan.StubServer
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.PostViewModel
import com.example.luntan.waitFrameByFrame
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The posts list, the post detail and the favourites list, driven through the app's own wiring. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PostsAndFavoritesTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repository by lazy { PostRepository(app) }
    private val img = "https://assets.example/images"

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // No banner lines and no commands unless a test writes them, so the UI can go idle.
        StubServer.file("files.forum-app.example", "scrollingannouncement/scrollingannouncement.json").writeText("[]")
        // An empty commands array, so no update banner appears unless a test writes a command.
        commands("")
    }

    /**
     * Wraps the given command objects in a commands array and replaces the whole file; an empty
     * string gives no commands.
     */
    private fun commands(list: String) =
        StubServer.file("files.forum-app.example", "update/command.json").writeText("""{"commands":[$list]}""")

    /**
     * Arguments are positional: title, content, category, tags, author, date, pin flag, null in
     * the ninth place where the detail test passes a cover URL, then the favourite flag; the date
     * pads the id to two digits, so post 5 is dated 2024-01-05, and within these tests a higher id
     * is newer.
     */
    private fun post(id: Int, category: String = "闲聊", tags: List<String> = emptyList(), isTop: Int = 0, fav: Boolean = false) =
        Post(id, "帖子$id", "正文$id", category, tags, "作者$id", "2024-01-%02d".format(id), isTop, null, fav)

    /** 20 posts: the pinned one is the oldest; the list shows 1, 20, 19, … 2, then the sample post. */
    private val many = listOf(
        post(1, "公告", listOf("甲"), isTop = 1), post(2, "技术", listOf("甲", "乙")),
        post(3, "技术", listOf("甲")), post(4, "闲聊", listOf("甲", "乙"))
    ) + (5..20).map { post(it) }

    /** Seeds the posts, starts the app past the captcha and opens a bottom tab. */
    private fun launch(posts: List<Post>, shown: Boolean = true, tab: String = "帖子"): ActivityScenario<MainActivity> {
        app.getSharedPreferences("app_prefs", MODE_PRIVATE).edit()
            .putBoolean("isVerified", true).putBoolean("hasImportedManually", shown).commit()
        runBlocking {
            // Emptying the store first, favourites included, keeps posts from another test off the
            // screen.
            repository.clearAllPostsIncludingFavorites()
            posts.forEach { repository.insertPost(it) }
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Matches a clickable node by exact text, taking the first in case the label shows on more
        // than one.
        compose.onAllNodes(hasText(tab) and hasClickAction()).onFirst().performClick()
        compose.waitForIdle()
        return scenario
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun exists(text: String) = count(text) > 0
    private fun described(desc: String) = compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(5_000) { exists(text) }
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * The post list is the scrollable node with a descendant whose text contains 帖子, which every
     * post title does.
     */
    private fun list() = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("帖子", substring = true)))
    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()
    /**
     * Reads the stored post directly rather than from the screen; first throws if the id is gone.
     */
    private fun stored(id: Int) = runBlocking { repository.getAllPosts().first { it.id == id } }

    @Test
    fun listPinsFirstFiltersByCategoryAndAllTagsAndClearRestoresPosition() {
        launch(many)
        waitFor("帖子1")
        // Post 1 is the oldest but is pinned, so it sits above post 20.
        assertTrue(top("帖子1") < top("帖子20"))
        list().performScrollToIndex(8) // 帖子13 first
        compose.waitForIdle()
        if (exists("展开")) click("展开")

        click("甲") // tags: 甲 → posts 1-4
        // Each of posts 1 to 4 carries 甲, so the count reads 4; the wait checks the digit and the
        // 个结果 label separately.
        compose.waitUntil(5_000) { exists("4") && exists("个结果") }
        click("乙") // tags: 甲 and 乙 → only posts carrying both
        // Posts 2 and 4 carry both 甲 and 乙, while post 3 has only 甲 and drops out.
        compose.waitUntil(5_000) { exists("2") && exists("帖子4") && !exists("帖子3") }
        assertTrue(exists("帖子2") && !exists("帖子1"))
        click("技术") // plus the category
        // Adding the 技术 category leaves only post 2, since post 4 is in 闲聊.
        compose.waitUntil(5_000) { exists("1") && !exists("帖子4") }
        assertTrue(exists("帖子2"))

        click("清除")
        // Clearing shows the whole list again at the position held before filtering, with 帖子13
        // visible and the pinned 帖子1 scrolled off.
        compose.waitUntil(5_000) { !exists("个结果") && exists("帖子13") }
        assertFalse(exists("帖子1"))
    }

    @Test
    fun scrollSavesTheFirstVisiblePostOfTheNewestList() {
        val scenario = launch(many)
        waitFor("帖子1")
        // Inserted after launch, so the list must pick it up live; dated 2024-01-21, it is the
        // newest and goes right after the pinned post.
        runBlocking { repository.insertPost(post(21)) } // the newest: second, after the pinned post
        waitFor("帖子21")
        list().performScrollToIndex(8) // 帖子14 first
        compose.waitForIdle()
        // Index 8 of the list 1, 21, 20, 19, … holds post 14, and the saved pair's first value is
        // 14: the id of that post, not the index.
        scenario.onActivity { assertEquals(14, ViewModelProvider(it)[PostViewModel::class.java].getScrollStateFor("posts")?.first) }
    }

    @Test
    fun scrollToTopAppearsPastTheThirdItemAndScrollsUp() {
        launch(many)
        waitFor("帖子1")
        list().performScrollToIndex(2)
        compose.waitForIdle()
        // At index 2 the button is still hidden; index 4 is past the third item and brings it up.
        assertFalse(described("返回顶部"))
        list().performScrollToIndex(4)
        compose.waitUntil(5_000) { described("返回顶部") }
        compose.onNodeWithContentDescription("返回顶部").performClick()
        compose.waitUntil(5_000) { exists("帖子1") && !described("返回顶部") }
    }

    @Test
    fun searchButtonOpensSearch() {
        launch(many)
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun withNoPostsTheEmptyViewButtonOpensSettings() {
        // No posts and hasImportedManually false give the empty view with its settings button.
        launch(emptyList(), shown = false)
        waitFor("暂无帖子")
        click("前往设置")
        waitFor(SETTINGS_TEXT)
    }

    @Test
    fun updateBannerShowsTheCommandMessageAndUpdateNowImports() {
        // The primary data file now holds only post 7, so a successful import shows 服务器帖子.
        StubServer.writePosts("primary.example", """[{"id":7,"title":"服务器帖子","date":"2024-06-01"}]""")
        // A command with show true and force false; its message is the text the banner must
        // display.
        commands("""{"id":"c1","message":"有新帖子","show":true,"force":false}""")
        launch(listOf(post(1)))
        waitFor("有新帖子")
        click("立即更新")
        // The longer wait covers the import, and the banner goes away once it is done.
        compose.waitUntil(10_000) { exists("服务器帖子") && !exists("有新帖子") }
    }

    @Test
    fun detailShowsThePostZoomsImagesAndTheHeartTogglesTheStoredFavourite() {
        // The middle content line is a bare image URL, and the detail must show it as a 内容图片 image
        // between the two text paragraphs.
        val p = Post(5, "详情帖子", "第一段\n$img/map.png\n第二段", "资讯", listOf("地图"), "小编", "2024-05-10", 0, "$img/cover.png")
        launch(listOf(p))
        waitFor("详情帖子")
        val tags = count("地图")
        val covers = compose.onAllNodesWithContentDescription("帖子封面").fetchSemanticsNodes().size
        click("详情帖子")
        waitFor("帖子详情")
        assertTrue(exists("第一段") && exists("第二段") && exists("小编") && exists("2024-05-10"))
        // The tag and cover counts were taken before opening, so that the detail's copies can be
        // told apart from the list's.
        assertEquals(tags + 1, count("地图")) // the list stays beneath the detail
        assertEquals(covers + 1, compose.onAllNodesWithContentDescription("帖子封面").fetchSemanticsNodes().size)

        compose.onNodeWithContentDescription("内容图片").performClick()
        compose.waitUntil(5_000) { described("放大图片") }
        compose.onNodeWithContentDescription("放大图片").performClick()
        compose.waitUntil(5_000) { !described("放大图片") }

        compose.onNodeWithContentDescription("收藏").performClick()
        // stored reads the repository on each poll, so the wait ends only when the flag is written
        // and the button has relabelled.
        compose.waitUntil(5_000) { stored(5).isFavorite && described("取消收藏") }
        compose.onNodeWithContentDescription("取消收藏").performClick() // twice restores the stored value
        compose.waitUntil(5_000) { !stored(5).isFavorite && described("收藏") }

        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitUntil(5_000) { !exists("帖子详情") }
    }

    @Test
    fun deleteInTheDetailClosesItAndRemovesThePost() {
        launch(listOf(post(1), post(2)))
        click("帖子2")
        waitFor("帖子详情")
        compose.onNodeWithContentDescription("删除").performClick()
        // The check repeats until the success text shows while the detail and post 2 are both
        // gone.
        compose.waitFrameByFrame { exists("删除成功") && !exists("帖子详情") && !exists("帖子2") }
        assertTrue(exists("帖子1") && runBlocking { repository.getAllPosts() }.none { it.id == 2 })
    }

    @Test
    fun favouritesShowOnlyFavouritesOpenAPostAndKeepThePosition() {
        // Posts 1 to 12 are all favourites except post 3, so the list holds 11.
        launch((1..12).map { post(it, fav = it != 3) }, tab = "我的")
        click(FAVOURITES_ENTRY)
        waitFor("共 11 篇收藏")
        assertFalse(exists("帖子3"))
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("帖子12"))).performScrollToIndex(6)
        click("帖子6")
        waitFor("帖子详情")
        // The last clickable 返回 node is taken, since more than one can be on screen while the
        // detail is open.
        compose.onAllNodes(hasContentDescription("返回") and hasClickAction()).onLast().performClick()
        compose.waitUntil(5_000) { !exists("帖子详情") && exists("帖子6") }
        // The favourites list comes back at the scrolled position, with 帖子6 visible and 帖子12
        // scrolled off.
        assertFalse(exists("帖子12"))
    }

    @Test
    fun favouritesEmptyView() {
        // A single post that is not a favourite, so the favourites list is empty.
        launch(listOf(post(1)), tab = "我的")
        click(FAVOURITES_ENTRY)
        waitFor("暂无收藏")
    }

    @Test
    fun filterRuleNeedsTheCategoryAndEveryTag() = runBlocking {
        val posts = listOf(post(1, "技术", listOf("甲", "乙")), post(2, "技术", listOf("甲")), post(3, "闲聊", listOf("甲", "乙")))
        val filtered = mutableStateOf(posts)
        // Filters already on and no saved position: no scroll is asked of the (unlaid) list.
        val had = mutableStateOf(true)
        val saved = mutableStateOf<Pair<Int, Int>?>(null)
        applyPostFilters(null, setOf("甲", "乙"), LazyListState(), posts, had, saved, filtered)
        // With no category and tags 甲 and 乙, posts 1 and 3 are kept: a post needs every selected
        // tag, and the input order is preserved.
        assertEquals(listOf(1, 3), filtered.value.map { it.id })
        applyPostFilters("技术", setOf("甲", "乙"), LazyListState(), posts, had, saved, filtered)
        // Adding 技术 drops post 3, which is in 闲聊.
        assertEquals(listOf(1), filtered.value.map { it.id })
        applyPostFilters(null, emptySet(), LazyListState(), posts, had, saved, filtered)
        // No category and no tags give back the full list unchanged.
        assertEquals(posts, filtered.value)
    }

    private companion object {
        const val SETTINGS_TEXT = "设置"
        const val FAVOURITES_ENTRY = "我的收藏"
    }
}
