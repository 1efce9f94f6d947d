/*
 * Describes an image by optional id, link and tag list, all null by default.
 */
package uk.co.evvilor.app.model

import java.util.ArrayList

data class TaggedImage(val id: String? = null, val href: String? = null, val tags: ArrayList<String>? = null)
