/*
 * Provides a base activity that inflates a shared layout holding the header buttons and two logo
 * areas. onCreate records in commonfunction whether the device's full display is exactly 16:9.
 * Subclasses can open the account menu or go home through the two handlers. They can also switch
 * between the co-branded and normal header with setBaseCoBrandedLogo, and show or hide the home
 * and menu buttons with setHeaderOption.
 */
package uk.co.evvilor.app.ui.appbase

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.menu.MenuActivity
import uk.co.evvilor.app.util.commonfunction

abstract class AppBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_base_activity)
        // This runs after setContentView, so the layout exists before any later view lookups.
        commonfunction.setScreen16_9(isScreen169())
    }

    open fun accountMenuHandler(view: View) {
        MenuActivity.startFromModal("App Home", this, true, "My Account")
    }

    /**
     * The activity finishes after starting home, so it does not stay on the back stack.
     */
    open fun homeButtonHandler(view: View) {
        val intent = Intent(this, AppHomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Real metrics include the system bars. The ratio is height over width, so a portrait
     * 1080x1920 screen gives 1920/1080, which equals 16f/9 and returns true. A 1080x2340 screen
     * gives about 2.17 and returns false.
     */
    fun isScreen169(): Boolean {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        val heightToWidth = screenHeight.toFloat() / screenWidth
        val sixteenByNine = 16f / 9
        return heightToWidth == sixteenByNine
    }

    /**
     * A non-null logo shows the co-branded block and hides the normal one. A null logo reverses
     * this and also clears the image.
     */
    open fun setBaseCoBrandedLogo(logo: Bitmap?) {
        if (logo != null) {
            findViewById<LinearLayout>(R.id.ll_cobranded).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_normal).visibility = View.GONE

            findViewById<ImageView>(R.id.logoCoBranded).setImageBitmap(logo)
            findViewById<ImageView>(R.id.logoCoBranded).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_cobranded).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_normal).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.logoCoBranded).setImageBitmap(null)
            findViewById<ImageView>(R.id.logoCoBranded).visibility = View.GONE
        }
    }

    /**
     * Any value outside the eight listed leaves both buttons as they already are.
     */
    open fun setHeaderOption(menuHeader: Int) {
        // 0, 5 - all header item displays
        // 1, 4 - header item displays without menu
        // -1, 2 - hide home and menu header
        // 3, 6 - header item display without home

        when (menuHeader) {
            0, 5 -> {
                findViewById<ImageView>(R.id.buttonHome).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.buttonMenu).visibility = View.VISIBLE
            }

            1, 4 -> {
                findViewById<ImageView>(R.id.buttonHome).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.buttonMenu).visibility = View.GONE
            }

            -1, 2 -> {
                findViewById<ImageView>(R.id.buttonHome).visibility = View.GONE
                findViewById<ImageView>(R.id.buttonMenu).visibility = View.GONE
            }

            3, 6 -> {
                findViewById<ImageView>(R.id.buttonHome).visibility = View.GONE
                findViewById<ImageView>(R.id.buttonMenu).visibility = View.VISIBLE
            }
        }
    }
}
