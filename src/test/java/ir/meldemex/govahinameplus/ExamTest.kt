/*
 * Robolectric tests of the exam flow: exam lists and their locks, answering and scoring, review
 * colours, rebinding in QuestionAdapter, the countdown, the double back and a retried list. The
 * private helpers open a list, start an exam from its confirmation dialog and find an option's
 * radio button. Each test uses its own phone number.
 */
package ir.meldemex.govahinameplus

import android.content.res.ColorStateList
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.list.ImageSource
import app.list.OptionCapsule
import app.list.QuestionAdapter
import app.list.QuestionCapsule
import ir.meldemex.govahinameplus.ui.exam.CategoryExamFragment
import ir.meldemex.govahinameplus.ui.exam.ExamFragment
import ir.meldemex.govahinameplus.ui.exam.QuestionsFragment
import ir.meldemex.govahinameplus.ui.exam.SubcategoryExamFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExamTest {
    /**
     * Opens the main exams list and returns once ExamFragment is shown with its list adapter
     * attached.
     */
    private fun mainExams(phone: String) = startHome(phone).get().also { main ->
        main.view<View>(R.id.exam_main_menu).performClick()
        waitUntil { main.currentFragment() is ExamFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter != null }
    }

    /** Opens the questions of the list's item and starts the exam from its dialog. */
    private fun startExam(main: FragmentActivity, position: Int): QuestionsFragment {
        main.item(R.id.frag_mode1_rc, position).performClick()
        waitUntil { main.currentFragment() is QuestionsFragment }
        // The question_dialog_msg dialog must be confirmed before the fragment is taken as the
        // running exam.
        assertTrue(main.dialogTexts().contains(main.getString(R.string.question_dialog_msg)))
        main.pressDialogButton()
        return main.currentFragment() as QuestionsFragment
    }

    /** Opens the first complementary category's subcategories. */
    private fun subcategories(main: FragmentActivity) {
        main.view<View>(R.id.classified_exam_main_menu).performClick()
        waitUntil { main.currentFragment() is CategoryExamFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter != null }
        main.item(R.id.frag_mode1_rc, 0).performClick()
        waitUntil { main.currentFragment() is SubcategoryExamFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter != null }
    }

    /**
     * Option index 0 to 3 picks one of the row's four radio buttons; any other index throws from
     * the list lookup.
     */
    private fun option(main: FragmentActivity, question: Int, option: Int) =
        main.item(R.id.questions_rc, question).findViewById<RadioButton>(listOf(R.id.rc_item_4_rb_0, R.id.rc_item_4_rb_1, R.id.rc_item_4_rb_2, R.id.rc_item_4_rb_3)[option])

    @Test
    fun mainExamsShowLocksAndLockedOnesGoToPurchase() {
        val main = mainExams("9125000001")
        assertEquals(listOf("آزمون ۱", "آزمون ۲"), main.itemTexts(R.id.frag_mode1_rc))
        // The second main exam is locked: its icon must come from ic_lock, and clicking it goes to
        // purchase.
        assertEquals(R.drawable.ic_lock, shadowOf(main.item(R.id.frag_mode1_rc, 1).findViewById<android.widget.ImageView>(R.id.rc_item_2_icon).drawable).createdFromResId)
        main.item(R.id.frag_mode1_rc, 1).performClick()
        waitUntil { main.navController().currentDestination!!.id == R.id.purchaseFragment }
    }

    @Test
    fun complementaryExamsOpenSubcategoriesThenQuestions() {
        val main = startHome("9125000002").get()
        subcategories(main)
        // Two subcategories are listed. The second is locked, and the first starts an exam of 300
        // seconds.
        assertEquals(listOf("علائم اخطاری", "علائم انتظامی"), main.itemTexts(R.id.frag_mode1_rc))
        main.item(R.id.frag_mode1_rc, 1).performClick()
        waitUntil { main.navController().currentDestination!!.id == R.id.purchaseFragment }
        main.navController().popBackStack()
        waitUntil { main.currentFragment() is SubcategoryExamFragment }
        val questions = startExam(main, 0)
        assertEquals(300, questions.remainingSeconds)
    }

    @Test
    fun takingAnExamScoresItAndReviewsTheAnswers() {
        val main = mainExams("9125000003")
        val questions = startExam(main, 0)
        // The 600-second main exam may already have ticked down by up to two seconds.
        assertTrue(questions.remainingSeconds in 598..600)
        // Question 0 gets option 1 and question 1 gets option 0; the review below shows option 0
        // wrong and option 2 right for question 1.
        option(main, 0, 1).performClick()
        option(main, 1, 0).performClick()
        // A rebound row keeps and shows its answer.
        main.view<RecyclerView>(R.id.questions_rc).adapter!!.notifyItemChanged(0)
        assertTrue(option(main, 0, 1).isChecked)
        main.view<AppCompatButton>(R.id.questions_btn).performClick()
        val stats = main.dialogTexts()
        // One dialog text must read 1, 1 and 0 on separate lines, then "0:" with a digit from 0 to
        // 3. After time runs out with nothing answered, the same dialog starts 0, 0, 2.
        assertTrue(stats.any { it.matches(Regex("1\n1\n0\n0:[0-3]")) })
        main.pressDialogButton(R.id.dialog_statistic_btn)
        waitUntil { questions.adapter.reviewMode }
        // In review the wrong pick is tinted error, the correct option's text turns verify, and
        // the main button becomes reset_exam_btn.
        assertEquals(ColorStateList.valueOf(ContextCompat.getColor(main, R.color.error)), option(main, 1, 0).buttonTintList)
        assertEquals(ContextCompat.getColor(main, R.color.verify), option(main, 1, 2).currentTextColor)
        assertEquals(main.getString(R.string.reset_exam_btn), main.view<AppCompatButton>(R.id.questions_btn).text.toString())
    }

    @Test
    fun aRecycledRowShowsItsOwnQuestionsPictureAndMarks() {
        val context = android.view.ContextThemeWrapper(org.robolectric.RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val options = (0..3).map { OptionCapsule(it, "گزینه $it") }
        val adapter = QuestionAdapter(arrayListOf(
            QuestionCapsule(1, null, "بی تصویر", options, correctOptionId = 0, userOptionId = 1),
            QuestionCapsule(2, ImageSource.ResourceImage(R.drawable.ic_lock), "با تصویر", options, correctOptionId = 2, userOptionId = 2)), reviewMode = true)
        val holder = adapter.createViewHolder(android.widget.FrameLayout(context), 0)
        // One holder is bound first to the imageless question with a wrong answer, then to the
        // pictured one answered correctly.
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        // The second bind must show the picture and clear the first bind's marks, so option 1
        // returns to the text colour with no tint.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.rc_item_4_imv).visibility)
        val wrongBefore = holder.itemView.findViewById<RadioButton>(R.id.rc_item_4_rb_1)
        assertEquals(ContextCompat.getColor(context, R.color.text), wrongBefore.currentTextColor)
        assertEquals(null, wrongBefore.buttonTintList)
    }

    @Test
    fun timeRunningOutEndsTheExamWithItsOwnTimeAfterAComplementaryOne() {
        val main = startHome("9125000004").get()
        subcategories(main)
        // A 300-second complementary exam is started and left first, so the main exam must still
        // begin at its own 600 seconds.
        startExam(main, 0)
        main.navController().popBackStack(R.id.homeFragment, false)
        waitUntil { main.currentFragment() is ir.meldemex.govahinameplus.ui.home.HomeFragment }
        main.view<View>(R.id.exam_main_menu).performClick()
        waitUntil { main.currentFragment() is ExamFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter != null }
        val questions = startExam(main, 0)
        assertEquals(600, questions.remainingSeconds)
        // Advances the main looper a second at a time until five seconds or fewer remain; by then
        // the time item's title carries an error-coloured span.
        while (questions.remainingSeconds > 5) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val timer = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_time).title as android.text.Spanned
        assertEquals(ContextCompat.getColor(main, R.color.error), timer.getSpans(0, timer.length, android.text.style.ForegroundColorSpan::class.java)[0].foregroundColor)
        // Ten more seconds run the clock out and end the exam without answers, so the statistics
        // start 0, 0, 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(main.dialogTexts().any { it.startsWith("0\n0\n2\n") })
    }

    @Test
    fun leavingAnExamTakesTwoBacks() {
        val main = mainExams("9125000005")
        startExam(main, 0)
        // The first back press only shows exit_exam_twice and stays on the questions; the second
        // returns to ExamFragment.
        main.onBackPressed()
        assertEquals(main.getString(R.string.exit_exam_twice), ShadowToast.getTextOfLatestToast())
        assertTrue(main.currentFragment() is QuestionsFragment)
        main.onBackPressed()
        waitUntil { main.currentFragment() is ExamFragment }
    }

    @Test
    fun failedListsRetry() {
        val main = startHome("9125000006").get()
        // The helper gets the click that loads the list and the check that the list arrived with
        // two items.
        main.retriesAfterServerFault({ main.view<View>(R.id.exam_main_menu).performClick() }) {
            main.view<RecyclerView>(R.id.frag_mode1_rc).adapter?.itemCount == 2
        }
    }
}
