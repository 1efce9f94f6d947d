/*
 * Prints the stack trace of an error and ignores a null error.
 */
package uk.co.evvilor.app.algolia

private object StackTraceLogger : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        throwable?.printStackTrace()
    }
}
