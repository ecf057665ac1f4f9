/*
 * Tests the captcha gate, the profile page and the settings screen inside MainActivity on a tall
 * fixed screen. setUp prepares a test WorkManager and the StubServer files; launch then sets the
 * verified flag and starts the activity, launchProfile taps the 我的 tab, and launchSettings opens
 * 设置 and waits for its 数据管理 section. Checks read the screen by text and description, read
 * view-model state through onActivity, read stored posts through PostRepository, and read text
 * styles through the semantics layout action. The verified flag, the theme and the font size are
 * checked again after a second launch.
 */
package com.example.luntan.screens

import android.app.Activity
import android.app.Application
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.luntan.MainActivity
import com.example.luntan.StubServer
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.UserProfileData
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The captcha gate, the profile page and the settings screen, driven through the app's own wiring. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class ProfileSettingsCaptchaTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use fetches the preferences again.
     */
    private val prefs get() = app.getSharedPreferences("app_prefs", MODE_PRIVATE)
    private val repository by lazy { PostRepository(app) }

    @Before
    fun setUp() {
        // Robolectric starts no content provider, so WorkManager (used by MainActivity) is set up here.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        StubServer.start()
        StubServer.reset()
        // No banner lines and no commands, so the UI can go idle.
        StubServer.file("files.forum-app.example", "scrollingannouncement/scrollingannouncement.json").writeText("[]")
        StubServer.file("files.forum-app.example", "update/command.json").writeText("""{"commands":[]}""")
    }

    /**
     * Waits up to 20 s for any node with exactly that text.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun launch(): ActivityScenario<MainActivity> {
        prefs.edit().putBoolean("isVerified", true).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun launchProfile() = launch().also {
        rule.onAllNodes(hasText("我的") and hasClickAction()).onFirst().performClick()
        rule.waitForIdle()
    }

    private fun launchSettings() = launchProfile().also {
        rule.onNodeWithText("设置").performClick()
        waitFor("数据管理")
    }

    private fun posts() = runBlocking { repository.getPosts() }

    private fun style(text: String): TextStyle {
        val layouts = mutableListOf<TextLayoutResult>()
        // Runs the node's GetTextLayoutResult action, which fills the list; single() requires
        // exactly one layout, and its input style carries the colour and font size compared below.
        rule.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.single().layoutInput.style
    }

    @Test
    fun captchaRefusesEmptyAndWrongCodesAndLetsTheRightOneThroughForGood() {
        // This launch does not set isVerified, so the captcha screen comes first; use closes the
        // scenario before the second start.
        ActivityScenario.launch(MainActivity::class.java).use {
            // Reads the shown code from the Text semantics of the node described as 验证码, joining
            // its pieces.
            fun shownCode() = rule.onNodeWithContentDescription("验证码").fetchSemanticsNode()
                .config[SemanticsProperties.Text].joinToString("")
            val verify = rule.onNodeWithText("验证")
            verify.performClick()
            rule.onNodeWithText("请输入验证码").assertExists()

            // Shifts each digit by one modulo 10, so 3907 becomes 4018 and the input differs from
            // the code in every position, with 9 wrapping to 0.
            val wrong = shownCode().map { '0' + (it - '0' + 1) % 10 }.joinToString("")
            rule.onNode(hasSetTextAction()).performTextInput(wrong)
            verify.performClick()
            rule.onNodeWithText("验证码错误，请重新输入").assertExists()
            // A wrong code keeps the gate shut.
            rule.onNodeWithText("论坛首页").assertDoesNotExist()

            rule.onNode(hasSetTextAction()).performTextInput(shownCode())
            verify.performClick()
            waitFor("论坛首页")
        }
        // Verified once, the gate stays open on the next start.
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("论坛首页")
        rule.onNodeWithText("安全验证").assertDoesNotExist()
    }

    @Test
    fun profileShowsTheServedAvatarAndATapChangesItOrKeepsItWhenTheFetchFails() {
        val scenario = launchProfile()
        fun profile(): UserProfileData {
            lateinit var value: UserProfileData
            // onActivity runs on the main thread, so the value is read there and handed out
            // through the lateinit.
            scenario.onActivity { value = it.appDataViewModel.userProfile.value }
            return value
        }
        val files = mapOf("星河旅人" to "user1.png", "林间小鹿" to "user2.png")
        // Waits until the profile has loaded one of the two known names.
        rule.waitUntil(20_000) { profile().name in files }
        val first = profile()
        rule.onNodeWithText(first.name).assertExists()
        // The avatar URL is the avatar base address plus the file mapped to the name.
        assertEquals("https://assets.example/avatar/" + files[first.name], first.avatarUrl)

        // Two avatars in the feed: a tap always brings the other one.
        rule.onNodeWithContentDescription("头像").performClick()
        val other = files.keys.single { it != first.name }
        waitFor(other)
        assertEquals("https://assets.example/avatar/" + files[other], profile().avatarUrl)

        // With the avatar list gone, the next tap fails, and the profile keeps its last avatar
        // instead of clearing it.
        StubServer.file("assets.example", "avatar/avatar.json").delete()
        rule.onNodeWithContentDescription("头像").performClick()
        waitFor("加载失败")
        assertEquals("https://assets.example/avatar/" + files[other], profile().avatarUrl)
    }

    @Test
    fun profileAnnouncementsAndMenuRowsOpenTheirScreens() {
        launchProfile()
        waitFor("个人中心改版")
        rule.onNodeWithText("个人中心改版").performClick()
        waitFor("公告详情")
        // The announcement detail shows its date and its body.
        rule.onNodeWithText("2024-05-09").assertExists()
        rule.onNodeWithText("个人中心新增收藏入口", substring = true).assertExists()
        rule.onNodeWithContentDescription("返回").performClick()

        waitFor("我的收藏")
        rule.onNodeWithText("我的收藏").performClick()
        waitFor("暂无收藏")
        rule.onNodeWithContentDescription("返回").performClick()

        waitFor("设置")
        rule.onNodeWithText("设置").performClick()
        waitFor("关于")
        listOf("少侠游戏库", "2.1.0", "示例开发团队").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithContentDescription("返回").performClick()
        // Each back press returns to the profile, which shows the announcement again.
        waitFor("个人中心改版")
    }

    @Test
    fun themeAndFontSizeChangeTheAppAtOnceAndSurviveARestart() {
        // use closes this first scenario, so the second launchSettings is a fresh start that reads
        // the saved choices.
        launchSettings().use {
            rule.onNodeWithText("跟随系统").assertIsSelected()
            rule.onNodeWithText("标准").assertIsSelected()
            val before = style("关于")

            rule.onNodeWithText("深色").performClick()
            rule.onNodeWithText("大").performClick()
            rule.onNodeWithText("深色").assertIsSelected()
            rule.onNodeWithText("跟随系统").assertIsNotSelected()
            rule.onNodeWithText("大").assertIsSelected()
            val after = style("关于")
            // The dark theme changes the text colour and the large size raises the font size at
            // once, without a restart.
            assertNotEquals(before.color, after.color)
            assertTrue(after.fontSize.value > before.fontSize.value)
        }
        launchSettings()
        rule.onNodeWithText("深色").assertIsSelected()
        rule.onNodeWithText("大").assertIsSelected()
        rule.onNodeWithText("标准").assertIsNotSelected()
    }

    @Test
    fun updateImportsFromTheServerAndShowsTheTimeWhichClearResets() {
        // A favourite inserted before launch, to show that clearing keeps favourites.
        runBlocking { repository.insertPost(Post(id = 90, title = "收藏帖子", isFavorite = true)) }
        launchSettings()
        rule.onNodeWithText("从未更新").assertExists()
        rule.onNodeWithText("更新最新的帖子数据").performClick()
        rule.waitUntil(20_000) { posts().any { it.title == "论坛使用须知" } }
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The shown update time must contain today's date in yyyy-MM-dd form.
        rule.onNodeWithText(today, substring = true).assertExists()
        rule.onNodeWithText("从未更新").assertDoesNotExist()

        rule.onNodeWithText("清除旧的帖子数据").performClick()
        waitFor("从未更新")
        // Clearing resets the label to 从未更新 and removes the imported posts but leaves favourite
        // post 90.
        rule.waitUntil(20_000) { posts().none { it.title == "论坛使用须知" } }
        assertTrue(posts().single { it.id == 90 }.isFavorite)
    }

    @Test
    fun importFromLocalOpensThePickerAndImportsTheChosenFile() {
        val scenario = launchSettings()
        rule.onNodeWithText("从本地导入数据").performClick()
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it }
        // Robolectric records the started activity instead of showing a picker; the request must
        // be a GET_CONTENT for JSON.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("application/json", request.intent.type)

        // A one-post JSON array with id 77, in a temporary file that is removed when the JVM
        // exits.
        val file = File.createTempFile("posts", ".json").apply {
            writeText("""[{"id":77,"title":"本地导入的帖子","content":"正文","category":"闲聊","tags":[],"author":"我","date":"2024-06-01","isTop":0}]""")
            deleteOnExit()
        }
        // The picker answers the way the system one does; the launcher's callback takes it from there.
        scenario.onActivity {
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        rule.waitUntil(20_000) { posts().any { it.id == 77 && it.title == "本地导入的帖子" } }
        // After the import, the activity's selectedUri goes back to null.
        rule.waitUntil(5_000) { activity.selectedUri == null }
    }
}
