/*
 * Hands the loading flag and the four content lists to refreshAllData unchanged, and suspends
 * until that call returns.
 */
package com.example.luntan.navigation

import androidx.compose.runtime.MutableState
import com.example.luntan.model.CarouselItem
import com.example.luntan.model.ImageAnnouncement
import com.example.luntan.model.ScrollingAnnouncement

/**
 * Because this is a suspend function, it can only be called from a coroutine or from another
 * suspend function.
 */
internal suspend fun refreshAllDataAction(isLoading: MutableState<Boolean>, scrollingAnnouncements: MutableState<List<ScrollingAnnouncement>>, carouselItems: MutableState<List<CarouselItem>>, imageAnnouncements: MutableState<List<ImageAnnouncement>>, homeAnnouncements: MutableState<List<HomeProcessedAnnouncement>>) {
    refreshAllData(isLoading, scrollingAnnouncements, carouselItems, imageAnnouncements, homeAnnouncements)
}
