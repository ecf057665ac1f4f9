/*
 * Keeps the user profile, the processed announcement list and a loading flag as state flows for
 * the UI to observe. initializeData runs the profile and announcement loads as concurrent child
 * coroutines, clears the loading flag once both finish, and then sets a flag so later calls return
 * early. refreshAvatar downloads the avatar list again and picks an entry whose file name differs
 * from the one on screen. Both fetches make a blocking OkHttp call on the IO dispatcher and parse
 * the JSON with Gson. On failure they yield null or an empty list instead of throwing.
 */
package com.example.luntan.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.text.Regex
import kotlin.text.RegexOption

class AppDataViewModel : ViewModel() {

    /**
     * Placeholder shown until the first fetch completes; its avatar URL is empty.
     */
    private val _userProfile = MutableStateFlow(UserProfileData("加载中...", ""))
    val userProfile: StateFlow<UserProfileData> = _userProfile.asStateFlow()

    private val _announcements = MutableStateFlow<List<ProcessedAnnouncement>>(emptyList())
    val announcements: StateFlow<List<ProcessedAnnouncement>> = _announcements.asStateFlow()

    /**
     * Starts true so the UI shows loading before initializeData has run.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // 标记数据是否已初始化
    private var isInitialized = false

    /**
     * 初始化数据 - 只在第一次调用时执行
     */
    fun initializeData() {
        if (isInitialized) return

        viewModelScope.launch {
            _isLoading.value = true

            // 并发加载用户资料和公告
            val profileJob = launch { loadUserProfile() }
            val announcementsJob = launch { loadAnnouncements() }
            // Each child catches its own exceptions, so joinAll returns normally and the loading
            // flag is always cleared.
            joinAll(profileJob, announcementsJob)

            _isLoading.value = false
            isInitialized = true
        }
    }

    /**
     * 刷新头像 - 确保新头像与当前头像不同
     */
    fun refreshAvatar() {
        viewModelScope.launch {
            // Captured before the name changes so the filter compares against the avatar that is
            // actually on screen.
            val currentAvatarUrl = _userProfile.value.avatarUrl
            // copy keeps the old avatar visible while the name shows progress text.
            _userProfile.value = _userProfile.value.copy(name = "更新中...")

            val newProfile = fetchRandomUserData(currentAvatarUrl)
            if (newProfile != null) {
                _userProfile.value = newProfile
            } else {
                // The previous avatar URL stays in place on failure.
                _userProfile.value = _userProfile.value.copy(name = "加载失败")
            }
        }
    }

    private suspend fun loadUserProfile() {
        val profile = fetchRandomUserData(null)
        // The fallback name comes with an empty avatar URL.
        _userProfile.value = profile ?: UserProfileData("游戏爱好者", "")
    }

    private suspend fun loadAnnouncements() {
        _announcements.value = loadAndProcessAnnouncements()
    }

    /**
     * A null currentAvatarUrl disables filtering. Returns null on a non-success status, a null
     * body, an empty avatar list or any exception.
     */
    private suspend fun fetchRandomUserData(currentAvatarUrl: String?): UserProfileData? {
        return withContext(Dispatchers.IO) {
            try {
                val client = OkHttpClient()
                val request = Request.Builder().url(AVATAR_JSON_URL).build()

                val response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    response.body?.string()?.let { jsonString ->
                        val gson = Gson()
                        val avatarResponse: AvatarResponse = gson.fromJson(jsonString, AvatarResponse::class.java)

                        if (avatarResponse.avatars.isNotEmpty()) {
                            // 提取当前头像的文件名部分（如 "user1.jpg"）
                            val currentFileName = currentAvatarUrl?.substringAfterLast("/")

                            // 过滤掉当前使用的头像，确保新头像不同
                            val availableAvatars = if (currentFileName != null && avatarResponse.avatars.size > 1) {
                                avatarResponse.avatars.filter { it.file != currentFileName }
                            } else {
                                avatarResponse.avatars // 如果只有一张头像或首次加载，使用所有头像
                            }

                            // 如果过滤后没有可用头像（理论上不会发生），使用全部头像
                            val finalAvatars = if (availableAvatars.isEmpty()) avatarResponse.avatars else availableAvatars

                            val randomAvatar = finalAvatars.random() // 从过滤后的列表中随机选择
                            // The base URL and file name are joined directly, so base_url must end
                            // with "/" (for example ".../avatar/" + "user2.jpg").
                            val fullAvatarUrl = avatarResponse.base_url + randomAvatar.file
                            UserProfileData(name = randomAvatar.name, avatarUrl = fullAvatarUrl)
                        } else null
                    }
                } else { response.close(); null }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    private suspend fun loadAndProcessAnnouncements(): List<ProcessedAnnouncement> {
        return withContext(Dispatchers.IO) {
            try {
                val client = OkHttpClient()
                val request = Request.Builder().url(PROFILE_JSON_URL).build()

                val response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    response.body?.string()?.let { jsonString ->
                        val gson = Gson()
                        val announcementResponse: AnnouncementResponse = gson.fromJson(jsonString, AnnouncementResponse::class.java)

                        // Returns the mapped list straight out of withContext; the trailing "?:
                        // emptyList()" handles only a null body.
                        return@withContext announcementResponse.data.map { announcement ->
                            val imageRegex = Regex("https?://[^\\s\\)\\]]+\\.(?:jpg|jpeg|png|gif|webp|bmp)", RegexOption.IGNORE_CASE)
                            // Only the first match becomes the cover image; the result is empty if
                            // there is none.
                            val imageUrl = imageRegex.find(announcement.content)?.value ?: ""

                            var processedContent = announcement.content
                            // 移除Markdown链接格式[text](url)
                            val markdownLinkRegex = Regex("\\[([^\\]]*)\\]\\(([^)]+)\\)")
                            // Drops the whole link, including its text. Image markdown "![x](url)"
                            // leaves a lone "!" behind.
                            processedContent = markdownLinkRegex.replace(processedContent, "")

                            // Bare image URLs still left in the text are removed next, then the
                            // result is trimmed.
                            processedContent = imageRegex.replace(processedContent, "").trim()
                            ProcessedAnnouncement(
                                title = announcement.title,
                                coverUrl = imageUrl,
                                originalContent = announcement.content,
                                previewText = processedContent,
                                date = announcement.date
                            )
                        }
                    } ?: emptyList()
                } else { response.close(); emptyList() }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
    }

    companion object {
        private const val AVATAR_JSON_URL = "https://assets.example/avatar/avatar.json"

        private const val PROFILE_JSON_URL = "https://assets.example/2announcement/2announcement.json"
    }
}
