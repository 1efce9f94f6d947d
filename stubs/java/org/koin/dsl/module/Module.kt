// Stand-in for Koin 0.9's applicationContext { } modules (org.koin is not served here): a module
// is the body that fills a Context when the container loads it.
package org.koin.dsl.module

import org.koin.dsl.context.Context

class Module(val declare: Context.() -> Unit)

fun applicationContext(init: Context.() -> Unit): Module = Module(init)
