/*
 * Replaces the permission group with the filters from the given Permissions; an empty list leaves
 * the group cleared.
 */
package uk.co.evvilor.app.algolia

import com.algolia.instantsearch.filter.state.MutableFilters

internal class PermissionFilters(private val permissions: Permissions) : (MutableFilters) -> Unit {

    override fun invoke(filters: MutableFilters) {
        filters.clear(groupPermission)
        filters.add(groupPermission, *permissions.filter.toTypedArray())
    }
}
