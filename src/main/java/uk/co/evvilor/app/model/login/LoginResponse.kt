/*
 * Holds the customer access token, which defaults to null when none is supplied.
 */
package uk.co.evvilor.app.model.login

data class LoginResponse(val customerAccessToken: String? = null)
