/*
 * Carries the email address and the return URL for a password reset request.
 */
package uk.co.evvilor.app.model.forgottenpsw

data class PasswordResetRequest(
        val email: String,
        val returnUrl: String
)
