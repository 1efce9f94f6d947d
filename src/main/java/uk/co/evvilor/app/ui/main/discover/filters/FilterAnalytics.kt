/*
 * Gathers per-filter analytics details in shared companion state and sends them as two MobileCore
 * tracked actions when a filter is applied. Each setter overwrites one FilterDetails slot, and
 * onApply joins the non-empty slots. The slots keep their values between calls, so a filter that
 * is not set again still contributes its last values.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import com.adobe.marketing.mobile.MobileCore

import java.util.HashMap

import uk.co.evvilor.app.AnalyticsKeys

class FilterAnalytics {

    /**
     * Holds one filter's pipe-joined categories and options; an empty string means nothing to
     * report.
     */
    class FilterDetails() {
        var filterCategories = ""
        var filterOptions = ""
    }

    companion object {
        private var cuisineFilter = FilterDetails()
        private var avaiabilityFilter = FilterDetails()
        private var otherFilters = FilterDetails()

        fun onApply() {
            val combinedCategories = mutableListOf<String>()
            val combinedOptions = mutableListOf<String>()

            // Example: cuisine "cuisine|cuisine", availability "" and other "price" join to
            // "cuisine|cuisine|price". Empty slots are skipped, so no empty segments appear.
            listOf(cuisineFilter.filterCategories, avaiabilityFilter.filterCategories, otherFilters.filterCategories).forEach { categories ->
                if (categories != "") { combinedCategories.add(categories) }
            }

            listOf(cuisineFilter.filterOptions, avaiabilityFilter.filterOptions, otherFilters.filterOptions).forEach { options ->
                if (options != "") { combinedOptions.add(options) }
            }

            val combinedCategoriesString = combinedCategories.joinToString(separator = "|")
            val combinedOptionsString = combinedOptions.joinToString(separator = "|")

            var data: HashMap<String, String> = HashMap<String, String>()
            data[AnalyticsKeys.filterCategoryKey] = combinedCategoriesString
            MobileCore.trackAction(AnalyticsKeys.filterCategoryKey, data)

            // The same map is reused, so it is cleared first to leave the second action with only
            // the option key.
            data.clear()
            data[AnalyticsKeys.filterOptionKey] = combinedOptionsString
            MobileCore.trackAction(AnalyticsKeys.filterOptionKey, data)
        }

        fun setAvailabilityFilter(filterCatgories: String, filterOption: String) {
            avaiabilityFilter.filterCategories = filterCatgories
            avaiabilityFilter.filterOptions = filterOption
        }

        fun setCuisineFilter(filterCatgories: String, filterOption: String) {
            cuisineFilter.filterCategories = filterCatgories
            cuisineFilter.filterOptions = filterOption
        }

        fun setOtherFilter(filterCatgories: String, filterOption: String) {
            otherFilters.filterCategories = filterCatgories
            otherFilters.filterOptions = filterOption
        }
    }
}
