// Stand-in for the Algolia Kotlin client 2.x (not served here): a record with an id.
package com.algolia.search.model.indexing

import com.algolia.search.model.ObjectID

interface Indexable {
    val objectID: ObjectID
}
