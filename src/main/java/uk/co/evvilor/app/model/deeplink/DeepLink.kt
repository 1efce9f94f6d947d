/*
 * Pairs a screen name with a list of optional named parameters, and implements
 * java.io.Serializable.
 */
package uk.co.evvilor.app.model.deeplink

import java.io.Serializable

data class DeepLink(val screenName: String,
                    val optionalParameter: ArrayList<DeepLinkOptional>) : Serializable
