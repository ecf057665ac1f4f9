/*
 * Keeps posts, categories and tags in read-only StateFlows, filled by a coroutine on construction
 * and again on each refresh call. Searches filter a fresh repository read rather than the flows.
 * Search history is a JSON array string stored in the "search_history" preferences under the key
 * "history", with the newest entry first; the history methods read it and rewrite it. Scroll
 * positions are kept per source string in memory only.
 */
package com.example.luntan.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.luntan.SAMPLE_POST_ID
import com.example.luntan.loadSamplePost
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray

class PostViewModel(
    private val context: Context,
    private val repository: PostRepository
) : ViewModel() {
    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts: StateFlow<List<Post>> = _posts.asStateFlow()
    private val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()

    private val _tags = MutableStateFlow<List<String>>(emptyList())
    val tags: StateFlow<List<String>> = _tags.asStateFlow()

    init {
        loadData()
    }
    /**
     * Maps each source string to a post id and an optional offset. A new save for the same source
     * replaces the old one, and nothing here persists the map.
     */
    private val scrollStateMap = mutableMapOf<String, Pair<Int, Int?>>()
    fun saveScrollStateFor(source: String, postId: Int, offset: Int?) {
        scrollStateMap[source] = Pair(postId, offset)
    }
    fun getScrollStateFor(source: String): Pair<Int, Int?>? {
        return scrollStateMap[source]
    }
    private fun loadData() {
        // Posts, categories and tags load in that order. If one call throws, the later flows are
        // not set, and the earlier values stay published.
        viewModelScope.launch {
            try {
                _posts.value = repository.getAllPosts()
                _categories.value = repository.getAllCategories()
                _tags.value = repository.getAllTags()
            } catch (e: Exception) {
                Log.e("PostViewModel", "加载数据失败", e)
            }
        }
    }

    suspend fun searchPosts(
        query: String = "",
        category: String? = null,
        tags: List<String> = emptyList()
    ): List<Post> = withContext(Dispatchers.IO) {
        try {
            val allPosts = repository.getAllPosts()

            // Results come first from pinned posts (isTop true sorts above false), then by higher
            // id. For example, ids 3 (pinned), 7 and 5 come out as 3, 7, 5.
            allPosts.filter { post ->
                val matchesQuery = if (query.isNotEmpty()) {
                    post.title.contains(query, ignoreCase = true) ||
                            post.content.contains(query, ignoreCase = true)
                } else true

                // A null or empty category turns this filter off.
                val matchesCategory = if (!category.isNullOrEmpty()) {
                    post.category == category
                } else true

                // A post must carry every requested tag, so an empty list matches all posts.
                val matchesTags = tags.all { tag ->
                    post.tags.contains(tag)
                }

                matchesQuery && matchesCategory && matchesTags
            }.sortedWith(
                compareByDescending<Post> { it.isTop }
                    .thenByDescending { it.id }
            )
        } catch (e: Exception) {
            Log.e("PostViewModel", "搜索帖子失败", e)
            // A failure returns the same empty list as a search with no matches.
            emptyList()
        }
    }

    fun getSearchHistory(): List<String> {
        return try {
            // Runs on the calling thread and returns at most 10 entries, although saving keeps up
            // to 20.
            val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
            val history = prefs.getString("history", "[]") ?: "[]"
            JSONArray(history).let { array ->
                (0 until array.length().coerceAtMost(10)).map { array.getString(it) }
            }
        } catch (e: Exception) {
            Log.e("PostViewModel", "获取搜索历史失败", e)
            emptyList()
        }
    }

    suspend fun saveSearchHistory(query: String) {
        withContext(Dispatchers.IO) {
            try {
                // Blank queries are not recorded.
                if (query.isBlank()) return@withContext

                val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
                val currentHistory = prefs.getString("history", "[]") ?: "[]"
                val historyArray = JSONArray(currentHistory)

                // For example, with stored ["b","a","c"], saving "a" gives ["a","b","c"]: the
                // query goes first and its earlier copy is dropped.
                val newHistory = JSONArray().apply {
                    put(query) // 新搜索放在开头

                    // 保留旧记录，去掉重复项，最多 20 条
                    for (i in 0 until historyArray.length()) {
                        val item = historyArray.getString(i)
                        // The length check counts the new query, so the array holds at most 20
                        // entries in total.
                        if (item != query && this.length() < 20) {
                            put(item)
                        }
                    }
                }

                // apply() writes in the background, so the call returns before the change reaches
                // disk.
                prefs.edit()
                    .putString("history", newHistory.toString())
                    .apply()

            } catch (e: Exception) {
                Log.e("PostViewModel", "保存搜索历史失败", e)
            }
        }
    }

    suspend fun clearSearchHistory() = withContext(Dispatchers.IO) {
        try {
            val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
            prefs.edit().remove("history").apply()
        } catch (e: Exception) {
            Log.e("PostViewModel", "清除搜索历史失败", e)
        }
    }

    /**
     * Reads the repository directly and does not update the categories flow. getAllTags does the
     * same for tags.
     */
    suspend fun getAllCategories(): List<String> = withContext(Dispatchers.IO) {
        try {
            repository.getAllCategories()
        } catch (e: Exception) {
            Log.e("PostViewModel", "获取分类失败", e)
            emptyList()
        }
    }

    suspend fun getAllTags(): List<String> = withContext(Dispatchers.IO) {
        try {
            repository.getAllTags()
        } catch (e: Exception) {
            Log.e("PostViewModel", "获取标签失败", e)
            emptyList()
        }
    }

    fun refresh() {
        loadData()
    }

    // Adds the sample post back when the visible posts lack it (an import drops posts that are
    // not in the data file).
    suspend fun ensureDefaultTemplate(posts: List<Post>) {
        // This has no try block and no IO dispatcher, so a failure from loadSamplePost or
        // insertPost reaches the caller. The inserted post shows in the flows only after refresh.
        if (posts.none { it.id == SAMPLE_POST_ID }) repository.insertPost(loadSamplePost(context))
    }

    // Rewrites the stored history without the given entry; the other entries keep their order.
    suspend fun removeSearchHistory(query: String) = withContext(Dispatchers.IO) {
        try {
            val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
            val historyArray = JSONArray(prefs.getString("history", "[]") ?: "[]")
            val newHistory = JSONArray()
            for (i in 0 until historyArray.length()) {
                // Every entry equal to the query is removed, not only the first.
                if (historyArray.getString(i) != query) newHistory.put(historyArray.getString(i))
            }
            prefs.edit().putString("history", newHistory.toString()).apply()
        } catch (e: Exception) {
            Log.e("PostViewModel", "删除搜索历史失败", e)
        }
    }
}
