/*
 * Loads the user's recorded savings, enriches each one with restaurant details, and keeps the rows
 * behind a swipeable RecyclerView along with a running discount total. refreshFromServer clears
 * the state, fetches the savings list, and sums every discount in onSuccess. It then starts one
 * restaurant lookup per saving that has a bill amount; each reply or failure adds one row in
 * onRestaurantSuccess. The adapter reads its count and row contents straight from viewsavinglist
 * through this presenter. Deleting a row calls the server first and only then removes the row
 * locally and lowers the total; loadGeneration makes callbacks from older refreshes do nothing.
 */
package uk.co.evvilor.app.ui.main.viewsaving

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.CuisineRef
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.model.ViewsavingView
import uk.co.evvilor.app.model.viewsaving.ViewSaving
import uk.co.evvilor.app.model.viewsaving.ViewSavingResponse
import uk.co.evvilor.app.network.ConnectionState
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.network.DcgWebServiceRestaurants
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers
import uk.co.evvilor.app.util.viewsaving.ViewBinderHelper

class ViewSavingPresenter(
    override var view: ViewSavingContract.View,
    private val schedulers: RxSchedulers,
    private val webServiceLogin: DcgWebServiceLogin,
    private val preferences: Preferences,
    private val connectionState: ConnectionState,
    private val webServiceRestaurants: DcgWebServiceRestaurants) : AbstractPresenter<ViewSavingContract.View, ViewSavingContract.Presenter>(), ViewSavingContract.Presenter {

    /**
     * The adapter holds no data of its own, so every change to viewsavinglist below is followed by
     * a notify call.
     */
    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = ViewSavingRecyclerViewAdapter(this)
    override val binderHelper: ViewBinderHelper = ViewBinderHelper()

    /**
     * Restaurant callbacks look up entries here by index i. This index stays valid because only
     * callbacks whose generation matches loadGeneration reach onRestaurantSuccess.
     */
    private var viewsavingResautantlist = ArrayList<ViewSaving>()
    /**
     * Collects the built rows in the order the replies arrive; viewsavinglist is a re-sorted copy
     * of it after each addition.
     */
    private var sortList = ArrayList<ViewsavingView>()
    var viewsavinglist: List<ViewsavingView> = ArrayList()
    private var cuisines = ArrayList<CuisineRef>()
    /**
     * The sum of every usage's discount, including usages without a bill that never become rows;
     * delete subtracts from it.
     */
    var total_discount = 0.0
    /**
     * Increased on each refresh; the main request and the restaurant requests capture it and drop
     * their replies if it has changed since.
     */
    private var loadGeneration = 0


    override fun start() {}

    /**
     * Empties all three lists so that replies still arriving from an earlier load cannot add to
     * rows of the new load.
     */
    override fun clearList() {
        view.closeLayout()
        viewsavingResautantlist.clear()
        cuisines.clear()
        sortList.clear()

        // Reassigned before notifyDataSetChanged so that getItemCount reports 0 when the
        // RecyclerView re-queries.
        viewsavinglist= emptyList()
        adapter.notifyDataSetChanged()

    }
    val viewsavingcount: Int
        get() = viewsavinglist.size

    /**
     * Fills one row from viewsavinglist[position] and wires its click handlers; the handlers read
     * the list at this bound position when they run, not when they are created.
     */
    fun onBindRepositoryRowViewAtPosition(position: Int, itemView: Any) {
        binderHelper.setOpenOnlyOne(true)
        val listItemView = itemView as ViewSavingListItemView
        // Both checks together mean a position past the end binds nothing, instead of throwing.
        if (viewsavinglist.size > 0) {
            if (viewsavinglist.size > position) {
                listItemView.setRestaurantImage(viewsavinglist[position].ImageUrl)
                listItemView.setRestaurantName(viewsavinglist[position].restaurantName)
                listItemView.setSaving(viewsavinglist[position].discountValue)
                listItemView.setCuisineType(viewsavinglist[position].cusion_type)
                listItemView.setTotalBill(viewsavinglist[position].total_bill)
                listItemView.setDate(commonfunction.modifyDateLayout(viewsavinglist[position].eventTime).toString())
                // The swipe state is keyed by the saving id, which is the same key that
                // closeLayout uses later.
                listItemView.bindSwipeLayout(binderHelper, viewsavinglist[position].id)

                // This handler and the two that follow all open the details screen for the row's
                // rest_id.
                listItemView.onTotalSavingSavingClickListener(object : ViewSavingListOnClickListener {
                    override fun clicked() {
                        view.onDiscoverDetailsScreen(viewsavinglist[position].rest_id)
                    }
                })


                listItemView.onViewRestaurantDetailsClickListener(object : ViewSavingListOnClickListener {
                    override fun clicked() {
                        view.onDiscoverDetailsScreen(viewsavinglist[position].rest_id)
                    }
                })


                listItemView.onRestaurantImageLogoClickListener(object : ViewSavingListOnClickListener {
                    override fun clicked() {
                        view.onDiscoverDetailsScreen(viewsavinglist[position].rest_id)
                    }
                })

                // Offers Edit or Delete. Delete then asks for a Yes/No confirmation; Yes calls the
                // server and No closes the row again.
                listItemView.onEditSavingClickListener(object : ViewSavingListOnClickListener {
                    override fun clicked() {
                        DialogFactory.showMessage(view.applicationContext,
                            view.applicationContext?.getString(R.string.amend_saving), null, {
                                view.addSaving(viewsavinglist[position].id,
                                    viewsavinglist[position].restaurantName,
                                    viewsavinglist[position].total_bill,
                                    viewsavinglist[position].discountValue, true)
                            }, {
                                DialogFactory.showDeleteConfirmation(view.applicationContext,
                                    view.applicationContext?.getString(R.string.do_you_wish_to_delete_this_saving), "",
                                    {
                                        // Passes the row's formatted discount text, which
                                        // onDeleteSaving parses back into a number.
                                        onDeleteSaving(viewsavinglist[position].id,viewsavinglist[position].discountValue,position)
                                    }, {
                                        onCancelDelete(position)
                                    }, "Yes", "No")
                            }, "Edit", "Delete")
                        // Runs as soon as the dialog is shown, before the user chooses an option.
                        view.closeLayout()
                    }
                })
            }
        }
    }

    /**
     * Closes the swiped row, rebinds it, and tells the view to close its layout.
     */
    fun onCancelDelete(position: Int) {
        binderHelper.closeLayout(viewsavinglist[position].id)
        adapter.notifyItemChanged(position)
        view.closeLayout()
    }

    /**
     * Removes the saving on the server; the local list and the total change only in
     * onDeleteSuccess.
     */
    override fun onDeleteSaving(usageId: String,discountvalue:String,position:Int) {
        addDisposable {
            webServiceLogin.deleteSaving(usageId)
                .applyUiSchedulers(schedulers)
                .doOnSubscribe {
                    view.showLoading()
                }
                .doOnEvent {
                    view.hideLoading()
                }
                .subscribe(
                    {onDeleteSuccess(discountvalue.replace(',', '.').toDouble(),position) },
                    {onDeleteFailure(it,position)})
        }
    }

    /**
     * Removes the row by copying the list, dropping the item at position, and reassigning, then
     * lowers the total by the deleted discount.
     */
    private fun onDeleteSuccess(discountvalue:Double,position:Int)
    {
        var arrayList= ArrayList<ViewsavingView>()
        try
        {
            if(viewsavinglist.size>0){
                arrayList.addAll(viewsavinglist)
                // An out-of-range position throws here; the catch below logs it and leaves the
                // list and total unchanged.
                val removed = arrayList.removeAt(position)
                viewsavinglist = emptyList()
                viewsavinglist=arrayList
                adapter.notifyItemRemoved(position)
                adapter.notifyDataSetChanged()
                binderHelper.closeLayout(removed.id)
                // For example, a total of 12.5 minus a discount of 3.5 is shown as "9.00".
                total_discount -=discountvalue
                view.viewTotalSaving(String.format("%.2f", total_discount).toString())
                if (viewsavinglist.size > 0) {

                }
                else
                {
                    view.noResultFound(true)
                }

            }
        }
        catch (e:Exception)
        {
            Log.wtf("Exc", e.toString())
        }

    }

    /**
     * Shows an error matched to the failure type, then closes the swiped row so it goes back to
     * its normal state.
     */
    private fun onDeleteFailure(throwable: Throwable,position: Int) {
        when (throwable) {

            is UnknownHostException -> {
                view.showNoConnectionError()
            }

            is SocketTimeoutException -> {
                view.showTimeoutError()
            }

            is HttpException -> when (throwable.code()) {

                in 500..599 -> {
                    view.showServerError()
                }

                // These two HTTP codes show no message; any other non-5xx code shows the general
                // error.
                400, 404 -> {
                }

                else -> {
                    view.showGeneralNetworkError()
                }
            }
        }
        // Throws if position is no longer inside viewsavinglist.
        binderHelper.closeLayout(viewsavinglist[position].id)
        throwable.printStackTrace()
    }

    override fun onSavingCount(): Int {
        return viewsavingcount
    }

    /**
     * Has a single view type; the count and the binding are both handed to the presenter.
     */
    class ViewSavingRecyclerViewAdapter(val presenter: ViewSavingPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = presenter.viewsavingcount


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            presenter.onBindRepositoryRowViewAtPosition(position, holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_saving_item, parent, false)

            return ViewSavingListItemViewHolder(view)
        }
    }


    /**
     * Starts a new load generation. A reply to an earlier call, if it arrives later, fails the
     * generation check and is ignored.
     */
    override fun refreshFromServer() {
        clearList()
        val generation = ++loadGeneration
        // A pull-to-refresh gesture presumably shows its own indicator, so the full-screen loader
        // is shown only for other refreshes; hideP2RLoading is called later in both cases.
        if (!ViewSavingFragment.isSwipe) {
            view.showLoading()
        }

        // Only the success path checks the generation; a failure from any request still reaches
        // onGetCustomerFailure.
        addDisposable {
            webServiceLogin
                .getViewSaving()
                .applyUiSchedulers(schedulers)
                .subscribe(
                    { response: ViewSavingResponse ->
                        if (generation == loadGeneration) onSuccess(response)
                    },
                    { throwable: Throwable ->
                        onGetCustomerFailure(throwable)
                    }
                )
        }

    }

    /**
     * Sums the discounts and starts the restaurant lookups. The total is shown at once, while the
     * rows appear one by one as lookups complete.
     */
    private fun onSuccess(response: ViewSavingResponse) {


        viewsavingResautantlist = response.usages
        total_discount=0.0

        if(viewsavingResautantlist.size>0) {
            view.noResultFound(false)
            var total_bill_null=0
            // Captured once for all lookups in this batch, so a refresh that starts before they
            // finish makes their replies do nothing.
            val generation = loadGeneration

            for (i in 0..viewsavingResautantlist.size.minus(1)) {
                // Counts usages without a bill amount; these never become rows, and if every usage
                // lacks one the empty state is shown.
                if (viewsavingResautantlist[i].totalBasketBeforeDiscount == null ||  viewsavingResautantlist[i].totalBasketBeforeDiscount.isEmpty()) {
                    total_bill_null++
                }
                if (viewsavingResautantlist[i].discountValue != null && !viewsavingResautantlist[i].discountValue.isEmpty()) {

                    // The discount is added even when the usage has no bill, so the total can
                    // include savings that are not listed.
                    total_discount += viewsavingResautantlist[i].discountValue.toDouble()
                }
                // A usage whose restaurantReference is null gets no lookup, so it never becomes a
                // row.
                if (viewsavingResautantlist[i].totalBasketBeforeDiscount != null && !viewsavingResautantlist[i].totalBasketBeforeDiscount.isEmpty()) {
                    viewsavingResautantlist[i].restaurantReference?.let { restaurantId ->
                        addDisposable {
                            webServiceRestaurants
                                .restaurantById(restaurantId, 1)
                                .applyUiSchedulers(schedulers)
                                .subscribe(
                                    { rest ->
                                        if (generation == loadGeneration) onRestaurantSuccess(rest, i, restaurantId)
                                    },
                                    { throwable: Throwable ->
                                        if (generation == loadGeneration) onFailure(throwable, i, restaurantId)
                                    }
                                )
                        }
                    }
                }
            }

            // Nothing to show when no saving has a bill amount
            if (total_bill_null==(viewsavingResautantlist.size))
            {
                view.noResultFound(true)
            }

            // Formatted with two decimals in the default locale, for example 7.0 becomes "7.00".
            view.viewTotalSaving(String.format("%.2f", total_discount).toString())
        }
        else{
            view.noResultFound(true)

        }
        // Hidden once the savings list is processed, even while restaurant lookups are still
        // pending.
        view.hideLoading()
        view.hideP2RLoading()
    }

    /**
     * Reports the lookup error, then still adds the saving as a placeholder row through
     * onRestaurantSuccess with a null restaurant.
     */
    private fun onFailure(throwable: Throwable, intIndex: Int, restaurantId: String) {
        when (throwable) {

            is UnknownHostException -> {
                view.showNoConnectionError()
            }

            is SocketTimeoutException -> {
                view.showTimeoutError()
            }

            is HttpException -> when (throwable.code()) {

                in 500..599 -> {
                    view.showServerError()
                }

                400, 404 -> {
                }

                else -> {
                    view.showGeneralNetworkError()
                }
            }
        }
        onRestaurantSuccess(null, intIndex, restaurantId)
        throwable.printStackTrace()
        view.hideLoading()
        view.hideP2RLoading()
    }

    /**
     * Builds one row for usage intIndex, using the restaurant's details when they are present and
     * placeholder name, image and cuisine otherwise, and then re-sorts the visible list.
     */
    private fun onRestaurantSuccess(restaurant: Restaurant?, intIndex: Int, restaurantId: String) {

        if (restaurant != null) {
            // Adds a row only if the reply belongs to the usage at this index and that usage has a
            // bill amount.
            if(restaurant.id==viewsavingResautantlist[intIndex].restaurantReference) {
                if(viewsavingResautantlist[intIndex].totalBasketBeforeDiscount!=null && !viewsavingResautantlist[intIndex].totalBasketBeforeDiscount.isEmpty()) {
                    cuisines = restaurant.cuisines
                    var cusion_type = ""
                    if (0 <= cuisines.size - 1) {
                        for (j in 0..cuisines.size - 1) {
                            // Joins the cuisine names with commas and no spaces, for example
                            // "Italian" and "Pizza" become "Italian,Pizza"; if there are no
                            // cuisines the text stays empty.
                            cusion_type = "$cusion_type${if (cusion_type == "") "" else ","}${cuisines[j].name.toString()}"
                        }
                    }
                    var discountvalue: Float = 0.0f
                    // A null or empty discount counts as 0.
                    discountvalue = if (viewsavingResautantlist[intIndex].discountValue.isNullOrEmpty()) 0.0f else viewsavingResautantlist[intIndex].discountValue.toFloat()
                    var totalBill: Float = viewsavingResautantlist[intIndex].totalBasketBeforeDiscount.toFloat()
                    var id: String = viewsavingResautantlist[intIndex].id
                    var membershipNumber: String =
                        viewsavingResautantlist[intIndex].membershipNumber
                    var eventTime: String = viewsavingResautantlist[intIndex].eventTime
                    // Both amounts go through Float and are then formatted with two decimals, so
                    // "12.5" becomes "12.50".
                    var total_bill_str: String = String.format("%.2f", totalBill).toString()
                    var discount_str: String = String.format("%.2f", discountvalue).toString()

                    val objViewsavingView = ViewsavingView(
                        id,
                        membershipNumber,
                        eventTime,
                        total_bill_str,
                        discount_str,
                        restaurant.primaryImage.href!!,
                        restaurant.name,
                        cusion_type,
                        restaurantId
                    )
                    sortList.add(objViewsavingView)
                    // Sorts newest first by comparing the eventTime strings as text; this gives
                    // date order only if the strings sort chronologically as text.
                    viewsavinglist = sortList.sortedByDescending { it.eventTime }
                    adapter.notifyDataSetChanged()
                }
            }

        } else {
            // For the failure case, the match uses the requested restaurantId because no
            // restaurant object is available.
            if(restaurantId==viewsavingResautantlist[intIndex].restaurantReference) {
                if(viewsavingResautantlist[intIndex].totalBasketBeforeDiscount!=null && !viewsavingResautantlist[intIndex].totalBasketBeforeDiscount.isEmpty()) {
                    var discountvalue: Float = 0.0f
                    discountvalue =
                        if (viewsavingResautantlist[intIndex].discountValue.isNullOrEmpty()) 0.0f else viewsavingResautantlist[intIndex].discountValue.toFloat()
                    var totalBill: Float =
                        viewsavingResautantlist[intIndex].totalBasketBeforeDiscount.toFloat()
                    var id: String = viewsavingResautantlist[intIndex].id
                    var membershipNumber: String =
                        viewsavingResautantlist[intIndex].membershipNumber
                    var eventTime: String = viewsavingResautantlist[intIndex].eventTime
                    var total_bill_str: String = String.format("%.2f", totalBill).toString()
                    var discount_str: String = String.format("%.2f", discountvalue).toString()
                    var restaurantName: String = "Restaurant name not found"
                    val objViewsavingView = ViewsavingView(
                        id,
                        membershipNumber,
                        eventTime,
                        total_bill_str,
                        discount_str,
                        "",
                        restaurantName,
                        "",
                        restaurantId
                    )
                    sortList.add(objViewsavingView)
                    viewsavinglist = sortList.sortedByDescending { it.eventTime }
                    adapter.notifyDataSetChanged()
                }
            }

        }
        // Called after every reply, so loading indicators are hidden even when a reply adds no
        // row.
        view.hideLoading()
        view.hideP2RLoading()

    }

    /**
     * Handles failure of the main savings request; unlike the other handlers, every non-5xx HTTP
     * code here shows the general error.
     */
    private fun onGetCustomerFailure(throwable: Throwable) {
        when (throwable) {


            is UnknownHostException -> {
                view.showNoConnectionError()
            }

            is SocketTimeoutException -> {
                view.showTimeoutError()
            }

            is HttpException -> when (throwable.code()) {

                in 500..599 -> {
                    view.showServerError()
                }


                else -> {
                    view.showGeneralNetworkError()
                }
            }
        }

        throwable.printStackTrace()
        view.hideLoading()
        view.hideP2RLoading()
    }
}
