/*
 * Holds login failure details (message, code, lock status and lock expiry), each of which may be
 * null.
 */
package uk.co.evvilor.app.model.login

import java.util.Date

data class LoginError(
    val message: String?,
    val code: Int?,
    val accountLocked: Boolean?,
    val accountLockedUntil: Date?
)
