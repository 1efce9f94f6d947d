/*
 * Each permission level carries its search filters: notLoggedIn and B2B share one filter, and the
 * others add none.
 */
package uk.co.evvilor.app.algolia

import com.algolia.search.model.filter.Filter

enum class Permissions(val filter: Set<Filter>) {
    gs(emptySet()),
    EB(emptySet()),
    gsPlus(emptySet()),
    notLoggedIn(setOf(cineworld)),
    B2B(setOf(cineworld))
}
