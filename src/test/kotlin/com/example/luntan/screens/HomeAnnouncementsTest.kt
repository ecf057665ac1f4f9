package com.example.luntan.screens

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.luntan.MainActivity
import com.example.luntan.StubServer
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.navigation.AnnouncementDestination
import com.example.luntan.navigation.ImageAnnouncementDetailDestination
import com.example.luntan.navigation.SimpleAnnouncementDetailDestination
import com.example.luntan.ui.components.ScrollingAnnouncementBanner
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home screen and the three announcement detail screens, driven through the app's own wiring. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class HomeAnnouncementsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This host serves the home feeds and the command file.
     */
    private val feeds = "files.forum-app.example"

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // Robolectric starts no content provider, so WorkManager (used by MainActivity) is set up here.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // An empty command list keeps command banners and imports from interrupting the screens
        // under test.
        StubServer.file(feeds, "update/command.json").writeText("""{"commands":[]}""")
        // No banner lines unless a test writes them: the banner keeps scrolling, which slows idling.
        feed("scrollingannouncement/scrollingannouncement.json", "[]")
    }

    private fun feed(path: String, json: String) = StubServer.file(feeds, path).writeText(json)

    private fun launchApp(): ActivityScenario<MainActivity> {
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("isVerified", true).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun launchHome() {
        launchApp()
        waitFor("论坛首页")
    }

    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun assertOpened(url: String) {
        // nextStartedActivity removes the intent it returns, so each call checks the next link
        // opened, in tap order.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent?.action)
        assertEquals(url, intent.dataString)
    }

    @Test
    fun homeShowsItsFeedsAndCarouselAndBannerTapsOpenTheirLinks() {
        feed("scrollingannouncement/scrollingannouncement.json", """[{"text":"横幅公告","link":"https://$feeds/banner"}]""")
        feed("carousel/carousel.json", """[{"imageUrl":"https://assets.example/images/banner1.png","link":"https://$feeds/carousel"}]""")
        launchHome()
        waitFor("服务器维护通知")
        // These texts come from the feeds in stubs/data.
        listOf("五一活动开启", "雪原地图一览", "五一活动奖励", "横幅公告").forEach { rule.onNodeWithText(it).assertExists() }

        rule.onNodeWithContentDescription("轮播图 1").performClick()
        assertOpened("https://$feeds/carousel")
        rule.onNodeWithContentDescription("公告").performClick()
        assertOpened("https://$feeds/banner")
    }

    @Test
    fun textAnnouncementOpensItsDetailWithFullContent() {
        launchHome()
        waitFor("五一活动开启")
        rule.onNodeWithText("五一活动开启").performClick()
        waitFor("公告详情")
        rule.onNodeWithText("2024-05-01").assertExists()
        rule.onNodeWithText("活动期间每日登录领取奖励。").assertExists()
        // The image URL of the full content becomes an image of the detail.
        rule.onNodeWithContentDescription("内容图片").assertExists()
        rule.onNodeWithContentDescription("返回").performClick()
        waitFor("服务器维护通知")
    }

    @Test
    fun imageAnnouncementOpensItsDetailAndAnImageZooms() {
        launchHome()
        waitFor("雪原地图一览")
        rule.onNodeWithText("雪原地图一览").performClick()
        waitFor("图片公告")
        listOf("雪原地图一览", "2024-05-10", "新地图的主要区域。", "详情图片", "2张").forEach { rule.onNodeWithText(it).assertExists() }
        // Tapping a detail image opens the zoomed view, and tapping that view closes it.
        rule.onNodeWithContentDescription("详情图片 2").performClick()
        rule.onNodeWithContentDescription("放大图片").assertExists().performClick()
        rule.onNodeWithContentDescription("放大图片").assertDoesNotExist()
    }

    @Test
    fun pullToRefreshLoadsTheFeedsAgain() {
        launchHome()
        waitFor("服务器维护通知")
        // The feed is rewritten before the swipe, so only a reload can show the new title.
        feed("1announcement/1announcement.json", """{"data":[{"title":"刷新后的公告","content":"新内容","date":"2024-06-01"}]}""")
        // The swipe goes to the scrollable node, which carries the pull-to-refresh gesture.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performTouchInput { swipeDown() }
        waitFor("刷新后的公告")
    }

    @Test
    fun withTheServerDownHomeShowsItsEmptyState() {
        // All four home feeds and the backup announcement feed are deleted, so no fallback can
        // fill the screen.
        listOf("scrollingannouncement/scrollingannouncement.json", "carousel/carousel.json",
            "imageannouncement/imageannouncement.json", "1announcement/1announcement.json")
            .forEach { StubServer.file(feeds, it).delete() }
        StubServer.file("backup.forum-app.example", "v2.0/1announcement/1announcement.json").delete()
        launchHome()
        waitFor("暂无内容，下拉刷新")
    }

    @Test
    fun bannerTakesAShorterListAndScrollsASingleLineAgain() {
        // Holding the list in state lets the banner recompose with a shorter list without being
        // set up again.
        val lines = mutableStateOf(listOf(ScrollingAnnouncement("第一条", "a"), ScrollingAnnouncement("第二条", "b")))
        // The app's content is replaced with only the banner, so nothing else animates or loads.
        launchApp().onActivity { it.setContent { ScrollingAnnouncementBanner(lines.value, {}) } }
        // The banner scrolls without end, so the clock is stepped by hand. With autoAdvance on,
        // the test would keep waiting for idle.
        rule.mainClock.autoAdvance = false
        fun text(t: String) = rule.onAllNodesWithText(t, useUnmergedTree = true).fetchSemanticsNodes()
        var steps = 0
        // At most 300 steps of 100 ms, or 30 s of clock time, are allowed for the second line to
        // appear.
        while (text("第二条").isEmpty()) {
            assertTrue(steps++ < 300)
            rule.mainClock.advanceTimeBy(100)
        }
        // The list shrinks while the second line shows; then its one line comes into view again and again.
        lines.value = listOf(ScrollingAnnouncement("第一条", "a"))
        val width = rule.onRoot().fetchSemanticsNode().size.width
        var entries = 0
        var inView = false
        repeat(200) {
            rule.mainClock.advanceTimeBy(100)
            val x = text("第一条").single().positionInRoot.x
            // The middle band runs from 30% to 60% of the width. For a width of 1000 px that is
            // 300 to 600. An entry counts when the line moves into the band from outside it.
            val now = x > width * 0.3f && x < width * 0.6f
            if (now && !inView) entries++
            inView = now
        }
        // Two entries within 20 s of clock time show that the single line keeps coming back, not
        // that it scrolled once and stopped.
        assertTrue("entries: $entries", entries >= 2)
    }

    /**
     * URL-safe Base64 avoids '/', which would split the route path, and NO_WRAP keeps newlines out
     * of the route.
     */
    private fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

    @Test
    fun routePayloadsRoundTripAndABadPayloadShowsAMessage() {
        lateinit var nav: NavHostController
        launchApp().onActivity { activity ->
            activity.setContent {
                nav = rememberNavController()
                NavHost(nav, startDestination = "start") {
                    composable("start") {}
                    // The argument names in these routes must match the ones each destination
                    // reads.
                    composable("announcement/{json}") { AnnouncementDestination(nav, false)(this, it) }
                    composable("simpleAnnouncementDetail/{argsJson}") { SimpleAnnouncementDetailDestination(nav, false)(this, it) }
                    composable("imageAnnouncement/{announcementJson}") { ImageAnnouncementDetailDestination(nav, false)(this, it) }
                }
            }
        }
        fun open(route: String) {
            // nav is assigned during composition, so navigate waits for idle and runs on the main
            // thread.
            rule.runOnIdle { nav.navigate(route) }
            rule.waitForIdle()
        }

        open("simpleAnnouncementDetail/" + b64(Gson().toJson(AnnouncementDetailArgs("资料公告", "原始内容", "2024-07-01"))))
        listOf("资料公告", "原始内容", "2024-07-01").forEach { rule.onNodeWithText(it).assertExists() }

        // Not Base64, Base64 of a non-object, Base64 of nothing: a message and the back button.
        for (route in listOf("announcement/@@@", "simpleAnnouncementDetail/" + b64("\"text\""), "imageAnnouncement/" + b64("[1]"))) {
            open(route)
            rule.onNodeWithText("公告内容无法显示").assertExists()
            rule.onNodeWithContentDescription("返回").performClick()
            rule.waitForIdle()
            // Back returns to the empty start screen, which clears the message before the next bad
            // route is tried.
            rule.onNodeWithText("公告内容无法显示").assertDoesNotExist()
        }
    }
}
