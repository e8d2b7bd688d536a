/*
 * Lets the user pick a Persian birth date from three spinners and shows whether at least 18 years
 * lie between that date and now, counted as 6575 days. onViewCreated fills the year, month and day
 * spinners, each led by a placeholder entry at position 0, and wires the button. The click handler
 * copies the three selections into the fragment's fields and calls showResult only when none of
 * them is a placeholder. showResult reads those fields back from the fragment, so they must be set
 * before it runs. Any failed step falls to one catch that shows a prompt and hides the result
 * panel.
 */
package ir.meldemex.govahinameplus.ui.inquiry

import app.inquiry.adapter.DayAdapter
import app.inquiry.adapter.MonthAdapter
import app.inquiry.adapter.YearAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import calendar.PersianDate
import com.google.android.material.textview.MaterialTextView
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.QuickMsg
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class InquiryFragment : Fragment() {

    /**
     * Filled by the button handler just before showResult reads them; they hold the spinners'
     * text, so an empty or placeholder value means nothing was chosen.
     */
    var selectedYear: String = ""
    var selectedMonth: String = ""
    /**
     * Spinner position of the month, where position 1 is the first month because position 0 is the
     * placeholder; stays -1 until the button is pressed with a month chosen.
     */
    var selectedMonthIndex: Int = -1
    var selectedDay: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.frag_inquiry_calculator, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val resultView = view.findViewById<LinearLayout>(R.id.calculator_result_view)
        // Stays hidden until a full date is picked and showResult makes it visible.
        resultView.visibility = View.GONE

        // Position 0 is the placeholder, so year 1360 sits at position 1 and 1390 at position 31.
        val yearItems = arrayListOf<String>().apply {
            add("سال")
            addAll((1360..1390).map { it.toString() })
        }

        val yearAdapter = YearAdapter(this, yearItems, requireContext(), R.layout.spinner_item_text, yearItems)
        requireView().findViewById<AppCompatSpinner>(R.id.calculator_year_sp).adapter = yearAdapter


        // Placeholder first, then the twelve months in order, so a month's spinner position equals
        // its number in the year; for example, position 7 is Mehr.
        val monthItems = arrayOf(
            "ماه",
            "فروردین",
            "اردیبهشت",
            "خرداد",
            "تیر",
            "مرداد",
            "شهریور",
            "مهر",
            "آبان",
            "آذر",
            "دی",
            "بهمن",
            "اسفند"
        )

        val monthAdapter = MonthAdapter(this, monthItems, requireContext(), R.layout.spinner_item_text, monthItems)
        requireView().findViewById<AppCompatSpinner>(R.id.calculator_month_sp).adapter = monthAdapter

        // Day N sits at position N, since position 0 is the placeholder.
        val dayItems = arrayListOf<String>().apply {
            add("روز")
            addAll((1..31).map { it.toString() })
        }

        val dayAdapter = DayAdapter(this, dayItems, requireContext(), R.layout.spinner_item_text, dayItems)
        requireView().findViewById<AppCompatSpinner>(R.id.calculator_day_sp).adapter = dayAdapter


        requireView().findViewById<AppCompatButton>(R.id.calculator_btn).setOnClickListener {
            // Each missing choice throws a bare Exception, so those cases and any other exception
            // in this block all end in the single catch below.
            try {

                selectedYear = requireView().findViewById<AppCompatSpinner>(R.id.calculator_year_sp).selectedItem.toString()

                if (selectedYear.isNotEmpty() && selectedYear != "سال") {
                    selectedMonth = requireView().findViewById<AppCompatSpinner>(R.id.calculator_month_sp).selectedItem.toString()

                    if (selectedMonth.isNotEmpty() && selectedMonth != "ماه") {
                        selectedMonthIndex = requireView().findViewById<AppCompatSpinner>(R.id.calculator_month_sp).selectedItemPosition

                        selectedDay = requireView().findViewById<AppCompatSpinner>(R.id.calculator_day_sp).selectedItem.toString()

                        if (selectedDay.isNotEmpty() && selectedDay != "روز") {

                            // months from Mehr onwards have no 31st day
                            if (requireView().findViewById<AppCompatSpinner>(R.id.calculator_month_sp).selectedItemPosition >= 7 &&
                                selectedDay == "31"
                            ) {
                                // Clamps the value in both places: the field read by showResult,
                                // and the day spinner, which moves from position 31 to position 30
                                // to match the new text. Months at positions 1 to 6 keep their
                                // 31st day.
                                selectedDay = "30"
                                var spinner = requireView().findViewById<AppCompatSpinner>(R.id.calculator_day_sp)
                                spinner.setSelection(spinner.selectedItemPosition.minus(1), true)
                            }

                            // Passes the fragment itself, because showResult lives in the
                            // companion object and reads the selected fields from it.
                            showResult(this@InquiryFragment)

                        } else throw Exception("")
                    } else throw Exception("")
                } else throw Exception("")

            } catch (e: Exception) {
                // Also hides any result left from an earlier press, so an old answer never stays
                // on screen beside an incomplete choice.
                QuickMsg(this, getString(R.string.inquiry_calculator_select_msg))
                requireView().findViewById<LinearLayout>(R.id.calculator_result_view).visibility = View.GONE
            }
        }


    }

    companion object {
        /**
         * Applies the chosen day, then month, then year, calling setDate after each step with the
         * object's own year, month and day, so each call carries one newly replaced field.
         */
        private fun showResult(fragment: InquiryFragment) {
            val persianCalendar = PersianDate()
            persianCalendar.day = fragment.selectedDay.toInt()
            persianCalendar.setDate(
                persianCalendar.year,
                persianCalendar.month,
                persianCalendar.day
            )
            persianCalendar.month = fragment.selectedMonthIndex
            persianCalendar.setDate(
                persianCalendar.year,
                persianCalendar.month,
                persianCalendar.day
            )
            persianCalendar.year = fragment.selectedYear.toInt()
            persianCalendar.setDate(
                persianCalendar.year,
                persianCalendar.month,
                persianCalendar.day
            )

            val nowPersianDate = PersianDate()

            // Takes the absolute difference, so a date after now counts the same as one equally
            // far before it. toDays truncates, so 6575 days and 23 hours still gives 6575.
            val diff = abs(persianCalendar.timeInMillis - nowPersianDate.timeInMillis)
            val days = TimeUnit.MILLISECONDS.toDays(diff)
            val hours = TimeUnit.MILLISECONDS.toHours(diff) % 24
            val minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60
            val seconds = TimeUnit.MILLISECONDS.toSeconds(diff) % 60

            val diffArr = longArrayOf(days, hours, minutes, seconds)


            val diffDayNumber = diffArr[0]

            // Evaluates to 18 × 365 + 5 = 6575 days, the threshold.
            val totalDays = 365 * 18 + 5 // 18 years + leap days

            // Only shown on the fail path; for example, a difference of 6000 days leaves 575.
            val remainingDays = (totalDays - diffDayNumber).toInt()

            // A difference of exactly 6575 days already counts as success.
            if (diffDayNumber >= totalDays) {
                //        success
                fragment.requireView().findViewById<AppCompatImageView>(R.id.calculator_result_icon)
                    .setImageDrawable(fragment.requireContext().getDrawable(R.drawable.ic_success))
                fragment.requireView().findViewById<MaterialTextView>(R.id.calculator_result_txt).text =
                    fragment.getString(R.string.inquiry_calculator_success)

                fragment.requireView().findViewById<MaterialTextView>(R.id.calculator_result_txt)
                    .setTextColor(
                        ContextCompat
                            .getColor(fragment.requireContext(), R.color.verify)
                    )

                // Hidden on success so a remaining count from an earlier failed check does not
                // stay visible.
                fragment.requireView()
                    .findViewById<LinearLayout>(R.id.calculator_result_txt_remaining_view).visibility = View.GONE
            } else {
//        fail
                fragment.requireView().findViewById<AppCompatImageView>(R.id.calculator_result_icon)
                    .setImageDrawable(fragment.requireContext().getDrawable(R.drawable.ic_fail))
                fragment.requireView().findViewById<MaterialTextView>(R.id.calculator_result_txt).text =
                    fragment.getString(R.string.inquiry_calculator_fail)
                fragment.requireView().findViewById<MaterialTextView>(R.id.calculator_result_txt)
                    .setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(),
                            R.color.error
                        )
                    )
                // Puts the remaining days into the format string; 575 becomes the number followed
                // by the day word.
                fragment.requireView()
                    .findViewById<MaterialTextView>(R.id.calculator_result_txt_remaining).text =
                    "%d روز".format(remainingDays)
                fragment.requireView()
                    .findViewById<LinearLayout>(R.id.calculator_result_txt_remaining_view).visibility = View.VISIBLE

            }
            // Shown last, after the icon, text and color have been set in either branch.
            fragment.requireView()
                .findViewById<LinearLayout>(R.id.calculator_result_view).visibility = View.VISIBLE
        }

    }
}
