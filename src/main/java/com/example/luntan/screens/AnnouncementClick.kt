/*
 * Builds the click action for a home announcement: invoking it turns title, content and date into
 * JSON, encodes that as URL-safe Base64 without line wrapping so it fits in one route segment, and
 * navigates to the announcement route with it.
 */
package com.example.luntan.screens

import androidx.navigation.NavController
import com.example.luntan.navigation.HomeProcessedAnnouncement
import com.google.gson.Gson

class AnnouncementClick(
    private val announcement: HomeProcessedAnnouncement,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        val announcementData = mapOf(
            "title" to announcement.title,
            "content" to if (announcement.fullContent.isNotEmpty()) announcement.fullContent else announcement.cleanContent,
            "date" to announcement.date
        )

        val gson = Gson()
        val json = gson.toJson(announcementData)

        val encodedData = android.util.Base64.encodeToString(
            json.toByteArray(),
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
        )

        navController.navigate("announcement/$encodedData")
    }
}
