/*
 * Shows a terms screen whose text arrives as an intent extra. startFromModal packs the text under
 * the setTermText key and launches the activity. setupView reads it back under that same key and
 * hands it to terms_details.setMDText.
 */
package uk.co.evvilor.app.ui.termcondition

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.term_condition_activity.*
import uk.co.evvilor.app.R

class TermConditionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.term_condition_activity)
        setupView()
    }

    fun setupView() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The close icon only finishes the activity; no result is returned to the caller.
        close_icon.setOnClickListener { finish() }
        terms_details.setMDText(intent.getStringExtra(setTermText))
    }

    companion object {
        private const val setTermText = ""
        /**
         * Returns null without launching when context is null, otherwise the Unit from
         * startActivity; termText defaults to empty.
         */
        fun startFromModal(context: Context?, termText: String = ""): Unit? {

            return context?.run {
         startActivity(
                    Intent(
                        this,
                        TermConditionActivity::class.java
                    ).apply { putExtra(setTermText, termText) }
                )
            }


        }
    }
}
