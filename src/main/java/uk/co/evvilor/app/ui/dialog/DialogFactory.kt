/*
 * Builds and shows modal dialogs from inflated layouts, one static method per kind of popup, all
 * reached through the companion object without an instance. Each method returns at once when the
 * context is null. Otherwise it inflates its layout, wraps it in an AlertDialog with a style,
 * fills the views, and wires each button to dismiss the dialog and then run the caller's lambda.
 * The methods share no state, so every call builds a separate dialog. The last two methods only
 * choose strings and pass the caller's callbacks on to showMessage.
 */
package uk.co.evvilor.app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.mittsu.markedview.MarkedView

import uk.co.evvilor.app.R
import uk.co.evvilor.app.util.AppRestriction

/**
 * Holds no state; every method lives on the companion object, so callers write
 * DialogFactory.showMessage(...) and never construct the class.
 */
class DialogFactory {

    companion object {


        /**
         * onSecondButtonClick is shared by the underlined second button and the close icon. It is not
         * cancelable, so back and outside taps do nothing and only these three controls close it.
         */
        fun showPushNotification(
            title: String,
            message: String,
            firstButtonText: String = "",
            onFirstButtonClick: () -> Unit = {},
            secondButtonText: String = "",
            onSecondButtonClick: () -> Unit = {},
            context: Context?,
            isCancel:Boolean = true
        ) {

            // A null context is treated as nothing to show, so no dialog appears and no callback
            // ever runs.
            if (context == null) {
                return
            }
            val dialogView = View.inflate(context, R.layout.push_notification_popup, null)
            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitle)
                .setView(dialogView)
                .create()


            dialogView.findViewById<TextView>(R.id.push_notification_title).setText(title)
            dialogView.findViewById<TextView>(R.id.push_notification_message).setText(message)
            // INVISIBLE rather than GONE hides the close icon but keeps its layout space, so the
            // rest of the popup does not shift when isCancel is false.
            dialogView.findViewById<ImageView>(R.id.buttonClosePopup).visibility =
                if (isCancel) View.VISIBLE else View.INVISIBLE

            // An empty firstButtonText blanks the first button's label, because it is assigned
            // here without the emptiness check used for the second button.
            dialogView.findViewById<TextView>(R.id.button_Ok).text = firstButtonText
            dialogView.findViewById<TextView>(R.id.button_Ok).setOnClickListener {
                dialog.dismiss()
                onFirstButtonClick()
            }

            // Add Underline to dynamic Text
            if(secondButtonText.isNotEmpty()){
                dialogView.findViewById<TextView>(R.id.button_NotNow).text = secondButtonText
            }
            // The underline is applied even when secondButtonText is empty; in that case the button
            // keeps the text from the layout.
            dialogView.findViewById<TextView>(R.id.button_NotNow).paintFlags =
                dialogView.findViewById<TextView>(R.id.button_NotNow).paintFlags  or Paint.UNDERLINE_TEXT_FLAG
            dialogView.findViewById<TextView>(R.id.button_NotNow).setOnClickListener {
                dialog.dismiss()
                onSecondButtonClick()
            }

            // The close icon dismisses the dialog in every case, but it skips onSecondButtonClick
            // when the title contains "Update v"; for a title such as "Update v2.1" tapping the
            // icon only dismisses the popup.
            dialogView.findViewById<ImageView>(R.id.buttonClosePopup).setOnClickListener {
                dialog.dismiss()
                if(!title.contains("Update v")){
                    onSecondButtonClick()
                }

            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }
        /**
         * Shows a non-cancelable popup whose single button dismisses it and then runs onOk; back
         * and outside taps do nothing, so that button is the only way out.
         */
        fun showAllowNotification(
            context: Context?,
            onOk: () -> Unit = {}

        ) {

            if (context == null) {
                return
            }
            val dialogView =
                LayoutInflater.from(context).inflate(R.layout.allow_notification_popup, null)
            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitleRecordSaving)
                .setView(dialogView)
                .create()



            dialogView.findViewById<TextView>(R.id.button_Ok).setOnClickListener {
                dialog.dismiss()
                onOk()
            }


            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }

        /**
         * The record_now button and the close_modal icon both dismiss the dialog and differ only
         * in which callback they run; back and outside taps are disabled.
         */
        fun showRecordSaving(
            context: Context?,
            callOnRecordNow: () -> Unit = {},
            callOnCancel: () -> Unit = {}
        ) {

            if (context == null) {
                return
            }
            val dialogView =
                LayoutInflater.from(context).inflate(R.layout.record_saving_popup, null)
            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitleRecordSaving)
                .setView(dialogView)
                .create()



            dialogView.findViewById<TextView>(R.id.record_now).setOnClickListener {
                dialog.dismiss()
                callOnRecordNow()
            }

            dialogView.findViewById<ImageView>(R.id.close_modal).setOnClickListener {
                dialog.dismiss()
                callOnCancel()
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }

        /**
         * The cancelable flag is left at the AlertDialog default, so back or an outside tap can
         * close this dialog without running callOnOk or callOnCancel.
         */
        fun showDeleteConfirmation(
            context: Context?,
            title: String?,
            message: String?,
            callOnOk: () -> Unit = {},
            callOnCancel: () -> Unit = {},
            okButtonLabel: String? = null,
            cancelButtonLabel: String? = null

        ) {

            if (context == null) {
                return
            }
            val dialogView = LayoutInflater.from(context).inflate(R.layout.confirm_delete_popup, null)
            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitle)
                .setView(dialogView)
                .create()



            // The title and message views collapse to GONE when their text is null or empty, so a
            // dialog with only a message shows no blank title row.
            dialogView.findViewById<TextView>(R.id.title).visibility =
                if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogView.findViewById<TextView>(R.id.title).text = title




            dialogView.findViewById<TextView>(R.id.message).visibility =
                if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogView.findViewById<TextView>(R.id.message).text = message
            // In this layout button_2 is the confirming button and button_1 the cancelling one,
            // the reverse of showMessage.
            dialogView.findViewById<TextView>(R.id.button_2).text =
                okButtonLabel ?: context.getString(R.string.ok)
            dialogView.findViewById<TextView>(R.id.button_1).text =
                cancelButtonLabel ?: context.getString(R.string.cancel)

            // The cancel button is visible only when the caller passes a non-empty
            // cancelButtonLabel; with the default null it is hidden, so the R.string.cancel
            // fallback set above never appears.
            dialogView.findViewById<TextView>(R.id.button_1).visibility =
                if (cancelButtonLabel.isNullOrEmpty()) View.GONE else View.VISIBLE


            dialogView.findViewById<TextView>(R.id.button_1).setOnClickListener {
                dialog.dismiss()
                callOnCancel()
            }

            dialogView.findViewById<TextView>(R.id.button_2).setOnClickListener {
                dialog.dismiss()
                callOnOk()
            }

            dialog.show()
        }

        /**
         * Inflates against linearLayout with attachToRoot false, so the root's layout parameters
         * are read for that parent type while the view itself goes into the dialog.
         */
        fun showDefaultMembershipConfirmation(
            context: Context?,
            linearLayout: LinearLayout,
            title: String?,
            yesClick: () -> Unit = {}
        ) {

            if (context == null) {
                return
            }
            val dialogView =
                LayoutInflater.from(context).inflate(R.layout.confirm_default_membership_popup, linearLayout, false)
            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitle)
                .setView(dialogView)
                .create()

            dialogView.findViewById<TextView>(R.id.title).visibility =
                if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogView.findViewById<TextView>(R.id.title).text = title



            // button_1 confirms and runs yesClick; button_2 only dismisses, and back or an outside
            // tap also closes the dialog without calling anything.
            dialogView.findViewById<TextView>(R.id.button_1).setOnClickListener {
                dialog.dismiss()
                yesClick()
            }

            dialogView.findViewById<TextView>(R.id.button_2).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        /**
         * Renders termstext as Markdown in a MarkedView; the close icon and the back key close it,
         * but outside taps do not.
         */
        fun showTerms(
            context: Context?,
            termstext: String
        ) {

            if (context == null) {
                return
            }
            val dialogView =
                LayoutInflater.from(context).inflate(R.layout.terms_popup, null)
            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitleRecordSaving)
                .setView(dialogView)
                .create()



            // The text is passed to the MarkedView as Markdown, so its formatting comes from the
            // Markdown syntax in termstext, not from the TextView styles used in the other
            // dialogs.
            dialogView.findViewById<MarkedView>(R.id.terms_details).setMDText(termstext)
            dialogView.findViewById<ImageView>(R.id.close_icon).setOnClickListener {
                dialog.dismiss()
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(true)
            dialog.show()
        }

        fun showConfirmSaving(
            context: Context?,
            savingAmount: String,
            callOnRecordNow: () -> Unit = {}

        ) {

            if (context == null) {
                return
            }
            val dialogView =
                LayoutInflater.from(context).inflate(R.layout.confirm_saving_popup, null)
            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitleRecordSaving)
                .setView(dialogView)
                .create()



            // Parses the incoming string as a float and rounds it to two decimals with the default
            // locale, so "12.5" becomes "12.50"; a string that is not a number throws
            // NumberFormatException before any dialog is shown.
            val savingAmount = String.format("%.2f", savingAmount.toFloat())
            // The amount is embedded in simple HTML so Html.fromHtml can render it in bold with a
            // line break before the second sentence.
            val detailText = "You have saved <b>£ $savingAmount</b><br>Keep on saving!"
            dialogView.findViewById<TextView>(R.id.confirm_saving_detail_text)
                .setText(Html.fromHtml(detailText))

            // The close icon is the only control that closes this dialog, and it also runs
            // callOnRecordNow, so that callback fires whenever the popup goes away.
            dialogView.findViewById<ImageView>(R.id.close_popup).setOnClickListener {
                dialog.dismiss()
                callOnRecordNow()
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }

        /**
         * Shows the given number with Call and Cancel buttons; unlike the other popups it is fully
         * cancelable, and a back press or outside tap closes it without running either callback.
         */
        fun showCallConfirmationPopup(
            context: Context?,
            phoneNumber: String,
            call: () -> Unit = {},
            Cancel: () -> Unit = {}
        ) {

            if (context == null) {
                return
            }
            val dialogView =
                View.inflate(context, R.layout.custom_popup_call_confirmation, null)

            val dialog = AlertDialog.Builder(
                context,
                R.style.DialogNoTitleRoundedCornerForCallRestaurant
            ).setView(dialogView).create()


            dialogView.findViewById<TextView>(R.id.textviewNumber).text = phoneNumber

            dialogView.findViewById<TextView>(R.id.buttonCancel).setOnClickListener {
                dialog.dismiss()
                Cancel()
            }

            dialogView.findViewById<TextView>(R.id.buttonCall).setOnClickListener {
                dialog.dismiss()
                call()
            }


            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
        }

        /**
         * Shows free text with a close icon; the back key also closes it, but outside taps do not.
         */
        fun showRestaurantDetail(
            context: Context?,
            text: String
        ) {

            if (context == null) {
                return
            }
            val dialogView =
                View.inflate(context, R.layout.custom_popup_restaurant_detail, null)

            val dialog = AlertDialog.Builder(
                context,
                R.style.DialogNoTitleRoundedCornerForCallRestaurant
            ).setView(dialogView).create()


            dialogView.findViewById<TextView>(R.id.message).text = text

            dialogView.findViewById<ImageView>(R.id.title_close_button).setOnClickListener {
                dialog.dismiss()
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(true)
            dialog.show()
        }

        /**
         * Generic one- or two-button message. button_1 always shows, with okButtonLabel or the
         * R.string.ok fallback, while button_2 appears only for a non-empty cancelButtonLabel.
         */
        fun showMessage(
            context: Context?,
            title: String?,
            message: String?,
            callOnOk: () -> Unit = {},
            callOnCancel: () -> Unit = {},
            okButtonLabel: String? = null,
            cancelButtonLabel: String? = null,
            onDismiss: () -> Unit = {}
        ) {

            if (context == null) {
                return
            }
            val dialogView = LayoutInflater.from(context).inflate(R.layout.custom_popup, null)

            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitle)
                .setView(dialogView)
                .create()

            // The dismiss listener runs on every dismissal, after either button as well as after
            // back or an outside tap, so onDismiss is where work belongs that must happen however
            // the dialog closes.
            dialog.setOnDismissListener { onDismiss() }

            dialogView.findViewById<TextView>(R.id.title).visibility =
                if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogView.findViewById<TextView>(R.id.title).text = title


            dialogView.findViewById<TextView>(R.id.message).visibility =
                if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogView.findViewById<TextView>(R.id.message).text = message

            dialogView.findViewById<TextView>(R.id.button_1).text =
                okButtonLabel ?: context.getString(R.string.ok)

            dialogView.findViewById<TextView>(R.id.button_2).visibility =
                if (cancelButtonLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogView.findViewById<TextView>(R.id.button_2).text =
                cancelButtonLabel ?: context.getString(R.string.cancel)

            dialogView.findViewById<TextView>(R.id.button_1).setOnClickListener {
                dialog.dismiss()
                callOnOk()
            }

            dialogView.findViewById<TextView>(R.id.button_2).setOnClickListener {
                dialog.dismiss()
                callOnCancel()
            }

            dialog.show()

        }

        /**
         * Same layout and button rules as showMessage, except that one exact message string gets a
         * tappable, blue section that hands packageName to AppRestriction.checkApplication.
         */
        fun showMessageRestriction(
            context: Context?,
            title: String?,
            message: String?,
            callOnOk: () -> Unit = {},
            callOnCancel: () -> Unit = {},
            okButtonLabel: String? = null,
            cancelButtonLabel: String? = null,
            onDismiss: () -> Unit = {},
            packageName:String
        ) {

            if (context == null) {
                return
            }
            val dialogView = LayoutInflater.from(context).inflate(R.layout.custom_popup, null)

            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitle)
                .setView(dialogView)
                .create()

            dialog.setOnDismissListener { onDismiss() }

            dialogView.findViewById<TextView>(R.id.title).visibility =
                if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogView.findViewById<TextView>(R.id.title).text = title


            dialogView.findViewById<TextView>(R.id.message).visibility =
                if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The span is added only when the message equals the
            // R.string.invalid_membership_message_lloyd resource text; any other message, even a
            // near match, is shown as plain text.
            if(message == context.getString(R.string.invalid_membership_message_lloyd)){
                // making link for open new screen
                var ss = SpannableString(message);
                val clickableSpan =  object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        val packageManager = context.packageManager
                        AppRestriction.checkApplication(context, packageName,packageManager)
                    }
                    // Calling super first keeps the link colour from the text paint; the underline
                    // is then switched off, and colour comes from the ForegroundColorSpan added
                    // below.
                    override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false // set to false to remove the underline
                    }
                }

                // The clickable range is fixed by character offsets 104 to 129 of the message
                // rather than found by searching the text, so changing the wording of the string
                // resource moves which characters are clickable.
                ss.setSpan(clickableSpan, 104, 129, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

                val foregroundColorSpan = ForegroundColorSpan(context.getColor(R.color.blue)) // specify the color
                ss.setSpan(foregroundColorSpan, 104, 129, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                dialogView.findViewById<TextView>(R.id.message).text = ss
                // LinkMovementMethod is what sends taps inside the ClickableSpan to onClick;
                // without it the coloured text would show but not react.
                dialogView.findViewById<TextView>(R.id.message).movementMethod = LinkMovementMethod.getInstance()
                dialogView.findViewById<TextView>(R.id.message).highlightColor = Color.TRANSPARENT // prevent TextView change background color when tap it

                // end link of open screen

                }else{
                dialogView.findViewById<TextView>(R.id.message).text = message
            }


            dialogView.findViewById<TextView>(R.id.button_1).text =
                okButtonLabel ?: context.getString(R.string.ok)

            dialogView.findViewById<TextView>(R.id.button_2).visibility =
                if (cancelButtonLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogView.findViewById<TextView>(R.id.button_2).text =
                cancelButtonLabel ?: context.getString(R.string.cancel)

            dialogView.findViewById<TextView>(R.id.button_1).setOnClickListener {
                dialog.dismiss()
                callOnOk()
            }

            dialogView.findViewById<TextView>(R.id.button_2).setOnClickListener {
                dialog.dismiss()
                callOnCancel()
            }

            dialog.show()

        }

        /**
         * Redesigned popup placed near the top of the screen rather than centred, with an extra
         * close icon that only dismisses and runs neither button callback.
         */
        fun showPopup(
            context: Context?,
            title: String?,
            message: String?,
            callOnOk: () -> Unit = {},
            callOnCancel: () -> Unit = {},
            okButtonLabel: String? = null,
            cancelButtonLabel: String? = null,
            onDismiss: () -> Unit = {}
        ) {

            if (context == null) {
                return
            }
            val dialogParentView: View = LayoutInflater.from(context)
                .inflate(R.layout.custome_popup_redesign, null)

            val dialog = AlertDialog.Builder(context, R.style.DialogNoTitlePopup)
                .setView(dialogParentView)
                .create()

            //Set Position
            val wmlp = dialog.window?.attributes


            // TOP gravity makes the y value an offset down from the top edge; the attributes are
            // written back to the window just before show().
            wmlp?.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
            wmlp?.x = 100
            wmlp?.y = 210

            dialogParentView.findViewById<TextView>(R.id.popup_header).visibility =
                if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogParentView.findViewById<TextView>(R.id.popup_header).text = title


            dialogParentView.findViewById<TextView>(R.id.popup_message).visibility =
                if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogParentView.findViewById<TextView>(R.id.popup_message).text = message


            dialogParentView.findViewById<TextView>(R.id.button_1).text =
                okButtonLabel ?: context.getString(R.string.ok)
            dialogParentView.findViewById<TextView>(R.id.button_1).setOnClickListener {
                dialog.dismiss()
                callOnOk()
            }

            // As in showMessage, the second button is shown only for a non-empty
            // cancelButtonLabel, while the first always appears with a label.
            dialogParentView.findViewById<TextView>(R.id.button_2).visibility =
                if (cancelButtonLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialogParentView.findViewById<TextView>(R.id.button_2).text =
                cancelButtonLabel ?: context.getString(R.string.cancel)
            dialogParentView.findViewById<TextView>(R.id.button_2).setOnClickListener {
                dialog.dismiss()
                callOnCancel()
            }

            // The close icon dismisses without calling callOnOk, callOnCancel or onDismiss;
            // onDismiss is accepted but no dismiss listener is set in this method.
            dialogParentView.findViewById<ImageView>(R.id.close_popup_model).setOnClickListener {
                dialog.dismiss()
            }

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setAttributes(wmlp)


            dialog.show()

        }

        /**
         * Delegates to showMessage with the add_card_message text as the title and no message.
         * addCardClick is bound to the first button, labelled add_new_membership_or_pin, and
         * yesClick to the second, labelled buy_card.
         */
        fun showAddMembershipPopup(
            context: Context?,
            yesClick: () -> Unit,
            addCardClick: () -> Unit
        ) {

            if (context == null) {
                return
            }

            showMessage(
                context,
                context.getString(R.string.add_card_message),
                null,
                addCardClick,
                yesClick,
                context.getString(R.string.add_new_membership_or_pin),
                context.getString(R.string.buy_card)
            )
        }

        /**
         * Delegates to showMessage with no_valid_card_message as the title. callOnBuyCard goes on
         * the first button and callOnActivateCard on the second, which always shows because its
         * label is a resource string.
         */
        fun showInvalidCardPopup(
            context: Context?,
            callOnBuyCard: () -> Unit,
            callOnActivateCard: () -> Unit
        ) {

            if (context == null) {
                return
            }

            showMessage(
                context,
                context.getString(R.string.no_valid_card_message),
                null,
                callOnBuyCard,
                callOnActivateCard,
                context.getString(R.string.buy_card),
                context.getString(R.string.activate_card)
            )
        }

    }

}
