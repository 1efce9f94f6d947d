/*
 * Carries the email and password for a login, both required non-null.
 */
package uk.co.evvilor.app.model.login

data class LoginRequest(val email: String, val password: String)
