/*
 * Lists the query parameter names read as optional deep link values, which are checked in this
 * order.
 */
package uk.co.evvilor.app.deeplink

enum class DeepLinkOptionalKey {
    restaurantid,
    searchquery,
    searchplace,
    weburl,
    filterrestaurant,
    filtercinema
}
