/*
 * Pairs a token string with its expiry time, which may be null.
 */
package uk.co.evvilor.app.model

import java.util.Date

data class JwtResponse(val jwt: String, val expiresAt: Date?)
