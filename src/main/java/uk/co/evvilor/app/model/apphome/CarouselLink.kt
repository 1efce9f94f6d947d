/*
 * Carousel entry pairing an image with a deep link, both nullable.
 */
package uk.co.evvilor.app.model.apphome

data class CarouselLink(
    val image: String?,
    val deepLink: String?
)
