// Stand-in for Koin 0.9's bean registry (org.koin is not served here). A definition replaces an
// earlier one with the same name and class; searches match the registered class exactly (not its
// supertypes or subtypes).
package org.koin.core.bean

import kotlin.reflect.KClass

class BeanRegistry {
    private val definitions = ArrayList<BeanDefinition<*>>()

    fun declare(definition: BeanDefinition<*>) = synchronized(definitions) {
        definitions.removeAll { it.name == definition.name && it.clazz == definition.clazz }
        definitions += definition
    }

    fun searchAll(clazz: KClass<*>): List<BeanDefinition<*>> =
        synchronized(definitions) { definitions.filter { it.clazz == clazz } }

    fun searchByName(name: String, clazz: KClass<*>): List<BeanDefinition<*>> =
        synchronized(definitions) { definitions.filter { it.name == name && it.clazz == clazz } }
}
