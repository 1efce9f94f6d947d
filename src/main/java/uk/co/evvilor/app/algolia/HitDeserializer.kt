/*
 * Decodes a raw search hit into a Result, using Result's companion as the deserializer.
 */
package uk.co.evvilor.app.algolia

import com.algolia.search.model.response.ResponseSearch
import uk.co.evvilor.app.algolia.model.Result

private object HitDeserializer : (ResponseSearch.Hit) -> Result {

    override fun invoke(hit: ResponseSearch.Hit) = hit.deserialize(Result)
}
