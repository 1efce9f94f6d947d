/*
 * Basket totals and discount are strings that default to empty but still accept null.
 */
package uk.co.evvilor.app.model

data class RecordSaving(val totalBasketBeforeDiscount: String? = "",
                        val totalBasketAfterDiscount: String? = "",
                        val discountValue: String? = "")
