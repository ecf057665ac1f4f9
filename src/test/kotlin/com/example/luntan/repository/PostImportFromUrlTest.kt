/*
 * Drives PostRepository.importFromUrl against files served by StubServer and checks what lands in
 * the store: the fields of the primary data file, the fall-back to the backup address and the
 * error when both are gone, a data file that opens with a UTF-8 byte order mark, and favourites
 * that outlive a new import. Each test starts from a reset server and an empty store, then reads
 * the result back through getAllPosts and getAllCategories.
 */
package com.example.luntan.repository

import androidx.test.core.app.ApplicationProvider
import com.example.luntan.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "Update" of the posts: PostRepository.importFromUrl against the stand-in servers (stubs/). */
@RunWith(RobolectricTestRunner::class)
class PostImportFromUrlTest {
    private val repository = PostRepository(ApplicationProvider.getApplicationContext())

    @Before
    fun setUp() = runBlocking {
        StubServer.start()
        StubServer.reset()
        repository.clearAllPostsIncludingFavorites()
    }

    /**
     * Sorted ids keep the checks independent of the order in which the store returns posts.
     */
    private suspend fun ids() = repository.getAllPosts().map { it.id }.sorted()

    @Test
    fun importsThePostsDataFileFromThePrimaryAddress() = runBlocking {
        repository.importFromUrl()

        val posts = repository.getAllPosts().associateBy { it.id }
        assertEquals(listOf(1, 2, 3, 4), ids())
        assertEquals(1, posts.getValue(1).isTop)
        assertEquals(listOf("更新", "地图"), posts.getValue(2).tags)
        assertEquals("https://assets.example/images/cover.png", posts.getValue(2).coverUrl)
        assertEquals(listOf("交流", "公告", "攻略", "资讯"), repository.getAllCategories())
    }

    @Test
    fun fallsBackToTheBackupAndFailsWhenBothAreMissing() = runBlocking {
        StubServer.file("primary.example", "post/posts.dat").delete()
        repository.importFromUrl()
        // With the primary file gone the import reads the backup address, which serves posts 1 and
        // 5.
        assertEquals(listOf(1, 5), ids())

        StubServer.file("backup.example", "post/posts.dat").delete()
        try {
            repository.importFromUrl()
            fail("an import with both addresses missing must throw")
        } catch (e: Exception) {
            assertTrue(e.message!!.contains("both primary and backup"))
        }
        // The failed import leaves the posts from the earlier backup import in place.
        assertEquals(listOf(1, 5), ids())
    }

    @Test
    fun importsADataFileThatStartsWithAUtf8Bom() = runBlocking {
        StubServer.writePosts("primary.example", """[{"id": 7, "title": "带 BOM 的数据", "tags": ["测试"]}]""", bom = true)

        repository.importFromUrl()

        // Post 7 is only in the primary file, so the primary import succeeded (no backup fallback).
        assertEquals(listOf(7), ids())
    }

    @Test
    fun favouritesSurviveAnUpdate() = runBlocking {
        repository.importFromUrl()
        val before = repository.getAllPosts().associateBy { it.id }
        repository.toggleFavorite(before.getValue(2))
        repository.toggleFavorite(before.getValue(3))
        // The new data drops posts 3 and 4 and changes post 2, whose record says it is no favourite.
        StubServer.writePosts(
            "primary.example",
            """[{"id": 1, "title": "论坛使用须知"}, {"id": 2, "title": "改过的标题", "isFavorite": false}]"""
        )

        repository.importFromUrl()

        val after = repository.getAllPosts().associateBy { it.id }
        // Post 3 stays although the new data drops it, because it is a favourite; post 4, not a
        // favourite, is removed.
        assertEquals(setOf(1, 2, 3), after.keys)
        assertEquals("改过的标题", after.getValue(2).title)
        // Post 2 takes the new title but keeps its favourite flag, so the stored flag wins over
        // the record's isFavorite false.
        assertTrue(after.getValue(2).isFavorite && after.getValue(3).isFavorite)
    }
}
