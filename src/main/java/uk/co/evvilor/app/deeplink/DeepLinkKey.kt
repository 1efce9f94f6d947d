/*
 * Enumerates deep link target names. Only webpage and webpagedc are matched against the p
 * parameter's value here.
 */
package uk.co.evvilor.app.deeplink

enum class DeepLinkKey {
    login,
    activatecard,
    forgetpassword,
    signup,
    home,
    search,
    mydetails,
    restaurant,
    savings,
    addcard,
    favorites,
    notification,
    webpage,
    webpagedc
}
