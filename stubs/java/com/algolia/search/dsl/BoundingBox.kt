// Stand-in for the Algolia Kotlin client 2.x (not served here): the bounding-box builder the app calls.
package com.algolia.search.dsl

import com.algolia.search.model.search.BoundingBox
import com.algolia.search.model.search.Query

class DSLBoundingBox {
    internal val boxes = mutableListOf<BoundingBox>()

    operator fun BoundingBox.unaryPlus() {
        boxes += this
    }
}

/** Sets the query's boxes to those the block adds; none added means no geographic limit. */
fun Query.insideBoundingBox(block: DSLBoundingBox.() -> Unit) {
    insideBoundingBox = DSLBoundingBox().apply(block).boxes.toList()
}
