/*
 * Wraps the Room-backed post table behind one object: observe methods pass the DAO's flows
 * through, and most suspend methods switch to the IO dispatcher before calling the DAO. Remote
 * sync downloads a compressed file from a primary address, falling back to a backup. It skips a
 * 4-byte header, inflates the rest, strips a UTF-8 BOM and hands the JSON to importJson.
 * importJson and clearAllPosts leave favorited posts in place. clearAllPostsIncludingFavorites and
 * cleanupDuplicates empty the whole table, and cleanupDuplicates then reinserts one row per id.
 */
package com.example.luntan.repository

import android.content.Context
import com.example.luntan.model.AppDatabase
import com.example.luntan.model.Post
import com.example.luntan.model.PostDao
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.InflaterInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import okhttp3.OkHttpClient
import okhttp3.Request

class PostRepository(private val context: Context) {

    /**
     * The database comes from AppDatabase for the given context, and every method below reaches it
     * only through postDao.
     */
    private val db = AppDatabase.getDatabase(context)
    private val postDao = db.postDao()

    companion object {
        // importFromUrl tries these two addresses in order and fetches the backup only when the
        // primary attempt returns false.
        private const val POST_DATA_URL = "https://primary.example/post/posts.dat"
        private const val POST_DATA_BACKUP_URL = "https://backup.example/post/posts.dat"
    }

    fun observePosts(): Flow<List<Post>> {
        return postDao.observeAllPosts()
    }

    fun observePostsSortedByTop(): Flow<List<Post>> {
        return postDao.observePostsSortedByTop()
    }

    fun observeNonFavoritePostsSortedByTop(): Flow<List<Post>> {
        return postDao.observeNonFavoritePosts()
    }

    fun observeFavoritePosts(): Flow<List<Post>> {
        return postDao.observeFavoritePosts()
    }

    suspend fun toggleFavorite(post: Post) {
        withContext(Dispatchers.IO) {
            // The new value is computed from the passed-in object's isFavorite, not reread from
            // the database, so a stale Post toggles relative to its own copy.
            val newStatus = !post.isFavorite
            postDao.updateFavoriteStatus(post.id, newStatus)
        }
    }

    // =========================================================================
    //  导入 JSON：收藏帖子不会被删除
    // =========================================================================
    suspend fun importJson(inputStream: InputStream) {
        withContext(Dispatchers.IO) {
            val gson = Gson()
            val reader = InputStreamReader(inputStream)
            val type = object : TypeToken<List<Post>>() {}.type
            // A JSON null document becomes an empty list, which deletes every non-favorite post
            // and inserts nothing.
            val newPosts: List<Post> = gson.fromJson(reader, type) ?: emptyList()
            reader.close()

            // 获取现有所有帖子（包含收藏）
            val allExisting = postDao.getAllPosts()
            val existingIds = allExisting.map { it.id }.toSet()
            val favoriteIds = allExisting.filter { it.isFavorite }.map { it.id }.toSet()

            // 处理需要导入的新帖子，强制保留 isFavorite 状态
            val finalImportList = newPosts.map { newPost ->
                if (favoriteIds.contains(newPost.id)) {
                    // The record passed to insertAll carries isFavorite = true for a local
                    // favorite, whatever the downloaded value was.
                    newPost.copy(isFavorite = true) // 强制标记收藏
                } else {
                    newPost
                }
            }

            // 智能删除：删除"本地现有但新数据没有"的帖子，但排除收藏帖子
            val newPostIds = finalImportList.map { it.id }.toSet()
            // Example: local ids {1,2,3} with 2 favorited, import {1,4}. idsToDelete is {2,3}
            // minus {2}, giving {3}, and insertAll receives posts 1 and 4.
            val idsToDelete = (existingIds - newPostIds) // 本地有但新数据没有
                .filter { !favoriteIds.contains(it) } // 排除收藏帖子

            // 先删除非收藏且本地存在但新数据没有的帖子
            if (idsToDelete.isNotEmpty()) {
                // Deletion runs before insertion, as two separate DAO calls.
                postDao.deletePostsByIds(idsToDelete.toList())
            }

            // 插入/更新帖子
            if (finalImportList.isNotEmpty()) {
                postDao.insertAll(finalImportList)
            }
        }
    }

    suspend fun getPosts(): List<Post> {
        return postDao.getAllPosts()
    }

    suspend fun insertPost(post: Post) {
        withContext(Dispatchers.IO) {
            postDao.insertAll(listOf(post))
        }
    }

    suspend fun deletePost(post: Post) {
        // Unlike the other writes, this calls the DAO on the caller's dispatcher without
        // withContext.
        postDao.delete(post)
    }

    // =========================================================================
    //  清空：只删除非收藏帖子
    // =========================================================================
    suspend fun clearAllPosts() {
        withContext(Dispatchers.IO) {
            // Favorites survive, matching importJson's treatment of them.
            postDao.deleteNonFavoritePosts()
        }
    }

    suspend fun clearAllPostsIncludingFavorites() {
        withContext(Dispatchers.IO) {
            // 真正删除所有帖子，包括收藏
            postDao.deleteAll()
        }
    }

    suspend fun cleanupDuplicates() {
        withContext(Dispatchers.IO) {
            try {
                // 获取所有帖子
                val allPosts = postDao.getAllPosts()

                // 找出重复的 ID
                val duplicateGroups = allPosts.groupBy { it.id }.filter { it.value.size > 1 }

                // When no id appears twice, the table is left untouched.
                if (duplicateGroups.isEmpty()) return@withContext

                // 处理重复数据：保留收藏状态为 true 的版本，否则保留第一个版本
                val finalPostsToKeep = duplicateGroups.map { (_, group) ->
                    // 优先选择收藏的版本
                    val favoritePost = group.find { it.isFavorite }
                    // Example: a group for one id holding [A not favorite, B favorite] keeps B. A
                    // group [A, C] with neither favorited keeps A, the first in getAllPosts order.
                    favoritePost ?: group.first() // 如果没有收藏版本，选第一个
                }

                // 获取非重复的帖子
                val nonDuplicatePosts = allPosts.groupBy { it.id }
                    .filter { it.value.size == 1 }
                    .values.flatten()

                // 保留
                val postsToKeep = nonDuplicatePosts + finalPostsToKeep

                // 清空并重新插入
                postDao.deleteAll()
                // The table is emptied and refilled. Any exception is caught and printed, so the
                // caller is not told of failure.
                postDao.insertAll(postsToKeep)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Qt qUncompress 实现：跳过 4 字节头部后解压 zlib 数据
    private fun decompress(inputStream: InputStream): ByteArray {
        // 跳过前 4 字节 Qt 头
        val header = ByteArray(4)
        // If this single read returns fewer than 4 bytes, it throws, and importFromSpecificUrl's
        // catch turns that into false.
        if (inputStream.read(header) != 4) {
            throw Exception("无法读取 Qt qCompress 头部")
        }
        // The remaining bytes are inflated as a zlib stream. The use block closes the inflater
        // stream and, with it, the underlying stream.
        return InflaterInputStream(inputStream).use { iis ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(1024)
            var len: Int
            // Copies in 1024-byte chunks until read returns -1.
            while (iis.read(buf).also { len = it } != -1) {
                out.write(buf, 0, len)
            }
            out.toByteArray()
        }
    }

    private suspend fun importFromSpecificUrl(url: String): Boolean {
        return try {
            val client = OkHttpClient()
            // A non-successful response returns false without throwing, and use closes the
            // response either way.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@use false
                val inputStream = response.body?.byteStream() ?: throw Exception("Response body is null")

                inputStream.use { rawStream ->
                    val decompressedData = decompress(rawStream)

                    // 去除 UTF-8 BOM (EF BB BF)
                    val bomStripped =
                        if (decompressedData.size >= 3 &&
                            decompressedData[0] == 0xEF.toByte() &&
                            decompressedData[1] == 0xBB.toByte() &&
                            decompressedData[2] == 0xBF.toByte()
                        ) {
                            // Drops the three BOM bytes so Gson starts at the JSON text.
                            decompressedData.copyOfRange(3, decompressedData.size)
                        } else decompressedData

                    ByteArrayInputStream(bomStripped).use { importJson(it) }
                }
                // This is reached only after importJson completes. Any exception from the
                // download, decompression or import becomes false through the catch below.
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun importFromUrl() {
        val success = importFromSpecificUrl(POST_DATA_URL)
        if (success) return

        val backupSuccess = importFromSpecificUrl(POST_DATA_BACKUP_URL)
        // Only when both addresses return false is an exception thrown to the caller.
        if (!backupSuccess) throw Exception("Import failed: both primary and backup URLs failed")
    }

    suspend fun getAllPosts(): List<Post> {
        return withContext(Dispatchers.IO) {
            val seenIds = mutableSetOf<Int>()
            // seenIds.add returns false for an id already seen, so only the first row per id is
            // kept, in DAO order.
            postDao.getAllPosts().filter { seenIds.add(it.id) }
        }
    }

    suspend fun getAllCategories(): List<String> {
        return withContext(Dispatchers.IO) {
            try {
                // Blank categories are dropped, duplicates removed and the rest sorted in natural
                // String order. Any exception yields an empty list.
                postDao.getAllPosts()
                    .map { it.category }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .sorted()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    suspend fun getAllTags(): List<String> {
        return withContext(Dispatchers.IO) {
            try {
                val uniqueTags = mutableSetOf<String>()
                postDao.getAllPosts().forEach { post ->
                    if (post.tags.isNotEmpty()) {
                        uniqueTags.addAll(post.tags)
                    }
                }
                // Tags are gathered into a set, so duplicates across posts collapse before blanks
                // are removed and the rest sorted.
                uniqueTags.filter { it.isNotBlank() }.sorted()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
