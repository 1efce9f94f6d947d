/*
 * Flat saving record of String fields: id, membership, time, bill and discount are read-only,
 * while ImageUrl, restaurantName, cusion_type and rest_id are mutable, and rest_id alone defaults
 * to empty.
 */
package uk.co.evvilor.app.model

data class ViewsavingView(val id: String,
                           val membershipNumber: String,
                           val eventTime:String,
                           val total_bill :String,
                           val discountValue :String,
                           var ImageUrl :String,
                          var restaurantName :String,
                          var cusion_type :String,
                          var rest_id: String=""
) {

}
