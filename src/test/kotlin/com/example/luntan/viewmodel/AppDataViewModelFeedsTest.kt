package com.example.luntan.viewmodel

import android.os.Looper
import com.example.luntan.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile's avatar and announcement feeds, read from the stand-in servers (stubs/). */
@RunWith(RobolectricTestRunner::class)
class AppDataViewModelFeedsTest {
    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
    }

    // The loads run on IO threads and report back on the main looper, which the test thread drives.
    private fun waitFor(condition: () -> Boolean) {
        // The wait gives up after 10 seconds, checking every 20 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
            // idle() runs the tasks posted to the main looper, so the results reach the view
            // model.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun loadsTheAvatarAndProfileAnnouncementFeeds() {
        val viewModel = AppDataViewModel()
        viewModel.initializeData()
        waitFor { !viewModel.isLoading.value }

        val profile = viewModel.userProfile.value
        val avatars = mapOf("星河旅人" to "user1.png", "林间小鹿" to "user2.png")
        // Either served name is accepted; its URL must be the matching file.
        assertEquals("https://assets.example/avatar/" + avatars[profile.name], profile.avatarUrl)
        val announcements = viewModel.announcements.value
        assertEquals(listOf("个人中心改版", "账号安全提醒"), announcements.map { it.title })
        assertEquals("https://assets.example/images/banner1.png", announcements[0].coverUrl)
        assertEquals("个人中心新增收藏入口，头像点击即可更换。", announcements[0].previewText)
        assertEquals("请勿向他人透露验证码，详情见。", announcements[1].previewText)

        // A new avatar always differs from the current one while the feed has two or more.
        viewModel.refreshAvatar()
        // During a refresh the name reads "更新中...".
        waitFor { viewModel.userProfile.value.name != "更新中..." }
        assertNotEquals(profile.avatarUrl, viewModel.userProfile.value.avatarUrl)

        // A failed refresh keeps the avatar and says so in the name.
        val current = viewModel.userProfile.value.avatarUrl
        StubServer.file("assets.example", "avatar/avatar.json").delete()
        viewModel.refreshAvatar()
        waitFor { viewModel.userProfile.value.name != "更新中..." }
        // On failure the name becomes "加载失败" and the URL stays the same.
        assertEquals(UserProfileData("加载失败", current), viewModel.userProfile.value)
        // current is non-empty, so the avatar that was kept is a served one.
        assertTrue(current.isNotEmpty())
    }
}
