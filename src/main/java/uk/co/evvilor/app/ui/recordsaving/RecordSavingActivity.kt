/*
 * Shows a form where the user enters a bill amount and a total saving, checks both as they are
 * typed, and enables the confirm button only when both pass. startAsModal packs its arguments into
 * Intent extras, and onCreate reads them back; usageId and from go into companion fields that
 * every instance shares. setUpView then attaches the input filters, the text watchers and the
 * confirm handler. Each edit passes InputFilterMinMax first, then a TextWatcher that calls
 * checkValidationTotalBill or checkValidationTotalSaving. These set the two validity flags through
 * setUpBillAmountUI and setUpTotalSavingUI, and confirmButtonStatus combines the flags. Confirm
 * hands the raw strings to the presenter, which calls back into the View methods below.
 */
package uk.co.evvilor.app.ui.recordsaving

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.record_saving_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.KeyboardListeningEditText
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory

internal class RecordSavingActivity : BaseActivity(), RecordSavingContract.View {

    companion object {
        /**
         * Companion fields are shared by all instances, so each onCreate overwrites them with the
         * values from the latest launch.
         */
        var usageId = ""
        var from = ""

        /**
         * With a null context, nothing is started and null is returned. The extra keys written
         * here must match the keys read in onCreate, and null strings come back there as "".
         */
        fun startAsModal(parent: String,
                         context: Context?,
                         usageId: String? = "",
                         from: String? = "",
                         restName: String?,
                         totalBill: String = "",
                         totalSaving: String = "",
                         isAmend:Boolean = false) = context?.let {
                activity ->
                val i = Intent(activity, RecordSavingActivity::class.java)
                i.putExtra("usageId", usageId)
                i.putExtra("addsavingfrom", from)
                i.putExtra("restaurantname", restName)
                i.putExtra("totalbill", totalBill)
                i.putExtra("totalsaving", totalSaving)
                i.putExtra("is_amend", isAmend)
                i.putExtra(AnalyticsKeys.activityName, parent)
                activity.startActivity(i)
            }
    }

    private var totalSavingValue = ""
    private var resName = ""
    private var totalBill = ""
    private var totSaving = ""
    private var isAmend = false

    /**
     * Runs at construction, before onCreate, so the screen name and title are set before any view
     * exists.
     */
    init {
        screenName = AnalyticsKeys.recordSavingScreen
        setScreenTitle("RECORD")
    }

    /**
     * Injected lazily with this view passed under the "RECORD_SAVING" key.
     */
    override val presenter: RecordSavingContract.Presenter by inject { mapOf("RECORD_SAVING" to this) }
    /**
     * Both flags start false, so confirm stays disabled until both fields have been checked and
     * found valid.
     */
    private var isBillAmountValid = false
    private var isTotalSavingValid = false

    /**
     * The text watchers compare each new value against this cap and restore the previous text when
     * it is exceeded.
     */
    var maxAmountValue = 100000

    /**
     * Rejects any edit whose resulting text is not a number inside the bounds or has more than
     * five digits before the point or two after it. The bounds may be given in either order.
     */
    class InputFilterMinMax(minValue: Float, maxValue: Float) : InputFilter{

        private var minFloatValue = 0f
        private var maxFloatValue = 0f

        init {
            minFloatValue = minValue
            maxFloatValue = maxValue
        }

        private fun isInRange(minimumValue: Float, maximumValue: Float,
                              inputValue: Float): Boolean {
            // For example, bounds (0, 99999.99) and input 5 give true; if the bounds were swapped,
            // the reversed range is checked instead.
            return if (maximumValue > minimumValue)
                inputValue in minimumValue..maximumValue
            else
                inputValue in maximumValue..minimumValue
        }

        /**
         * Builds the text as it would read after the edit: the part before destinationStart, then
         * the inserted source, then the part after destinationEnd. Returning null keeps the edit.
         * Returning "" drops the inserted text, so a rejected insertion disappears while a
         * deletion still goes through. For example, "12.3" plus "4" gives "12.34", which is
         * accepted; adding "5" gives "12.345", which fails the format check and is dropped.
         */
        override fun filter(sourceInput: CharSequence, startInput: Int, endInput: Int,
                            destinationValue: Spanned, destinationStart: Int, destinationEnd: Int): CharSequence? {
            try {
                val inputNumber = destinationValue.subSequence(0, destinationStart).toString() +
                        sourceInput + destinationValue.subSequence(destinationEnd, destinationValue.length)
                // A lone "." or a fully cleared field does not parse, so control jumps to the
                // catch and ends at the "" return.
                val inputValue = inputNumber.toFloat()
                if (isInRange(minFloatValue, maxFloatValue, inputValue) && isInFormat(inputNumber)) {
                    return null
                }
            } catch (exception: NumberFormatException) {
                exception.printStackTrace()
                Log.e("NumberFormatException", Unit.toString())
            }
            return ""
        }
        /**
         * The dot index doubles as the length of the integer part. For example, "12345.67" passes,
         * "123456" fails with six digits, and leading zeros count toward the five.
         */
        private fun isInFormat(inputNumber: String): Boolean {
            var result = true
            val length = inputNumber.indexOf(".")
            if (length >= 0) {
                val decimalValue = inputNumber.substring((length + 1), inputNumber.length)
                if (decimalValue.length > 2) {
                    result = false
                }
            }
            // The "0" is always replaced by the when below.
            var digitValue = "0"
            when {
                length >= 0 -> digitValue = inputNumber.substring(0, length)
                else -> digitValue = inputNumber
            }
            if (digitValue.length > 5) {
                result = false
            }
            return result
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.record_saving_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigning here replaces any other system UI flags already set on the decor view.
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The layout must be set before setUpView, because setUpView reads and writes its views.
        setContentView(getLayoutResId())
        if(intent != null){
            // A missing extra comes back as null, and that is replaced with an empty string.
            usageId = intent.getStringExtra("usageId") ?: ""
            from = intent.getStringExtra("addsavingfrom") ?: ""
            resName = intent.getStringExtra("restaurantname") ?: ""
            totalBill = intent.getStringExtra("totalbill") ?: ""
            totSaving = intent.getStringExtra("totalsaving") ?: ""
            isAmend = intent.getBooleanExtra("is_amend",false)
        }
        setUpView()
    }

    override fun setupViews() {
        presenter.start()
    }

    override fun releaseViews() {

    }

    private fun checkValidationTotalBill(fromWhere: String) {
        // The bill is valid only if it is non-empty and non-zero. A valid bill also rechecks a
        // non-empty saving against it: for example, bill 50 with saving 60 marks the saving
        // invalid with the exceeds-bill message. An invalid bill leaves the saving's state
        // untouched.
        if (bill_amount.text.isNotEmpty() && bill_amount.text.toString().toFloat() != 0.0f) {
            if (total_saving.text.isNotEmpty()) {
                if (!(total_saving.text.toString().toFloat() > bill_amount.text.toString().toFloat()) &&
                        total_saving.text.toString().toFloat() != 0.0f) {
                    setUpTotalSavingUI(true, 0)
                } else {
                    setUpTotalSavingUI(false, 1)
                }
            }
            setUpBillAmountUI(true)
            bill_amount_symbol.visibility = View.VISIBLE
        } else {
            setUpBillAmountUI(false)
            bill_amount_symbol.visibility = View.GONE
        }

        // The field's current text is passed on so the presenter can decide about the floating
        // label.
        presenter.setBillAmountLabel(fromWhere)
    }

    private fun checkValidationTotalSaving(fromWhere: String) {
        // An empty or zero saving uses token 2, the enter-a-saving message. A saving above the
        // bill, or any saving when the bill is zero, uses token 1. An empty bill does not block
        // the saving: for example, saving 20 with no bill is valid.
        if (
        (total_saving.text.isEmpty()) ||
        (total_saving.text.toString().toFloat() == 0.0f)
        ) {
            setUpTotalSavingUI(false, 2)
            total_saving_symbol.visibility = View.GONE
        } else if (bill_amount.text.isNotEmpty() &&
                (total_saving.text.toString().toFloat() > bill_amount.text.toString().toFloat() || bill_amount.text.toString().toFloat() == 0.0f)
        ) {

            setUpTotalSavingUI(false, 1)
            total_saving_symbol.visibility = View.VISIBLE
        } else {
            setUpTotalSavingUI(true, 0)
            total_saving_symbol.visibility = View.VISIBLE
        }

        presenter.setTotalSavingLabel(fromWhere)
    }

    private fun confirmButtonStatus(isBillAmountValid: Boolean, isTotalSavingValid: Boolean) {
        if (isBillAmountValid && isTotalSavingValid) enableConfirmButton() else disableConfirmButton()
    }

    /**
     * Puts the yes or no icon at the end of the field and clears the other three drawable
     * positions.
     */
    private fun setRuleValidationResult(view: EditText?, isValid: Boolean) {
        view?.let {
            val icon = if (isValid) {
                R.drawable.login_yes_ic
            } else {
                R.drawable.login_no_ic
            }
            view.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null, getDrawable(icon), null)
        }
    }

    private fun setUpBillAmountUI(isBillAmountValid: Boolean) {
        // The flag is stored before confirmButtonStatus runs, so the button reflects the new
        // combination.
        this.isBillAmountValid = isBillAmountValid
        confirmButtonStatus(isBillAmountValid, isTotalSavingValid)
        setRuleValidationResult(bill_amount, isBillAmountValid)

        if (isBillAmountValid) hideBillAmountError() else showBillAmountError()
    }

    private fun setUpConfirmButton(context: Context, isEnabled: Boolean,
                                   @ColorRes background: Int,
                                   @ColorRes textColor: Int) {
        confirm_btn.isEnabled = isEnabled
        // The background is chosen from isEnabled; the text colour comes from the textColor
        // parameter.
        if (isEnabled) confirm_btn.setBackgroundResource(R.color.button_main_color) else confirm_btn.setBackgroundResource(R.color.gray_classic_opacity)
        confirm_btn.setTextColor(ContextCompat.getColor(context, textColor))
    }

    private fun setUpTotalSavingUI(isTotalSavingValid: Boolean, token: Int) {
        this.isTotalSavingValid = isTotalSavingValid
        confirmButtonStatus(isBillAmountValid, isTotalSavingValid)
        // Token 1 selects the exceeds-bill message; any other token selects the enter-a-saving
        // message.
        if (token == 1) total_saving_error.text = getString(R.string.total_saving_validation) else total_saving_error.text = getString(R.string.please_enter_total_saving)
        setRuleValidationResult(total_saving, isTotalSavingValid)

        if (isTotalSavingValid) hideTotalSavingError() else showTotalSavingError()
    }

    private fun setUpView() {
        // Prefilled values are written before the filters and watchers are attached, so they
        // bypass both. updateRecordSavingUi therefore calls the validators directly.
        if(from == "ViewSavingFragment") {
            restaurant_name.text = resName
            updateRecordSavingUi()
        } else {
            presenter.setupRestaurantDetail()
        }

        bill_amount.filters = arrayOf<InputFilter>(InputFilterMinMax(0.0f, 99999.99f))
        total_saving.filters = arrayOf<InputFilter>(InputFilterMinMax(0.0f, 99999.99f))

        // beforeTextChanged keeps the old text. If the new value exceeds maxAmountValue, the old
        // text is restored, which fires this watcher again with that text. Blank text skips the
        // numeric check and goes straight to validation, which marks the bill invalid.
        bill_amount.addTextChangedListener(object : TextWatcher {
            private var mText = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                mText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val bill = s.toString()
                if(!bill.toString().isBlank() && bill.toString().toFloat() > maxAmountValue) {
                    bill_amount.setText(mText)
                } else {
                    checkValidationTotalBill(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Works the same way as the bill watcher, but for the saving field and its own validator.
        total_saving.addTextChangedListener(object : TextWatcher {
            private var mText = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                mText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val totSaving = s.toString()
                if(!totSaving.toString().isBlank() && totSaving.toString().toFloat() > maxAmountValue) {
                    total_saving.setText(mText)
                } else {
                    checkValidationTotalSaving(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        confirm_btn.setOnClickListener {
            try {
                // If nothing has focus, currentFocus!! throws; the catch prints the exception and
                // the confirm still goes ahead.
                val inputManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // Kept so that showConfirmSavingPopup can show the saving that was submitted.
            totalSavingValue = total_saving.text.toString()
            presenter.confirmPressed(
                    bill_amount.text.toString(),
                    total_saving.text.toString()
            )
        }
        val partnerLogo = presenter.getPartnerLogo()
        // A partner logo switches the header to the partner layout; otherwise the normal layout is
        // shown and the image is cleared.
        if (partnerLogo != null) {
            logo_partner.setImageBitmap(partnerLogo)
            linear_layout_partner_logo.visibility = View.VISIBLE
            linear_layout_normal.visibility = View.GONE
        } else {
            logo_partner.setImageBitmap(null)
            linear_layout_partner_logo.visibility = View.GONE
            linear_layout_normal.visibility = View.VISIBLE
        }

        back_arrow.setOnClickListener { navigateTo("DISCOVER_DETAILS_VIEW") }
    }

    private fun updateRecordSavingUi() {
        // The "Update Saving" label is set only when amending and when both prefilled values are
        // present.
        if(isAmend) {
            title_text.text = "You visited"
            message_text.text = "Edit your bill and saving below:"

            if(totalBill.isNotEmpty() && totalBill != "0" && totalBill != "0.00") {
                if(totSaving.isNotEmpty() && totSaving != "0" && totSaving != "0.00") {
                    confirm_btn.text = "Update Saving"
                }
            }
        }
        // "", "0" and "0.00" count as no value. For example, a bill of "0.00" leaves the field
        // empty and invalid, so confirm stays disabled. The bill is checked before the saving; at
        // that point the saving field is still empty, so the saving is then checked against the
        // bill already set.
        if(totalBill.isNotEmpty() && totalBill != "0" && totalBill != "0.00") {
            bill_amount.text = Editable.Factory.getInstance().newEditable(totalBill)
            checkValidationTotalBill(totalBill)
        }
        if(totSaving.isNotEmpty() && totSaving != "0" && totSaving != "0.00") {
            total_saving.text = Editable.Factory.getInstance().newEditable(totSaving)
            checkValidationTotalSaving(totSaving)
        }
    }

    override fun clearValidators() {
        presenter.clearDrawables(bill_amount, total_saving)
    }

    override fun disableConfirmButton() {
        setUpConfirmButton(applicationContext, false,
                R.color.gray_classic_opacity,
                R.color.login_text_gray)
    }

    override fun enableConfirmButton() {
        setUpConfirmButton(applicationContext, true,
                R.color.button_main_color,
                R.color.white)
    }

    override fun hideBillAmountError() {
        bill_amount_error.visibility = View.INVISIBLE
    }

    override fun hideBillAmountLabel() {
        bill_amount_label.visibility = View.INVISIBLE
    }

    override fun hideLoading() {
        loading_bar_saving.visibility = View.GONE
        // Clears the background as well as hiding the bar.
        loading_bar_saving.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun hideTotalSavingError() {
        total_saving_error.visibility = View.INVISIBLE
    }

    override fun hideTotalSavingLabel() {
        total_saving_label.visibility = View.INVISIBLE
    }

    override fun navigateTo(view: String) {
        // Only these two names finish the activity; any other name does nothing.
        if(view == "DISCOVER_DETAILS_VIEW" || view == "DISCOVER_VIEW"){
            finish()
        }
    }

    override fun onBackPressed() {
        navigateTo("DISCOVER_DETAILS_VIEW")
    }

    override fun onFragmentAttached(tag: String) {

    }

    override fun onFragmentDetached(tag: String) {

    }

    override fun setNameLabel(name: String) {
        restaurant_name.text = name
    }

    override fun showBillAmountError() {
        bill_amount_error.visibility = View.VISIBLE
    }

    override fun showBillAmountLabel() {
        bill_amount_label.visibility = View.VISIBLE
    }

    override fun showConfirmSavingPopup() {
        // Both branches show the same popup and differ only in the name passed to navigateTo when
        // the popup's callback runs.
        if(from == "ViewSavingFragment") {
            DialogFactory.showConfirmSaving(this, totalSavingValue) { navigateTo("DISCOVER_VIEW")}

        }else {
            DialogFactory.showConfirmSaving(this, totalSavingValue) { navigateTo("DISCOVER_DETAILS_VIEW")}
        }

    }

    override fun showLoading() {
        loading_bar_saving.visibility = View.VISIBLE
    }

    override fun showTotalSavingError() {
        total_saving_error.visibility = View.VISIBLE
    }

    override fun showTotalSavingLabel() {
        total_saving_label.visibility = View.VISIBLE
    }
}
