package com.example.luntan

import android.app.Application
import android.content.Context.MODE_PRIVATE
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.work.UpdateCheckWorker
import java.io.File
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

/** MainActivity's own jobs: the file import, clearing data, the sample post and the update worker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs = app.getSharedPreferences("app_prefs", MODE_PRIVATE)
    private val repository by lazy { PostRepository(app) }
    private val sampleId = -1

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // No banner lines and no commands, so the UI can go idle.
        StubServer.file("files.forum-app.example", "scrollingannouncement/scrollingannouncement.json").writeText("[]")
        StubServer.file("files.forum-app.example", "update/command.json").writeText("""{"commands":[]}""")
        // Robolectric starts no content provider by itself, so the manifest's androidx.startup
        // provider does not run: WorkManager is initialised here, with its default worker factory.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        runBlocking { repository.clearAllPostsIncludingFavorites() }
    }

    private fun launch(loaded: Boolean, vararg posts: Post): ActivityScenario<MainActivity> {
        prefs.edit().putBoolean("isVerified", true).putBoolean("hasImportedManually", loaded).commit()
        runBlocking { posts.forEach { repository.insertPost(it) } }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** What the GetContent launcher's callback does with the picked file. */
    private fun pick(scenario: ActivityScenario<MainActivity>, json: String) {
        val file = File.createTempFile("posts", ".json").apply { writeText(json); deleteOnExit() }
        scenario.onActivity { it.selectedUri = Uri.fromFile(file) }
    }

    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun ids() = runBlocking { repository.getAllPosts().map { it.id }.toSet() }

    @Test
    fun pickedFileIsImportedWithASnackbarForThreeSecondsAndMarksDataLoaded() {
        val scenario = launch(false, Post(9, isFavorite = true))
        compose.waitForIdle()
        assertEquals(setOf(9), ids()) // no sample post before data is marked loaded

        compose.mainClock.autoAdvance = false
        pick(scenario, """[{"id": 1, "title": "导入一"}, {"id": 2, "title": "导入二"}]""")
        compose.waitFrameByFrame { exists("导入成功") }
        compose.mainClock.advanceTimeBy(2_700)
        assertTrue(exists("导入成功"))
        compose.mainClock.advanceTimeBy(500)
        assertFalse(exists("导入成功"))

        compose.mainClock.autoAdvance = true
        compose.waitUntil(5_000) { ids() == setOf(9, 1, 2, sampleId) }
        assertTrue(prefs.getBoolean("hasImportedManually", false))
        scenario.onActivity { assertEquals(null, it.selectedUri) }
    }

    @Test
    fun samplePostComesBackAfterAnImportDropsIt() {
        prefs.edit().putBoolean("sampleMarkdownImported", true).commit()
        val scenario = launch(true, Post(1, "本地帖子"))
        compose.waitUntil(5_000) { sampleId in ids() }

        pick(scenario, """[{"id": 2, "title": "新帖子"}]""")
        // The import deleted posts 1 and the sample post; the sample post is added again.
        compose.waitUntil(10_000) { ids() == setOf(2, sampleId) }
    }

    @Test
    fun clearFromSettingsKeepsFavouritesAndResetsTheLoadedFlag() {
        val scenario = launch(true, Post(1, isFavorite = true), Post(2))
        compose.waitUntil(5_000) { sampleId in ids() }

        scenario.onActivity { it.showSettings = true }
        compose.onNodeWithText("清除旧的帖子数据").performScrollTo().performClick()
        compose.waitFrameByFrame { exists("数据已清除") }
        // Post 2 goes and the favourite stays. The sample post goes too, but the template check may
        // add it back if the emptied list is seen before the loaded flag is reset.
        assertEquals(setOf(1), ids() - sampleId)
        assertFalse(prefs.getBoolean("hasImportedManually", true))
    }

    @Test
    fun updateWorkerIsScheduledAndRunsThroughWorkManagersDefaultFactory() {
        val workManager = WorkManager.getInstance(app)
        ActivityScenario.launch(MainActivity::class.java)
        val periodic = workManager.getWorkInfosForUniqueWork("update_check").get().single()
        assertTrue(UpdateCheckWorker::class.java.name in periodic.tags)
        assertEquals(WorkInfo.State.ENQUEUED, periodic.state)

        // No recorded update time: success without reaching the network (no command ids saved).
        val request = OneTimeWorkRequest.from(UpdateCheckWorker::class.java)
        workManager.enqueue(request).result.get()
        // A CoroutineWorker finishes on its own dispatcher, after enqueue's result.
        compose.waitUntil(5_000) { workManager.getWorkInfoById(request.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        assertFalse(prefs.contains("processed_command_ids"))
    }
}
