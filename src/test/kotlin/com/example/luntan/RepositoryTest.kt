package com.example.luntan

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.PostViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the stored posts: PostRepository and PostViewModel on the app's Room database. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repository = PostRepository(app)

    @Before
    fun setUp() = runBlocking { repository.clearAllPostsIncludingFavorites() }

    private fun seed(vararg posts: Post) = runBlocking { posts.forEach { repository.insertPost(it) } }
    private fun stored() = runBlocking { repository.getAllPosts().associateBy { it.id } }
    private fun import(json: String) = runBlocking { repository.importJson(json.byteInputStream()) }

    @Test
    fun importKeepsFavouritesDropsAbsentPostsAndEmptyInputLeavesOnlyFavourites() {
        seed(Post(1, "旧标题", isFavorite = true), Post(2), Post(3, isFavorite = true), Post(4))

        import("""[{"id": 1, "title": "新标题", "isFavorite": false}, {"id": 2, "title": "二"}, {"id": 5}]""")

        val posts = stored()
        assertEquals(setOf(1, 2, 3, 5), posts.keys)
        assertEquals("新标题", posts.getValue(1).title)
        assertTrue(posts.getValue(1).isFavorite && posts.getValue(3).isFavorite)
        assertEquals(false, posts.getValue(5).isFavorite)

        import("")
        assertEquals(setOf(1, 3), stored().keys)
    }

    @Test
    fun toggleFavoriteFlipsTheSnapshotAndClearKeepsFavourites() = runBlocking {
        seed(Post(1, isFavorite = true), Post(2), Post(3))
        repository.toggleFavorite(Post(2))
        repository.toggleFavorite(Post(1, isFavorite = true))
        assertEquals(listOf(2), stored().values.filter { it.isFavorite }.map { it.id })

        repository.clearAllPosts()
        assertEquals(setOf(2), stored().keys)
    }

    @Test
    fun categoriesAndTagsDropBlanksAndAreSortedAndDistinct() = runBlocking {
        seed(
            Post(1, category = "b", tags = listOf("y", "x")),
            Post(2, category = "", tags = listOf("x", " ", "")),
            Post(3, category = "a"), Post(4, category = "  "), Post(5, category = "b")
        )
        assertEquals(listOf("a", "b"), repository.getAllCategories())
        assertEquals(listOf("x", "y"), repository.getAllTags())
    }

    @Test
    fun searchMatchesTitleOrContentCategoryAndAllTagsPinnedFirstThenNewest() = runBlocking {
        seed(
            Post(1, "Kotlin 入门", category = "技术", tags = listOf("甲", "乙")),
            Post(2, content = "学习 KOTLIN", category = "闲聊", tags = listOf("甲"), isTop = 1),
            Post(3, "其他", category = "技术", tags = listOf("乙")),
            Post(4, "kotlin again", category = "技术", tags = listOf("甲"))
        )
        val viewModel = PostViewModel(app, repository)
        fun ids(query: String = "", category: String? = null, tags: List<String> = emptyList()) =
            runBlocking { viewModel.searchPosts(query, category, tags).map { it.id } }

        assertEquals(listOf(2, 4, 3, 1), ids())
        assertEquals(listOf(2, 4, 1), ids("kOtLiN"))
        assertEquals(listOf(4, 1), ids("kotlin", "技术"))
        assertEquals(listOf(1), ids(tags = listOf("甲", "乙")))
        assertEquals(listOf(4, 3, 1), ids(category = "技术", tags = emptyList()))
    }

    @Test
    fun defaultTemplateIsAddedWhenMissingAndNotReplacedWhenPresent() = runBlocking {
        seed(Post(1))
        val viewModel = PostViewModel(app, repository)
        val sample = loadSamplePost(app)

        viewModel.ensureDefaultTemplate(listOf(Post(1)))
        assertEquals("欢迎使用论坛", stored().getValue(sample.id).title)

        // Present: the stored copy (now a favourite) is left as it is.
        repository.toggleFavorite(sample)
        viewModel.ensureDefaultTemplate(repository.getAllPosts())
        assertTrue(stored().getValue(sample.id).isFavorite)
        assertEquals(2, stored().size)
    }
}
