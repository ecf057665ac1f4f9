/*
 * Runs the update-check worker directly against files served by StubServer and checks its Result,
 * the posts it imports and the preferences it writes. Setup empties the post store, seeds a
 * last-update time and writes a command list holding one forced and one non-forced command, so
 * each test starts from the same state.
 */
package com.example.luntan.work

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.luntan.StubServer
import com.example.luntan.repository.PostRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** UpdateCheckWorker polling the command file of the stand-in servers (stubs/). */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckWorkerStubTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private val repository = PostRepository(context)

    @Before
    fun setUp() = runBlocking {
        StubServer.start()
        StubServer.reset()
        // Emptying the store makes the id list asserted later come from this import alone.
        repository.clearAllPostsIncludingFavorites()
        // The worker checks nothing before a first recorded update.
        prefs.edit().putLong("last_update_time", 1L).commit()
        StubServer.file("updates.example", "update/command.json").writeText(
            """{"commands": [
              {"id": "force-1", "message": "数据已更新", "show": true, "force": true},
              {"id": "note-1", "message": "只是通知", "show": true, "force": false}]}"""
        )
    }

    /**
     * Calls doWork directly, so the worker runs once, with no WorkManager scheduling or retry
     * loop.
     */
    private suspend fun runWorker(): ListenableWorker.Result =
        TestListenableWorkerBuilder.from(context, UpdateCheckWorker::class.java).build().doWork()

    @Test
    fun forcedCommandImportsOnceAndRecordsItsId() = runBlocking {
        assertEquals(ListenableWorker.Result.success(), runWorker())

        assertEquals(listOf(1, 2, 3, 4), repository.getAllPosts().map { it.id }.sorted())
        // Only the forced command's id is recorded; the non-forced one leaves no entry.
        assertEquals(setOf("force-1"), prefs.getStringSet("processed_command_ids", null))
        // The seeded time of 1 must have been advanced by the successful run.
        assertTrue(prefs.getLong("last_update_time", 0L) > 1L)

        // A recorded command is not run again: with no data file a second import would fail.
        StubServer.file("primary.example", "post/posts.dat").delete()
        StubServer.file("backup.example", "post/posts.dat").delete()
        // With both data sources gone, success here shows force-1 was skipped rather than imported
        // again.
        assertEquals(ListenableWorker.Result.success(), runWorker())
    }

    @Test
    fun httpErrorRetriesAndAFailedImportFails() = runBlocking {
        StubServer.file("primary.example", "post/posts.dat").delete()
        StubServer.file("backup.example", "post/posts.dat").delete()
        assertEquals(ListenableWorker.Result.failure(), runWorker())
        // A failed import records no id, so the command stays pending.
        assertEquals(null, prefs.getStringSet("processed_command_ids", null))

        StubServer.file("updates.example", "update/command.json").delete()
        // A missing command file yields retry, unlike the failed import's failure.
        assertEquals(ListenableWorker.Result.retry(), runWorker())
    }
}
