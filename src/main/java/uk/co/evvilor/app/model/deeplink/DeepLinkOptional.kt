/*
 * Holds one parameter name and its string value for a deep link.
 */
package uk.co.evvilor.app.model.deeplink

data class DeepLinkOptional(val parameterName: String,
                            val parameterValue: String)
