/*
 * Checks the age calculator reached from the inquiry item on the home menu. pick chooses spinner
 * positions for year, month and day, in that order, and presses the calculate button, so each call
 * replaces the previous result. One test walks through three outcomes on the same screen. A date
 * old enough gives the success text, colour and icon. A later date gives the failure text with a
 * count of days left. Day position 0 gives a toast and hides the result.
 */
package ir.meldemex.govahinameplus

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textview.MaterialTextView
import ir.meldemex.govahinameplus.ui.inquiry.InquiryFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InquiryTest {
    /**
     * The arguments are spinner positions, not calendar values.
     */
    private fun pick(main: FragmentActivity, year: Int, month: Int, day: Int) {
        main.view<AppCompatSpinner>(R.id.calculator_year_sp).setSelection(year)
        main.view<AppCompatSpinner>(R.id.calculator_month_sp).setSelection(month)
        main.view<AppCompatSpinner>(R.id.calculator_day_sp).setSelection(day)
        main.view<View>(R.id.calculator_btn).performClick()
    }

    @Test
    fun eighteenYearsOrTheDaysLeftOrTheSelectMessage() {
        val main = startHome("9129000001").get()
        main.view<View>(R.id.inquiry_main_menu).performClick()
        waitUntil { main.currentFragment() is InquiryFragment }
        // Kept as a lambda so each assertion looks up the result view at the moment it runs.
        val result = { main.view<MaterialTextView>(R.id.calculator_result_txt) }

        pick(main, 1, 1, 31)  // 1360/1/31, set day first while the month is still this one
        assertEquals(View.VISIBLE, main.view<View>(R.id.calculator_result_view).visibility)
        assertEquals(main.getString(R.string.inquiry_calculator_success), result().text.toString())
        assertEquals(ContextCompat.getColor(main, R.color.verify), result().currentTextColor)
        assertEquals(R.drawable.ic_success, shadowOf(main.view<ImageView>(R.id.calculator_result_icon).drawable).createdFromResId)
        // Success hides the remaining-days row.
        assertEquals(View.GONE, main.view<View>(R.id.calculator_result_txt_remaining_view).visibility)

        pick(main, 31, 12, 29)  // 1390/12/29
        assertEquals(main.getString(R.string.inquiry_calculator_fail), result().text.toString())
        assertEquals(ContextCompat.getColor(main, R.color.error), result().currentTextColor)
        // The remaining-days text starts with the number followed by a space. substringBefore
        // keeps just that number, which must be at least 1 and below 6575.
        val left = main.view<MaterialTextView>(R.id.calculator_result_txt_remaining).text.toString().substringBefore(" ").toInt()
        assert(left in 1 until 6575) { left }

        // With day position 0 the calculator shows the select message as a toast and hides the
        // whole result view.
        pick(main, 31, 12, 0)
        assertEquals(main.getString(R.string.inquiry_calculator_select_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.view<View>(R.id.calculator_result_view).visibility)
    }
}
