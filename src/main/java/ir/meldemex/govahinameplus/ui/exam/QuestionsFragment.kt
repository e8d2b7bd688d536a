/*
 * Runs a timed exam: it shows a loading dialog until the activity-scoped view model publishes the
 * question list, then lists the questions and shows an intro dialog whose button starts the
 * countdown. The countdown lives in remainingSeconds, which setupViews seeds from the view model.
 * A Handler reposts one tick per second, and each tick invalidates the options menu so
 * onCreateOptionsMenu redraws the time. Pause and resume remove and repost the pending tick. When
 * the time passes zero, the tick clicks the main button, which fires the StatisticsClickListener
 * set in setupViews. Leaving with back needs two presses within two seconds.
 */
package ir.meldemex.govahinameplus.ui.exam

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import exam.ExamViewModel
import exam.QuestionsArgs
import exam.StatisticsClickListener
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.tools.setTitle
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType
import app.list.QuestionAdapter
import app.list.QuestionCapsule

class QuestionsFragment : Fragment() {

    private val navArgs: QuestionsArgs by navArgs()
    /**
     * Scoped to the activity, so this is the same instance the subcategory screen calls
     * fetchQuestionsList on before navigating here.
     */
    val viewModel: ExamViewModel by activityViewModels()
    /**
     * Backing list handed to every QuestionAdapter; it is cleared and refilled in place on each
     * non-empty questionsPack emission.
     */
    private val questions = ArrayList<QuestionCapsule>()
    lateinit var adapter: QuestionAdapter
    /**
     * True once the intro dialog's button has started the countdown; onPause and onResume only
     * touch the handler while it is set.
     */
    var timerRunning = false
    /**
     * Set by the first back press and cleared two seconds later; a second press while it is set
     * leaves the screen.
     */
    private var exitPending = false
    /**
     * Overwritten in setupViews with viewModel.getTimeFromExam() before the timer or the menu
     * reads it.
     */
    var remainingSeconds = 1200
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * every tick runs on that thread.
     */
    private val timerHandler = Handler()

    // Ticks once per second; when the time is up the exam is submitted through the main button
    private val timerTask = object : Runnable {
        override fun run() {
            // Decrementing before the check means a start of 3 shows 2, 1 and 0, and the fourth
            // tick, at -1, submits.
            remainingSeconds--
            when {
                remainingSeconds < 0 -> {
                    // No further tick is posted on this branch, so the countdown ends here;
                    // performClick runs the listener attached in setupViews.
                    requireView().findViewById<AppCompatButton>(R.id.questions_btn).performClick()
                }
                else -> {
                    (requireContext() as Activity).invalidateOptionsMenu()
                    // After the menu is invalidated so the new time is drawn, the next tick is
                    // queued one second later.
                    updateTimer(true)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Setup View ***********************************************************************/
        setTitle(this, navArgs.title, requireActivity() as MainActivity)

        // Loading
        val loadingDialog = MyDialog(MyDialogType.Loading)
        loadingDialog.setLoadingContent(msg = getString(R.string.loading_msg))
        loadingDialog.isCancelable = true
        // Both dismissing the loading dialog and pressing its button send the user back up the
        // navigation stack.
        loadingDialog.setListener(object : MyDialogListener {
            override fun onDismiss() {
                NavHostFragment.findNavController(this@QuestionsFragment).navigateUp()
            }

            override fun onBtnClicked() {
                NavHostFragment.findNavController(this@QuestionsFragment).navigateUp()
            }
        })
        // showNow commits the dialog transaction immediately rather than queueing it.
        loadingDialog.showNow(childFragmentManager, "LoadingQuestions")

        // Button
        val mainBtn = requireView().findViewById<AppCompatButton>(R.id.questions_btn)

        // Hidden until a non-empty question list arrives, so it cannot be tapped before questions
        // exist.
        mainBtn.visibility = View.INVISIBLE

        // Recycler View
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.questions_rc)
        recyclerView.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            layoutAnimation =
                AnimationUtils.loadLayoutAnimation(context, R.anim.rc_layout_animation)
            setHasFixedSize(false)
            // Nested scrolling is off so the outer NestedScrollView does the scrolling, which is
            // the view the toolbar elevation helper watches.
            isNestedScrollingEnabled = false
        }

        //Nested Scroll View Toolbar Elevation
        HandleToolbarElevation(
            requireView().findViewById<NestedScrollView>(R.id.questions_nsv),
            requireActivity() as MainActivity
        )

        //Observer
        viewModel.questionsPack.observe(viewLifecycleOwner) { responseData ->
            responseData?.let { data ->
                if (data.isEmpty())
                    // An empty list opens a no-data error dialog whose dismissal navigates back;
                    // its button does nothing by itself.
                    showErrorDialog(
                        this,
                        ErrorJson(
                            title = CoreHelper.contextGetter().getString(R.string.error_noData_title),
                            message = CoreHelper.contextGetter().getString(R.string.error_noData_msg),
                            btn = CoreHelper.contextGetter().getString(R.string.ok_txt)
                        ),
                        object : MyDialogListener {
                            override fun onDismiss() {
                                NavHostFragment.findNavController(this@QuestionsFragment).navigateUp()
                            }

                            override fun onBtnClicked() {}
                        }
                    )

                else {
                    // Only the non-empty path dismisses the loading dialog.
                    loadingDialog.dismiss()

                    requireView().findViewById<AppCompatButton>(R.id.questions_btn).visibility =
                        View.VISIBLE

                    // The list is replaced in place because the adapters built by setupViews hold
                    // this same list object.
                    questions.clear()
                    questions.addAll(data)

                    val dialog = MyDialog(MyDialogType.Message)
                    dialog.setMessageContent(
                        title = getString(R.string.question_dialog_title),
                        message = getString(R.string.question_dialog_msg),
                        btnText = getString(R.string.question_dialog_btn),
                        titleColor = ContextCompat.getColor(
                            requireContext(),
                            R.color.error
                        )
                    )
                    dialog.showNow(childFragmentManager, "MsgQuestions")

                    // The questions are shown at once, but with timerMode false, so no countdown
                    // runs while the intro dialog is open.
                    setupViews(false)

                    // The listener is attached after showNow; tapping the button rebuilds the
                    // adapter and starts the countdown through setupViews(true).
                    dialog.setListener(object : MyDialogListener {
                        override fun onDismiss() {}
                        override fun onBtnClicked() {
                            setupViews(true)
                        }
                    })

                }
            }
        }
    }

    /**
     * Runs after setHasOptionsMenu(true) and again on every invalidateOptionsMenu from a tick, so
     * the timer item is inflated and retitled each second.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.timer_menu, menu)

        val ssbuilder = SpannableStringBuilder()
        // Above 10 seconds the time uses colorPrimary; from 10 down it switches to the error
        // color.
        val color = ContextCompat.getColor(
            requireContext(),
            if (remainingSeconds > 10) R.color.colorPrimary
            else R.color.error
        )
        val fcsIsSpan = ForegroundColorSpan(color)
        var start = ssbuilder.length
        // Seconds are not zero-padded: 1200 shows as 20:0 and 65 as 1:5.
        ssbuilder.append("\t\t${remainingSeconds / 60}:${remainingSeconds % 60}")
        // The span covers the leading tabs and the time, from start to the builder's current end.
        ssbuilder.setSpan(fcsIsSpan, start, ssbuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val item = menu.findItem(R.id.menu_time)
        item.title = ssbuilder

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Rebuilds the adapter over the shared questions list, reloads the exam time and enables the
     * options menu; only timerMode true sets timerRunning and starts ticking.
     */
    fun setupViews(timerMode: Boolean) {
        requireView().findViewById<AppCompatButton>(R.id.questions_btn).text =
            getString(R.string.question_btn)
        adapter = QuestionAdapter(questions, reviewMode = false)
        requireView().findViewById<RecyclerView>(R.id.questions_rc).adapter = adapter
        // The countdown is reset on every call, so the intro button starts from the full exam
        // time.
        remainingSeconds = viewModel.getTimeFromExam()
        setHasOptionsMenu(true)
        if (timerMode) {
            timerRunning = true
            // Queues the first tick, which fires one second later.
            updateTimer(true)
        }
        // The same listener handles manual taps and the timeout click from timerTask.
        requireView().findViewById<AppCompatButton>(R.id.questions_btn).setOnClickListener(
            StatisticsClickListener(this)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered in onCreateView, ahead of the questions observer; the error dialog's button
        // retries with the view model's stored questionsId.
        viewModel.errorEvent.observe(viewLifecycleOwner) { response ->
            response.error?.let {
                showErrorDialog(this, it, QuestionsDialogListener(this))
            }
        }

        //On Back Press
        requireActivity().onBackPressedDispatcher.addCallback(this.viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // The first press only warns and arms exitPending; a second press within 2000 ms
                // navigates up.
                override fun handleOnBackPressed() {
                    if (exitPending)
                        NavHostFragment.findNavController(this@QuestionsFragment).navigateUp()
                    else {
                        QuickMsg(
                            this@QuestionsFragment,
                            msg = getString(R.string.exit_exam_twice)
                        )
                        exitPending = true
                        // Disarms after 2000 ms, so a lone later press warns again instead of
                        // leaving.
                        view?.postDelayed({
                            exitPending = false
                        }, 2000)
                    }
                }
            })

        return inflater.inflate(R.layout.frag_questions, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reposting after a pause waits a full second again; time spent paused is not counted
        // down.
        if (timerRunning)
            updateTimer(true)
    }

    override fun onPause() {
        // Removing the pending tick keeps the countdown frozen while the fragment is paused.
        if (timerRunning)
            updateTimer(false)
        super.onPause()
    }

    /**
     * true queues one tick after 1000 ms and false removes pending ticks; two queued ticks would
     * count down twice per second, so each true must follow a removal or a finished tick.
     */
    fun updateTimer(state: Boolean) {
        if (state)
            timerHandler.postDelayed(timerTask, 1000)
        else
            timerHandler.removeCallbacks(timerTask)
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
