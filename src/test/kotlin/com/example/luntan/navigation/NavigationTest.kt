package com.example.luntan.navigation

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.luntan.MainActivity
import com.example.luntan.StubServer
import com.example.luntan.model.Post
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AppNavGraph's own jobs: tabs, overlays, the startup update, the command poll and the home feeds' backup. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class NavigationTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private val feeds = "files.forum-app.example"

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // WorkManager has to be set up before any launch, because MainActivity uses it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // An empty command list keeps commands written by an earlier test from acting in this one.
        commands("")
        // The database is a process-wide singleton, so rows of earlier tests are still there.
        runBlocking { com.example.luntan.repository.PostRepository(app).clearAllPostsIncludingFavorites() }
        // The banner list is emptied so that no scrolling line keeps the UI from going idle.
        StubServer.file(feeds, "scrollingannouncement/scrollingannouncement.json").writeText("[]")
    }

    private fun commands(json: String) =
        StubServer.file(feeds, "update/command.json").writeText("""{"commands":[$json]}""")

    /**
     * A lastUpdate of 0 means no post data is stored yet, and any other value means data is
     * present. The flags skip verification and the manual import.
     */
    private fun launch(launchCount: Int = 1, lastUpdate: Long = 0L): ActivityScenario<MainActivity> {
        prefs.edit().putBoolean("isVerified", true).putBoolean("hasImportedManually", true)
            .putInt("app_launch_count", launchCount).putLong("last_update_time", lastUpdate).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tab(label: String) = rule.onNode(isSelectable() and hasText(label))

    private fun storedPosts() = runBlocking { com.example.luntan.repository.PostRepository(app).getPosts() }

    @Test
    fun bottomBarSwitchesTabsAndOverlaysHideIt() {
        val scenario = launch()
        rule.waitUntil(20_000) { rule.onAllNodes(isSelectable() and hasText("首页")).fetchSemanticsNodes().isNotEmpty() }
        tab("首页").assertIsSelected()
        tab("帖子").performClick()
        rule.waitForIdle()
        tab("帖子").assertIsSelected()
        tab("首页").assertIsNotSelected()
        // Search has no tab of its own and counts as Posts.
        rule.onNodeWithContentDescription("搜索").performClick()
        rule.waitForIdle()
        tab("帖子").assertIsSelected()
        tab("我的").performClick()
        waitFor("我的收藏")
        tab("我的").assertIsSelected()

        scenario.onActivity { it.showSettings = true }
        waitFor("关于")
        // While an overlay shows, there is no selectable node with a tab label, because the bottom
        // bar is hidden.
        assertTrue(rule.onAllNodes(isSelectable() and hasText("我的")).fetchSemanticsNodes().isEmpty())
        scenario.onActivity { it.showSettings = false; it.selectedPost = Post(id = 7, title = "覆盖层帖子") }
        waitFor("帖子详情")
        assertTrue(rule.onAllNodes(isSelectable() and hasText("我的")).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForIdle()
        // Leaving the overlay returns to the tab that was selected before it opened.
        tab("我的").assertIsSelected()
    }

    @Test
    fun startupUpdateRunsOnceAndSilentlyOnALaterLaunchWithData() {
        launch(launchCount = 1, lastUpdate = 5L)
        rule.waitUntil(20_000) { storedPosts().any { it.title.isNotEmpty() && it.id > 0 } }
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("导入成功").fetchSemanticsNodes().isEmpty())
        // The launch count goes from 1 to 2, and the update time is replaced with a newer one.
        assertEquals(2, prefs.getInt("app_launch_count", 0))
        assertTrue(prefs.getLong("last_update_time", 0) > 5L)
    }

    @Test
    fun commandPollActsOnEachIdOnceAndKeepsTheIds() {
        // With no data a force command is ignored and not recorded; a shown one sets the banner.
        commands("""{"id":"f1","force":true,"show":false,"message":"强制"},{"id":"s1","force":false,"show":true,"message":"新版本通知"}""")
        launch(launchCount = 1, lastUpdate = 0L).use {
            tab("帖子").performClick()
            waitFor("新版本通知")
            // Only s1 is recorded here. f1 is skipped while there is no data, so it can act later.
            rule.waitUntil(10_000) { prefs.getStringSet("processed_command_ids", emptySet()) == setOf("s1") }
            assertTrue(storedPosts().none { it.id > 0 })
        }
        // After a relaunch with data the force command imports; s1 is not shown again.
        launch(launchCount = 1, lastUpdate = 5L).use {
            rule.waitUntil(20_000) { prefs.getStringSet("processed_command_ids", emptySet()) == setOf("s1", "f1") }
            tab("帖子").performClick()
            rule.waitUntil(20_000) { storedPosts().any { it.id > 0 } }
            assertTrue(rule.onAllNodesWithText("新版本通知").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun failingCommandPollsCloseTheirConnections() {
        StubServer.file(feeds, "update/command.json").delete()
        launch()
        rule.waitForIdle()
        // With the clock held, the poll timer only moves through advanceTimeBy, 250 ms at a time.
        rule.mainClock.autoAdvance = false
        // /proc/self/fd lists this JVM's open descriptors, so this helper works on Linux only.
        fun openFiles() = File("/proc/self/fd").list()!!.size
        val before = openFiles()
        // The target is 12 more 404 answers than the log already holds, so polls from before this
        // point don't count.
        val polls = StubServer.answered("/update/command.json", 404) + 12
        rule.waitUntil(30_000) {
            rule.mainClock.advanceTimeBy(250)
            StubServer.answered("/update/command.json", 404) >= polls
        }
        // Twelve polls that each leaked one connection would add at least 12 descriptors. A small
        // slack allows for unrelated files.
        assertTrue("open files: $before -> ${openFiles()}", openFiles() - before < 6)
    }

    @Test
    fun firstCheckOfAFirstLaunchOnlyShowsAForceCommand() {
        commands("""{"id":"f2","force":true,"show":true,"message":"首次强制"}""")
        StubServer.file("primary.example", "post/posts.dat").delete()
        StubServer.file("backup.example", "post/posts.dat").delete()
        // A launch count of 0 is the first launch. Here a force command is only shown, not run.
        launch(launchCount = 0, lastUpdate = 5L)
        tab("帖子").performClick()
        waitFor("首次强制")
        // The next poll runs it for real (the import fails here, both data files are gone) and records it.
        rule.waitUntil(20_000) { prefs.getStringSet("processed_command_ids", emptySet()) == setOf("f2") }
    }

    @Test
    fun homeFeedFallsBackToTheBackupWhenThePrimaryFailsOrIsEmpty() {
        // The expected text is the first "title" value of the backup feed, so the test follows
        // whatever the data holds. For example, "title": "X" gives X.
        val backupTitle = StubServer.file("backup.forum-app.example", "v2.0/1announcement/1announcement.json").readText()
            .substringAfter("\"title\"").substringAfter('"').substringBefore('"')
        StubServer.file(feeds, "1announcement/1announcement.json").writeText("""{"data":[]}""")
        launch().use { waitFor(backupTitle) }
        StubServer.file(feeds, "1announcement/1announcement.json").delete()
        launch().use { waitFor(backupTitle) }
    }
}
