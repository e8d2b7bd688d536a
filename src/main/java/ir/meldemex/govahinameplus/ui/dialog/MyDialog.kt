/*
 * Shows a dialog in one of four layouts (loading, message, statistic or long text), fixed by the
 * constructor's type. The caller fills fields through the matching set...Content method before the
 * view exists. onCreateView inflates the layout for the type, and onViewCreated runs that type's
 * fill method, which copies the fields into the views. In the three layouts with a button, a press
 * calls the listener and closes the dialog, while a cancel calls onDismiss; dismiss calls wait
 * until the fragment is resumed.
 */
package ir.meldemex.govahinameplus.ui.dialog

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.text.LineBreaker
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.applyFont

class MyDialog(private val type: MyDialogType = MyDialogType.Loading) : DialogFragment() {
    /**
     * Read by the loading and message views; because it is lateinit, setLoadingContent or
     * setMessageContent must run before onViewCreated, or reading it throws.
     */
    private lateinit var message: String
    /**
     * Optional second column for the statistic view; it is assigned only when a non-null value is
     * given, so statisticTypeView checks isInitialized before using it.
     */
    private lateinit var numberRows: SpannableStringBuilder
    private lateinit var msg: SpannableStringBuilder
    private lateinit var title: String
    /**
     * Button label rule for the three button layouts: null keeps the default label, an empty
     * string hides the button, and any other text replaces the label.
     */
    private var btnText: String? = null
    private var mListener: MyDialogListener? = null
    /**
     * Colour for the message title; null falls back to R.color.text.
     */
    private var titleColor: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MyDialog)
    }

    /**
     * Reached when the user cancels, for instance with back; a button press closes through
     * dialog.dismiss and does not come here, so onDismiss is not called then.
     */
    override fun onCancel(dialog: DialogInterface) {
        mListener?.onDismiss()
        super.onCancel(dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only once the dialog is built. It gets a transparent background so
        // only the inflated layout shows, and it spans the full width at content height.
        dialog!!.window!!.attributes.windowAnimations = R.style.MyDialogAnimation
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun statisticTypeView() {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_statistic_titles).applyFont(false)
        requireView().findViewById<AppCompatTextView>(R.id.dialog_statistic_numbers).applyFont(false)
        requireView().findViewById<AppCompatTextView>(R.id.dialog_statistic_titles).text = msg
        if (this::numberRows.isInitialized) {
            requireView().findViewById<AppCompatTextView>(R.id.dialog_statistic_numbers).text = numberRows
        }
        // Example: btnText "Next" relabels the button, "" hides it, and null shows the see_txt
        // string.
        btnText?.let {
            if (it.isEmpty()) requireView().findViewById<AppCompatButton>(R.id.dialog_statistic_btn).visibility =
                View.GONE
            else requireView().findViewById<AppCompatButton>(R.id.dialog_statistic_btn).text =
                it
        } ?: (requireView().findViewById<AppCompatButton>(R.id.dialog_statistic_btn)
            .setText(getString(R.string.see_txt)))
        // The listener runs before the dialog closes; dialog.dismiss bypasses this class's
        // deferred dismiss, so the close is not held for the resumed state.
        requireView().findViewById<AppCompatButton>(R.id.dialog_statistic_btn)
            .setOnClickListener {
                mListener?.onBtnClicked()
                dialog?.dismiss()
            }
    }

    private fun LongTextTypeView() {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_longText_msg).applyFont(false)
        requireView().findViewById<AppCompatTextView>(R.id.dialog_longText_msg).text = msg
        btnText?.let {
            if (it.isEmpty()) requireView().findViewById<AppCompatButton>(R.id.dialog_longText_btn).visibility =
                View.GONE
            else requireView().findViewById<AppCompatButton>(R.id.dialog_longText_btn).text =
                it
        }
            ?: (requireView().findViewById<AppCompatButton>(R.id.dialog_longText_btn)
                .setText(getString(R.string.see_txt)))
        requireView().findViewById<AppCompatButton>(R.id.dialog_longText_btn)
            .setOnClickListener {
                mListener?.onBtnClicked()
                dialog?.dismiss()
            }
    }

    private fun loadingTypeView() {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_loading_msg).text = message
    }

    private fun messageTypeView() {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_msg).applyFont(false)
        // An empty title takes the title view out of the layout instead of leaving a blank line;
        // title is lateinit, so setMessageContent must have run.
        if (title.isNotEmpty()) requireView().findViewById<AppCompatTextView>(R.id.dialog_msg).text =
            title
        else requireView().findViewById<AppCompatTextView>(R.id.dialog_msg).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.dialog_msg).setTextColor(
            titleColor ?: ContextCompat.getColor(
                requireContext(),
                R.color.text
            )
        )
        requireView().findViewById<AppCompatTextView>(R.id.dialog_content).text = message
        // Same label rule as the other layouts, but the default label here is ok_txt.
        btnText?.let {
            if (it.isEmpty()) requireView().findViewById<AppCompatButton>(R.id.dialog_btn).visibility =
                View.GONE
            else requireView().findViewById<AppCompatButton>(R.id.dialog_btn).text =
                it
        }
            ?: (requireView().findViewById<AppCompatButton>(R.id.dialog_btn)
                .setText(getString(R.string.ok_txt)))
        requireView().findViewById<AppCompatButton>(R.id.dialog_btn).setOnClickListener {
            mListener?.onBtnClicked()
            dialog?.dismiss()
        }
        // lineCount is only known after layout, so the alignment is chosen in the first
        // global-layout pass.
        requireView().findViewById<AppCompatTextView>(R.id.dialog_content).viewTreeObserver.addOnGlobalLayoutListener(object :  ViewTreeObserver.OnGlobalLayoutListener{

            override fun onGlobalLayout() {
                // A count of 1 matches the first branch and 2 the second, and both centre the
                // text; 3 or more justify between words, and 0 matches no branch.
                when (requireView().findViewById<AppCompatTextView>(R.id.dialog_content).lineCount) {
                    in 1..1 -> {
                        requireView().findViewById<AppCompatTextView>(R.id.dialog_content)
                            .gravity = Gravity.CENTER
                    }
                    in 1..2 -> {
                        requireView().findViewById<AppCompatTextView>(R.id.dialog_content)
                            .gravity = Gravity.CENTER
                    }
                    in 3..Int.MAX_VALUE -> {
                        // justificationMode exists only from API 26, so older devices keep the
                        // default alignment for long text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            requireView().findViewById<AppCompatTextView>(R.id.dialog_content)
                                .justificationMode =
                                LineBreaker.JUSTIFICATION_MODE_INTER_WORD
                        }
                    }
                }
                // Removing itself makes the choice run once; otherwise the alignment change could
                // trigger another layout and another call.
                requireView().findViewById<AppCompatTextView>(R.id.dialog_content).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each type maps to one layout, and the fill method chosen in onViewCreated looks up views
        // by ids from that layout.
        val layout = when (type) {
            MyDialogType.Loading -> R.layout.dialog_loading
            MyDialogType.Message -> R.layout.dialog_message
            MyDialogType.Statistic -> R.layout.dialog_statistic
            MyDialogType.LongText -> R.layout.dialog_long_text
        }
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog that the system rebuilds (after a rotation, say) has lost its content and
        // listener, so it is closed instead of shown.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        when (type) {
            MyDialogType.Loading -> loadingTypeView()
            MyDialogType.Message -> messageTypeView()
            MyDialogType.Statistic -> statisticTypeView()
            MyDialogType.LongText -> LongTextTypeView()
        }
    }

    /**
     * A dismiss from a caller goes through dismissPost instead of closing at once.
     */
    override fun dismiss() {
        dismissPost()
    }

    // Defers the actual dismiss until the lifecycle allows it
    private fun dismissPost() {
        // launchWhenResumed suspends the block until the fragment's lifecycle is resumed; if the
        // fragment is destroyed first, the block is cancelled and the dismiss never runs.
        lifecycleScope.launchWhenResumed {
            super.dismiss()
        }
    }

    fun setListener(listener: MyDialogListener) {
        mListener = listener
    }

    /**
     * Returns this so the call can be chained with show; it is needed before showing a Message
     * dialog, since title and message are lateinit.
     */
    fun setMessageContent(
        title: String,
        message: String,
        btnText: String? = null,
        titleColor : Int? = null
    ): MyDialog {
        this.title = title
        this.message = message
        this.btnText = btnText
        this.titleColor = titleColor
        return this
    }

    /**
     * Fills the Statistic dialog; msg is required, and numberRows may stay unset.
     */
    fun setStatisticContent(
        msg: SpannableStringBuilder,
        btnText: String? = null,
        numberRows: SpannableStringBuilder? = null
    ): MyDialog {
        this.msg = msg
        this.btnText = btnText
        numberRows?.let {
            this.numberRows = it
        }
        return this
    }

    fun setLoadingContent(msg: String = ""): MyDialog {
        this.message = msg
        return this
    }
}
