/*
 * Groups the home-screen configuration. As a plain class it compares by reference. Tiles, force
 * update and URLs may be null, while the carousel and restriction lists are declared non-null.
 */
package uk.co.evvilor.app.model.apphome

import java.util.ArrayList

class AppHomeConfiguration(
    val homeScreenLinks: ArrayList<AppHomeTile>?,
    val force_update: ForceUpdate?,
    val carouselLinks: ArrayList<CarouselLink>,
    val app_restriction: ArrayList<AppRestriction>,
    val app_urls: AppUrls?
)
