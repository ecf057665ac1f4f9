package com.example.luntan.model

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PostDao {
    @Query("SELECT * FROM posts")
    fun observeAllPosts(): Flow<List<Post>>

    /**
     * date is a String, so it sorts as text, not by calendar; id last gives equal rows a fixed
     * order.
     */
    @Query("SELECT * FROM posts ORDER BY isTop DESC, date DESC, id DESC")
    fun observePostsSortedByTop(): Flow<List<Post>>

    @Query("SELECT * FROM posts WHERE isFavorite = 0 ORDER BY isTop DESC, date DESC, id DESC")
    fun observeNonFavoritePosts(): Flow<List<Post>>

    @Query("SELECT * FROM posts WHERE isFavorite = 1 ORDER BY isTop DESC, date DESC, id DESC")
    fun observeFavoritePosts(): Flow<List<Post>>

    /**
     * The non-suspend calls here block, and Room rejects them on the main thread by default.
     */
    @Query("UPDATE posts SET isFavorite = :isFavorite WHERE id = :id")
    fun updateFavoriteStatus(id: Int, isFavorite: Boolean)

    @Query("SELECT * FROM posts")
    suspend fun getAllPosts(): List<Post>

    @Query("DELETE FROM posts WHERE id IN (:ids)")
    fun deletePostsByIds(ids: List<Int>)

    /**
     * REPLACE drops the row with the same id and writes the new one, so every field, isFavorite
     * included, comes from the new object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(posts: List<Post>)

    @Delete
    suspend fun delete(post: Post)

    @Query("DELETE FROM posts WHERE isFavorite = 0")
    fun deleteNonFavoritePosts()

    @Query("DELETE FROM posts")
    fun deleteAll()
}
