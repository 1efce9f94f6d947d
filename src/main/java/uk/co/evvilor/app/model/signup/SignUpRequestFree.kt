/*
 * Holds the sign-up fields without a membership; termsIdAccepted comes before marketingOptin,
 * unlike SignUpRequest's positional order.
 */
package uk.co.evvilor.app.model.signup

data class SignUpRequestFree(
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String,
    val logCustomerIn: Boolean,
    val termsIdAccepted: String,
    val marketingOptin: Boolean
)
