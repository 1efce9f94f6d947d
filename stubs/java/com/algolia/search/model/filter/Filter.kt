// Stand-in for the Algolia Kotlin client 2.x (not served here): facet and numeric filters, and their
// filter-string form ("attr":"value", "attr" >= 4) that the local index reads back.
package com.algolia.search.model.filter

import com.algolia.search.model.Attribute

sealed class Filter {
    abstract val attribute: Attribute
    abstract val isNegated: Boolean

    data class Facet(
        override val attribute: Attribute,
        val value: Value,
        val score: Int? = null,
        override val isNegated: Boolean = false
    ) : Filter() {
        constructor(attribute: Attribute, value: kotlin.String, score: Int? = null, isNegated: kotlin.Boolean = false) :
            this(attribute, Value.String(value), score, isNegated)

        constructor(attribute: Attribute, value: kotlin.Boolean, score: Int? = null, isNegated: kotlin.Boolean = false) :
            this(attribute, Value.Boolean(value), score, isNegated)

        sealed class Value {
            abstract val raw: Any

            data class String(override val raw: kotlin.String) : Value()
            data class Boolean(override val raw: kotlin.Boolean) : Value()
        }
    }

    data class Numeric(override val attribute: Attribute, val value: Value, override val isNegated: Boolean = false) : Filter() {
        constructor(attribute: Attribute, operator: NumericOperator, number: Number, isNegated: Boolean = false) :
            this(attribute, Value.Comparison(operator, number), isNegated)

        sealed class Value {
            data class Comparison(val operator: NumericOperator, val number: Number) : Value()
        }
    }
}

/**
 * Only >= is defined here, whereas the real enum also has <, <=, =, != and >.
 */
enum class NumericOperator(val raw: String) {
    GreaterOrEquals(">=");

    override fun toString() = raw
}

/**
 * A facet's score is dropped here, whereas the real client appends it to the string as <score=n>.
 */
internal fun Filter.toSQL(): String {
    val not = if (isNegated) "NOT " else ""
    return when (this) {
        is Filter.Facet -> when (val v = value) {
            is Filter.Facet.Value.String -> "$not\"$attribute\":\"${v.raw.replace("\"", "\\\"")}\""
            is Filter.Facet.Value.Boolean -> "$not\"$attribute\":${v.raw}"
        }
        is Filter.Numeric -> when (val v = value) {
            is Filter.Numeric.Value.Comparison -> "$not\"$attribute\" ${v.operator.raw} ${v.number}"
        }
    }
}
