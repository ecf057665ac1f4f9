/*
 * Captures the full List<CarouselItem> type so Gson can deserialize JSON arrays.
 */
package com.example.luntan.navigation

import com.example.luntan.model.CarouselItem
import com.google.gson.reflect.TypeToken

internal class CarouselItemListType : TypeToken<List<CarouselItem>>() {}
