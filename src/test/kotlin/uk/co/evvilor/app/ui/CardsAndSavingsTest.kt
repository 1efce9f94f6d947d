/*
 * Robolectric tests drive the card, add-card, record-saving and savings-list screens of the app
 * against one BackendStandIn, which the whole class shares. Each test signs a member in through
 * the app's own login service and Preferences, both taken from Koin, so the screens read what the
 * test stored. It then opens screens, follows the intents they start with next, and waits with
 * idle while the backend answers. Assertions check both the views and the backend's data, read
 * back through getViewSaving or the backend's member records. Because members and cards stay on
 * the backend between tests, each test uses its own email and card numbers.
 */
package uk.co.evvilor.app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.time.Duration
import java.util.Calendar
import java.util.Date
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.RecordSaving
import uk.co.evvilor.app.model.UseCard
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.model.login.LoginResponse
import uk.co.evvilor.app.model.viewsaving.ViewSaving
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.recordsaving.RecordSavingActivity
import uk.co.evvilor.app.ui.usecard.UseCardActivity
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.viewsaving.SwipeRevealLayout
import uk.co.evvilor.host.BackendStandIn
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member

// The membership card and the savings recorded with it (issue 8), on EvviLorApp from the manifest
// with the backend stand-in.
@RunWith(RobolectricTestRunner::class)
class CardsAndSavingsTest {
    companion object {
        /**
         * One BackendStandIn serves every test in the class and keeps what is added to it, which
         * is why every sign-in below uses a different email.
         */
        private val backend = BackendStandIn()

        /**
         * A class-level hook runs before Robolectric creates the application for the first test,
         * so the URL property is already set when the app starts.
         */
        @JvmStatic @BeforeClass
        fun startBackend() { System.setProperty("evvilor.backend.url", backend.start()) }

        /**
         * The property is cleared as well, so a later test class does not pick up the URL of a
         * stopped server.
         */
        @JvmStatic @AfterClass
        fun stopBackend() { backend.stop(); System.clearProperty("evvilor.backend.url") }
    }

    /**
     * These are getters, not stored values: each access asks for the application or Koin instance
     * current at that moment, so the test works with the same login service and Preferences that
     * the screens use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val login get() = StandAloneContext.koinContext.get<DcgWebServiceLogin>()
    private val preferences get() = StandAloneContext.koinContext.get<Preferences>()

    // The card screen's logo slides for as long as it shows: frames follow the clock, not all at once.
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    /**
     * A Date n days from now at the current time of day; days(-1) gives a card that expired
     * yesterday, and days(30) gives one still in date.
     */
    private fun days(n: Int): Date = Calendar.getInstance().apply { add(Calendar.DATE, n) }.time

    /** Adds a member to the stand-in and signs in as LoginPresenter does. */
    private fun signIn(email: String, vararg cards: Card) {
        // Every member gets the same password, which the login call on the next line must match.
        backend.addMember(Member(email, "Passw0rd!", "Ann", "Lee", cards.toList()))
        // blockingGet waits for the backend's answer; the token is stored before getCustomer,
        // which takes no arguments.
        preferences.setUsersToken(login.login(LoginRequest(email, "Passw0rd!")).blockingGet())
        preferences.storeCustomer(login.getCustomer().blockingGet())
        // A member with no cards has no default membership, so an empty string is passed on in
        // place of null.
        commonfunction.storeDefaultMembershipNumber(preferences, preferences.getDefaultMembershup() ?: "")
    }

    /** Runs the main looper while the stand-in answers on other threads: until [done] (10 s at most), else 1 s. */
    private fun idle(done: (() -> Boolean)? = null) {
        // The deadline is 10 s when a condition is given and 1 s otherwise; with no condition,
        // done?.invoke() is null, so the loop always runs to the 1 s mark.
        val end = System.currentTimeMillis() + if (done == null) 1_000 else 10_000
        do {
            // Advances the paused main looper by 200 ms of simulated time, running the posted work
            // and frames due in that span, then sleeps 20 ms of real time so answers from other
            // threads can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        } while (done?.invoke() != true && System.currentTimeMillis() < end)
    }

    /**
     * Only a dialog that is still showing counts, so after a dismiss this returns null rather than
     * the old latest dialog.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Waits with peek, which leaves the intent queued, then takes it with nextStartedActivity,
     * which removes it, so a later call sees the following start. The check fails if a different
     * screen was started.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        idle { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // setup runs the activity through create, start and resume with the captured intent, so it
        // gets the extras the real start carried.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** MainActivity as the menu and the "savings" deep link open it: on its savings page. */
    private fun savingsPage() = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("CURRENT_ITEM", 5)).setup().get()

    /**
     * The signed-in member's usages as the backend holds them, which lets the checks test what was
     * sent rather than what a screen shows.
     */
    private fun usages(): List<ViewSaving> = login.getViewSaving().blockingGet().usages

    @Test
    fun memberWithoutACardAddsOneFromTheInvalidCardPopup() {
        // The card exists on the backend but belongs to no member, and the member signs in with no
        // cards.
        backend.addMembership(Card("EV-4001", expiryDate = days(300)))
        signIn("add@example.com")
        val main = savingsPage()
        // Without a valid card, use_card shows the invalid-card popup instead of starting a
        // screen; its button_2 leads to AddCardActivity.
        main.tap(R.id.use_card)
        assertEquals(app.getString(R.string.no_valid_card_message), dialog()!!.text(R.id.title))
        dialog()!!.findViewById<View>(R.id.button_2).performClick()

        val add = next(main, AddCardActivity::class.java)
        add.findViewById<EditText>(R.id.membership_number).setText("EV-4001")
        assertTrue(add.findViewById<View>(R.id.activate_card_button).isEnabled)
        add.tap(R.id.activate_card_button)
        // Activating sends a request, so the test waits for the screen to finish itself on
        // success.
        idle { add.isFinishing }

        assertTrue(add.isFinishing)
        // The new card has to reach three places: the member on the backend, the customer stored
        // in Preferences and the default membership number.
        assertEquals(listOf("EV-4001"), backend.member("add@example.com")!!.memberships.map { it.number })
        assertEquals("EV-4001", preferences.getCustomer()!!.memberships.single().number)
        assertEquals("EV-4001", preferences.getDefaultMembershup())
    }

    @Test
    fun addCardRefusalsEachShowTheirError() {
        // EV-4101 already belongs to another member, EV-4102 expired two days ago and EV-4103 is
        // free and in date. Together with EV-9999, which is never added, they give one case per
        // refusal.
        backend.addMember(Member("owner@example.com", "x", "O", "W", listOf(Card("EV-4101", expiryDate = days(30)))))
        backend.addMembership(Card("EV-4102", expiryDate = days(-2)))
        backend.addMembership(Card("EV-4103", expiryDate = days(30)))
        signIn("refused@example.com")
        // A bare Activity serves as the host, because startAsModal only needs something to start
        // from and next reads the intent it queued.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AddCardActivity.startAsModal("Account", host)
        val add = next(host, AddCardActivity::class.java)
        val number = add.findViewById<EditText>(R.id.membership_number)

        // A number of the wrong form is refused on the keyboard's done action: the error shows and
        // the button stays disabled.
        number.setText("ab1")
        number.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.error).visibility)
        assertFalse(add.findViewById<View>(R.id.activate_card_button).isEnabled)

        // Submits the card, waits for the dialog, returns its title and dismisses it, so the next
        // call's wait only sees its own dialog.
        fun refusal(card: String): String {
            number.setText(card)
            add.tap(R.id.activate_card_button)
            idle { dialog() != null }
            return dialog()!!.text(R.id.title).also { dialog()!!.dismiss() }
        }
        assertEquals(app.getString(R.string.invalid_membership_title), refusal("EV-9999"))
        assertEquals(app.getString(R.string.invalid_membership_title), refusal("EV-4102"))
        assertEquals(app.getString(R.string.membership_number_already_associated_title), refusal("EV-4101"))

        // A token the backend does not know makes even the free, in-date card fail. The app then
        // shows the logged-out dialog and drops the stored token, and no card is added to the
        // member.
        preferences.setUsersToken(LoginResponse("a-stale-token"))
        assertEquals(app.getString(R.string.logged_out_dialog_title), refusal("EV-4103"))
        assertNull(preferences.getUsersToken())
        assertNull(backend.member("refused@example.com")!!.memberships.firstOrNull())
    }

    @Test
    fun useCardShowsTheDefaultMembershipWithAQrCodeOfItsNumber() {
        // The member's only card becomes the default membership that the card screen shows.
        signIn("card@example.com", Card("EV-3001", expiryDate = days(30)))
        val main = savingsPage()
        main.tap(R.id.use_card)
        val card = next(main, UseCardActivity::class.java)

        assertEquals("Ann Lee", card.text(R.id.name))
        assertEquals("EV-3001", card.text(R.id.membership_number))
        // The QR image is decoded back rather than compared pixel by pixel, so the check holds for
        // any rendering that encodes the number.
        val qr = (card.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        assertEquals("EV-3001", decode(qr))

        // Flipping the card animates, so the test waits for the bottom text to change before
        // checking it.
        card.tap(R.id.easyFlipView)
        idle { card.text(R.id.text_usecard_bottom) == card.getString(R.string.show_this_qr_code_at_restaurant) }
        assertEquals(card.getString(R.string.show_this_qr_code_at_restaurant), card.text(R.id.text_usecard_bottom))
    }

    /**
     * Copies the ARGB pixels row by row, with a stride equal to the width, into a luminance
     * source. HybridBinarizer turns that into black and white for QRCodeReader, which throws if no
     * code is found.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun expiredOrInactiveMembershipIsRefusedTheCard() {
        // Two ways to lack a valid card: one expired yesterday, and one in date but not active.
        // Each gets its own email because members stay on the backend.
        listOf(Card("EV-3101", expiryDate = days(-1)), Card("EV-3102", expiryDate = days(30), isActive = false))
            .forEach { card ->
                signIn("refused-${card.number}@example.com", card)
                val main = savingsPage()
                main.tap(R.id.use_card)
                // With no condition, idle runs for the full second, giving any screen start time
                // to happen; the null check below confirms that none did.
                idle()
                assertNull(shadowOf(main).nextStartedActivity)
                assertEquals(app.getString(R.string.no_valid_card_message), dialog()!!.text(R.id.title))
            }
    }

    @Test
    fun savingIsRecordedForTheUsageThatUsingTheCardAtARestaurantCreated() {
        signIn("record@example.com", Card("EV-3002", expiryDate = days(30)))
        val details = Robolectric.buildActivity(DiscoverDetailsActivity::class.java,
            Intent(app, DiscoverDetailsActivity::class.java).putExtra("restaurantId", "1001")
                .putExtra("activityName", "Search")).setup().get()
        // The button is enabled only once restaurant 1001 has loaded.
        idle { details.findViewById<View>(R.id.use_card_button).isEnabled }
        details.tap(R.id.use_card_button)
        val card = next(details, UseCardActivity::class.java)
        // Opening the card creates the usage, so exactly one exists now, and it names this
        // restaurant.
        val usage = usages().single()
        assertEquals("1001", usage.restaurantReference)

        // Going back from the card starts the details screen again, which shows the record prompt;
        // record_now on it leads to RecordSavingActivity.
        card.tap(R.id.back_arrow)
        val back = next(card, DiscoverDetailsActivity::class.java)
        idle { dialog() != null }
        dialog()!!.findViewById<View>(R.id.record_now).performClick()
        val record = next(back, RecordSavingActivity::class.java)
        assertEquals("Forno Rosso Soho", record.text(R.id.restaurant_name))
        record.findViewById<EditText>(R.id.bill_amount).setText("50")
        record.findViewById<EditText>(R.id.total_saving).setText("12.5")
        record.tap(R.id.confirm_btn)
        idle { dialog()?.findViewById<View>(R.id.confirm_saving_detail_text) != null }

        // The saving is shown with two decimals: 12.5 becomes "£ 12.50".
        assertEquals("You have saved £ 12.50\nKeep on saving!", dialog()!!.text(R.id.confirm_saving_detail_text))
        val saved = usages().single()
        // The saving updates the same usage rather than adding one. The after-discount total is
        // derived as 50 − 12.5 = 37.5, and each amount goes out as a decimal string such as
        // "50.0".
        assertEquals(listOf(usage.id, "50.0", "37.5", "12.5"),
            listOf(saved.id, saved.totalBasketBeforeDiscount, saved.totalBasketAfterDiscount, saved.discountValue))
        dialog()!!.findViewById<View>(R.id.close_popup).performClick()
        assertTrue(record.isFinishing)
    }

    @Test
    fun totalsAreValidated() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Nothing is sent here, since confirm is never tapped, so no sign-in is needed and the
        // usage id "U9" is never used.
        RecordSavingActivity.startAsModal("Savings", host, "U9", "ViewSavingFragment", "Forno Rosso Soho")
        val record = next(host, RecordSavingActivity::class.java)
        val bill = record.findViewById<EditText>(R.id.bill_amount)
        val saving = record.findViewById<EditText>(R.id.total_saving)
        val confirm = record.findViewById<View>(R.id.confirm_btn)

        // Clearing the bill after typing a value shows the bill error and keeps confirm disabled.
        bill.setText("50")
        bill.setText("")
        assertEquals(View.VISIBLE, record.findViewById<View>(R.id.bill_amount_error).visibility)
        assertFalse(confirm.isEnabled)

        bill.setText("50")
        assertEquals(View.INVISIBLE, record.findViewById<View>(R.id.bill_amount_error).visibility)
        // A saving of 60 against a bill of 50 is larger than the bill and gets the validation
        // message; a saving of 0 gets the please-enter message instead.
        saving.setText("60")
        assertEquals(record.getString(R.string.total_saving_validation), record.text(R.id.total_saving_error))
        assertFalse(confirm.isEnabled)
        saving.setText("0")
        assertEquals(record.getString(R.string.please_enter_total_saving), record.text(R.id.total_saving_error))
        assertFalse(confirm.isEnabled)
        // A value with a third decimal place does not stay: the field reads empty afterwards.
        saving.setText("12.505")
        assertEquals("", saving.text.toString())
        // A saving of 12.5 against 50 is valid, so the error hides and confirm is enabled.
        saving.setText("12.5")
        assertEquals(View.INVISIBLE, record.findViewById<View>(R.id.total_saving_error).visibility)
        assertTrue(confirm.isEnabled)
    }

    @Test
    fun theTotalAfterTheSavingIsSentToThePenny() {
        signIn("penny@example.com", Card("EV-3005", expiryDate = days(30)))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The usage id comes straight from cardUsage, as it would after using the card at the
        // restaurant.
        RecordSavingActivity.startAsModal("Savings", host, login.cardUsage(UseCard("EV-3005", "1001", Date())).blockingGet().id, "", "Forno Rosso Soho")
        val record = next(host, RecordSavingActivity::class.java)
        record.findViewById<EditText>(R.id.bill_amount).setText("100")
        // In binary floating point, 100 − 99.99 gives 0.010000000000005116, so sending exactly
        // "0.01" needs the total rounded to the penny.
        record.findViewById<EditText>(R.id.total_saving).setText("99.99")
        record.tap(R.id.confirm_btn)
        idle { dialog()?.findViewById<View>(R.id.confirm_saving_detail_text) != null }
        assertEquals("0.01", usages().single().totalBasketAfterDiscount)
    }

    /** Records a saving at restaurant 1001 the way the details and record-saving screens call the backend. */
    private fun savingAtForno(number: String): String {
        // Mirrors the app's two calls: a usage first, then a saving of 12.5 on a bill of 50.0,
        // leaving 37.5.
        val id = login.cardUsage(UseCard(number, "1001", Date())).blockingGet().id
        login.recordSaving(id, RecordSaving("50.0", "37.5", "12.5")).blockingAwait()
        return id
    }

    /**
     * Sends a synthetic left-to-right drag across the row at y 20: down at x 5, twenty moves from
     * 20 to 400 in 20 px steps, then up at 400. Event times grow with x so the gesture has a
     * speed. The test then waits for the row to settle open.
     */
    private fun swipeOpen(row: SwipeRevealLayout) {
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) = row.dispatchTouchEvent(MotionEvent.obtain(t, t + x.toLong(), action, x, 20f, 0))
        send(MotionEvent.ACTION_DOWN, 5f)
        for (x in 20..400 step 20) send(MotionEvent.ACTION_MOVE, x.toFloat())
        send(MotionEvent.ACTION_UP, 400f)
        idle { row.isOpened }
        assertTrue(row.isOpened)
    }

    @Test
    fun savingsListShowsEachSavingWithItsRestaurantAndDeletesItAfterConfirming() {
        signIn("list@example.com", Card("EV-3003", expiryDate = days(30)))
        val id = savingAtForno("EV-3003")
        val main = savingsPage()
        val list = main.findViewById<RecyclerView>(R.id.recycler_view_saving)
        // Rows appear only after the savings list has come back from the backend.
        idle { list.childCount > 0 }

        val row = list.getChildAt(0) as SwipeRevealLayout
        assertEquals("Forno Rosso Soho", row.findViewById<TextView>(R.id.restaurant_name).text.toString())
        // The row shows amounts as "£ 12.50" with a space, while the page total reads "£12.50"
        // without one.
        assertEquals("£ 12.50", row.findViewById<TextView>(R.id.saving).text.toString())
        assertEquals("Total Bill: £ 50.00", row.findViewById<TextView>(R.id.total_bill).text.toString())
        assertEquals("£12.50", main.text(R.id.total_saving))

        // Opens the row and taps edit, then takes button_2 on the amend dialog to reach the delete
        // question and answers with the given button. The checks after each call show that
        // button_1 keeps the saving and button_2 deletes it.
        fun askToDelete(answer: Int) {
            swipeOpen(list.getChildAt(0) as SwipeRevealLayout)
            list.getChildAt(0).findViewById<View>(R.id.layoutEditSaving).performClick()
            assertEquals(app.getString(R.string.amend_saving), dialog()!!.text(R.id.title))
            dialog()!!.findViewById<View>(R.id.button_2).performClick()
            assertEquals(app.getString(R.string.do_you_wish_to_delete_this_saving), dialog()!!.text(R.id.title))
            dialog()!!.findViewById<View>(answer).performClick()
        }
        askToDelete(R.id.button_1)
        idle()
        // After keeping, the row is still there and has closed again, and the backend still holds
        // the usage.
        assertEquals(1, list.childCount)
        assertTrue((list.getChildAt(0) as SwipeRevealLayout).isClosed)
        assertEquals(listOf(id), usages().map { it.id })

        askToDelete(R.id.button_2)
        // Deleting needs a request, so the test waits until the list is empty; the no-results view
        // then shows and the backend holds no usages.
        idle { list.childCount == 0 }
        assertEquals(0, list.childCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.no_results_container).visibility)
        assertEquals(emptyList<ViewSaving>(), usages())
    }

    @Test
    fun savedRowIsAmendedThroughRecordSaving() {
        signIn("amend@example.com", Card("EV-3004", expiryDate = days(30)))
        val id = savingAtForno("EV-3004")
        val main = savingsPage()
        val list = main.findViewById<RecyclerView>(R.id.recycler_view_saving)
        idle { list.childCount > 0 }
        // performClick reaches the edit layout without swiping the row open; button_1 on the amend
        // dialog starts RecordSavingActivity for this saving.
        list.getChildAt(0).findViewById<View>(R.id.layoutEditSaving).performClick()
        dialog()!!.findViewById<View>(R.id.button_1).performClick()

        val record = next(main, RecordSavingActivity::class.java)
        // The form opens filled in with two-decimal amounts, and its button reads as an update.
        assertEquals(listOf("Forno Rosso Soho", "50.00", "12.50", "Update Saving"),
            listOf(R.id.restaurant_name, R.id.bill_amount, R.id.total_saving, R.id.confirm_btn).map { record.text(it) })
        // Only the saving changes, so after the discount the total is 50 − 20 = 30.0, on the same
        // usage id.
        record.findViewById<EditText>(R.id.total_saving).setText("20")
        record.tap(R.id.confirm_btn)
        idle { dialog()?.findViewById<View>(R.id.confirm_saving_detail_text) != null }
        val saved = usages().single()
        assertEquals(listOf(id, "50.0", "30.0", "20.0"),
            listOf(saved.id, saved.totalBasketBeforeDiscount, saved.totalBasketAfterDiscount, saved.discountValue))
    }
}
