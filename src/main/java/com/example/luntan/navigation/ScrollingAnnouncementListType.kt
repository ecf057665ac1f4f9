/*
 * Captures the full List<ScrollingAnnouncement> type so Gson can deserialize JSON arrays.
 */
package com.example.luntan.navigation

import com.example.luntan.model.ScrollingAnnouncement
import com.google.gson.reflect.TypeToken

internal class ScrollingAnnouncementListType : TypeToken<List<ScrollingAnnouncement>>() {}
