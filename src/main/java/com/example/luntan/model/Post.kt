package com.example.luntan.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * One forum post, as read from the posts data file (Gson) and kept in Room.
 */
@Entity(tableName = "posts")
data class Post(
    @PrimaryKey val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val category: String = "",
    val tags: List<String> = emptyList(),
    val author: String = "",
    val date: String = "",
    val isTop: Int = 0,
    val coverUrl: String? = null,
    val isFavorite: Boolean = false
)

/**
 * Tags live in one JSON text column, e.g. listOf("a","b") is stored as ["a","b"]; a null list, a
 * null column or a stored "null" reads back as an empty list.
 */
class TagsConverter {
    @TypeConverter
    fun fromTags(tags: List<String>?): String = Gson().toJson(tags ?: emptyList<String>())

    @TypeConverter
    fun toTags(json: String?): List<String> =
        Gson().fromJson(json ?: "[]", object : TypeToken<List<String>>() {}.type) ?: emptyList()
}
