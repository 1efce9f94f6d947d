// Stand-in for Algolia InstantSearch Android 3.x (not served here): a filter's text, e.g. on a chip.
package com.algolia.instantsearch.filter

import com.algolia.search.model.filter.Filter
import com.algolia.search.model.filter.NumericOperator

/** A text facet shows its value; a boolean one "attribute: value"; a comparison "attribute >= 4". */
class DefaultFilterPresenter(
    val valuePresenter: (Any) -> String = { it.toString() },
    val operatorPresenter: (NumericOperator) -> String = { it.raw }
) : (Filter) -> String {
    override fun invoke(filter: Filter): String = (if (filter.isNegated) "NOT " else "") + when (filter) {
        is Filter.Facet -> when (val v = filter.value) {
            is Filter.Facet.Value.String -> valuePresenter(v.raw)
            is Filter.Facet.Value.Boolean -> "${filter.attribute}: ${valuePresenter(v.raw)}"
        }
        is Filter.Numeric -> when (val v = filter.value) {
            is Filter.Numeric.Value.Comparison -> "${filter.attribute} ${operatorPresenter(v.operator)} ${valuePresenter(v.number)}"
        }
    }
}
