package com.example.luntan.model

/** One line of the scrolling announcement feed. */
data class ScrollingAnnouncement(val text: String, val link: String)

/** One image of the home carousel, with the link a tap opens. */
data class CarouselItem(val imageUrl: String, val link: String)

/** An announcement with a cover image and detail images. */
data class ImageAnnouncement(
    val title: String = "",
    val date: String = "",
    val coverUrl: String = "",
    val content: String = "",
    val detailImages: List<String> = emptyList()
)

/** The image announcement feed: an object wrapping a data array. */
data class ImageAnnouncementResponse(val data: List<ImageAnnouncement>)
