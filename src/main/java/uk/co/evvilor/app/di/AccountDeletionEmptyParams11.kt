/*
 * Supplies the empty parameter map used when resolving DcgDeleteAccountService.
 */
package uk.co.evvilor.app.di

object AccountDeletionEmptyParams11 : Function0<Map<String,Any>> {

    override fun invoke(): Map<String,Any> = emptyMap()
}
