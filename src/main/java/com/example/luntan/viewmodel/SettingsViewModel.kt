/*
 * Keeps a last-update timestamp in the private "app_prefs" preferences file and mirrors it in
 * Compose state, so UI that reads lastUpdateTime recomposes when it changes. The state is loaded
 * once at construction. saveUpdateTime and clearUpdateTime write preferences first and then set
 * the state, while refreshUpdateTime rereads the stored value.
 */
package com.example.luntan.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel

/**
 * 设置相关ViewModel
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val sharedPreferences: SharedPreferences =
        application.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    // 从 SharedPreferences 读取上次更新时间，作为 Compose 可观察状态
    /**
     * 获取上次更新时间
     */
    var lastUpdateTime by mutableLongStateOf(
        sharedPreferences.getLong("last_update_time", 0L)
    )
        private set

    /**
     * 保存当前时间为上次更新时间
     */
    fun saveUpdateTime() {
        val currentTime = System.currentTimeMillis()
        // apply() writes asynchronously, so the state takes currentTime directly instead of
        // rereading preferences.
        sharedPreferences.edit()
            .putLong("last_update_time", currentTime)
            .apply()
        lastUpdateTime = currentTime
    }

    /**
     * 清除上次更新时间
     */
    fun clearUpdateTime() {
        sharedPreferences.edit()
            .remove("last_update_time")
            .apply()
        // Zero matches the default used on read, so a cleared time and a never-saved time look the
        // same.
        lastUpdateTime = 0L
    }

    /**
     * 刷新更新时间（从 SharedPreferences 重新加载）
     */
    fun refreshUpdateTime() {
        lastUpdateTime = sharedPreferences.getLong("last_update_time", 0L)
    }
}
