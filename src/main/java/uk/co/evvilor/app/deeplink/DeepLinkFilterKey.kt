/*
 * Declares two deep link filter keys, CUISINENAME and CHAINNAME.
 */
package uk.co.evvilor.app.deeplink

enum class DeepLinkFilterKey {
    CUISINENAME,
    CHAINNAME
}
