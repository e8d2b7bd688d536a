/*
 * Runs a two-page phone login on a ViewFlipper: page one takes the phone number and privacy
 * consent, and page two takes the one-time SMS code. LiveData from LoginViewModel drives each
 * step. A codeResult flips to page two, registers the SMS consent receiver and starts the resend
 * countdown; an updateCodeResult restarts the countdown; a loginResult opens the main activity.
 * The consent receiver launches the Play services consent screen, and onActivityResult takes the
 * code from the allowed message, fills the field and presses submit. Errors from messages reach
 * ErrorObserver, which shows a dialog whose button sends the failed request again.
 */
package ir.meldemex.govahinameplus.ui.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ViewFlipper

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.LoginJson
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.tools.makePinPlaceHolder
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType

import app.login.listener.CheckCodeClickListener
import app.login.listener.EmailSupportClickListener
import app.login.listener.FlipperEditorActionListener
import app.login.listener.LoginButtonToggle
import app.login.listener.LoginViewModel
import app.login.listener.PhoneFieldClickListener
import app.login.listener.PhoneSubmitClickListener
import app.login.listener.PhoneTextWatcher
import app.login.listener.PrivacyCheckListener
import app.login.listener.ResendCodeClickListener
import app.login.listener.ShowKeyboardTask
import app.login.listener.SubmitClickListener
import app.login.listener.TimerTextUpdater
import app.login.listener.ButtonEditorActionListener

import event.ResultEvent

import ir.meldemex.govahinameplus.ui.search.NoOpDialogListener

import timber.log.Timber

class LoginFrag : Fragment() {

    companion object {
        /**
         * Each tick of countdownRunnable calls this with true to schedule the next tick one second
         * later; false removes any pending tick, which stops the chain.
         */
        private fun updateCountdown(frag: LoginFrag, isUpdate: Boolean) {
            if (isUpdate)
                frag.handler.postDelayed(frag.countdownRunnable, 1000)
            else
                frag.handler.removeCallbacks(frag.countdownRunnable)
        }
    }

    lateinit var loginViewModel: LoginViewModel
    var phoneNumber = 0L
    var resendPending = false
    private val resendDelaySeconds = 60
    /**
     * The shared countdown state, reset to 60 whenever page two opens or a resend succeeds.
     */
    var secondsLeft = resendDelaySeconds
    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private val handler = Handler()
    private val countdownRunnable = object : Runnable {
        override fun run() {
            // The decrement comes before the check, so a count that starts at 60 shows 59 on the
            // first tick and 0 on the sixtieth. The sixty-first tick reaches -1 and stops without
            // scheduling another.
            if (--secondsLeft < 0) {
                updateCountdown(this@LoginFrag, false)
            } else {
                // With no view there is nothing to draw, but the tick is still rescheduled below.
                if (view != null) {
                    val timer = SpannableStringBuilder()
                    val color = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                    val colorSpan = ForegroundColorSpan(color)
                    val start = timer.length
                    // Arguments are evaluated left to right, so the start is the length before the
                    // append (0) and the end is the length after it, which underlines only the
                    // resend label.
                    timer.setSpan(UnderlineSpan(), timer.length, timer.append(getString(R.string.login2_resend)).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    timer.setSpan(colorSpan, start, timer.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    // Neither part is zero-padded: 65 seconds shows "1:5" and 59 shows "0:59".
                    timer.append("  ").append("${secondsLeft / 60}:${secondsLeft % 60}")
                    // Posted on the flipper so that TimerTextUpdater applies the text and the
                    // remaining seconds from that view's message queue.
                    view!!.findViewById<ViewFlipper>(R.id.login_flipper).post(
                        TimerTextUpdater(timer, this@LoginFrag, secondsLeft)
                    )
                }
                updateCountdown(this@LoginFrag, true)
            }
        }

    }

    /**
     * Built once per fragment instance on first use and then shown and dismissed again for each
     * request.
     */
    val loadingDialog by lazy(LoadingDialogFactory)

    private object LoadingDialogFactory : Function0<MyDialog> {
        override fun invoke(): MyDialog =
            MyDialog(MyDialogType.Loading).apply {
                // It can't be cancelled by the user, so only the result observers and
                // ErrorObserver close it.
                isCancelable = false
                setListener(NoOpDialogListener())
                setLoadingContent(CoreHelper.contextGetter().getString(R.string.loading_msg))
            }
    }

    /**
     * Matches the consent activity's result to this request in onActivityResult.
     */
    private val smsConsentRequestCode = 2020

    // Need to listen for this action in the receiver.
    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

                // Only SUCCESS is handled; any other status code does nothing.
                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get SMS message contents.
                        val consentIntent =
                            extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        try {
                            // Opens the consent screen for one message; the user's choice comes
                            // back through onActivityResult with smsConsentRequestCode.
                            startActivityForResult(consentIntent, smsConsentRequestCode)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == smsConsentRequestCode) {
            // The message text is present only when the user allowed sharing it.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Get SMS message content
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                if (message.isNullOrEmpty()) {
                    QuickMsg(this, getString(R.string.login_sms_not_found), true)
                } else {
                    // Extract one-time code from the message and submit it
                    val code = message.lines()[0].substringAfter(':', "")
                        .trim().takeIf { it.toIntOrNull() != null }
                    // Only the first line is read, taking the text after its first ':'. For
                    // example, "Code: 04821" gives 04821, leading zero kept. With no ':' or no
                    // number, this is null.
                    if (code != null) {
                        // Putting the code in the field and then clicking the button submits it
                        // through the CheckCodeClickListener that was attached when page two was
                        // set up.
                        requireView().findViewById<AppCompatEditText>(R.id.login_2_et)
                            .setText(code.toString())
                        requireView().findViewById<AppCompatButton>(R.id.login_2_btn)
                            .performClick()
                    } else {
                        QuickMsg(this, getString(R.string.login_sms_not_found), true)
                    }
                }
            } else {
                // Reached when the user denies or cancels, or when OK comes back with no data; the
                // code field is focused for typing instead.
                QuickMsg(this, getString(R.string.login_sms_manually), true)
                requireView().findViewById<AppCompatEditText>(R.id.login_2_et).apply {
                    requestFocus()
                    post(ShowKeyboardTask(this))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so every observer below shares the same view model.
        loginViewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        loginViewModel.messages.observe(viewLifecycleOwner, ErrorObserver(this))
        return inflater.inflate(R.layout.frag_login, container, false)
    }

    /**
     * The receiver is registered only after a codeResult, so unregistering before that throws; the
     * exception is caught and only logged.
     */
    override fun onStop() {
        try {
            requireContext().unregisterReceiver(smsReceiver)
        } catch (e: Exception) {
            Timber.d("can't unregisterReceiver the smsVerificationReceiver")
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view lifecycle. On page two (child 1), Back returns to page one and stops
        // the countdown; on page one it leaves the screen.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (requireView().findViewById<ViewFlipper>(R.id.login_flipper).displayedChild == 1) {
                        requireView().findViewById<ViewFlipper>(R.id.login_flipper)
                            .showPrevious()
                        updateCountdown(this@LoginFrag, false)
                    } else {
                        NavHostFragment.findNavController(this@LoginFrag)
                            .navigateUp()
                    }
                }
            })

        // Tapping the background hides the soft keyboard from whichever view has focus.
        view.setOnClickListener {
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager)
                .hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)
        }

        // Styles the privacy label with the same underline plus primary-colour spans as the
        // countdown text.
        requireView().findViewById<AppCompatTextView>(R.id.login_1_privacy_txt)
            .apply {
                val privacyBuilder = SpannableStringBuilder()
                val color = ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
                val colorSpan = ForegroundColorSpan(color)
                val start = privacyBuilder.length
                privacyBuilder.setSpan(
                    UnderlineSpan(),
                    privacyBuilder.length,
                    privacyBuilder.append(getString(R.string.login1_privacy_txt)).length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                privacyBuilder.setSpan(colorSpan, start, privacyBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                text = privacyBuilder
            }
        requireView().findViewById<AppCompatCheckBox>(R.id.login_1_privacy_chb)
            .setOnCheckedChangeListener(PrivacyCheckListener(this))
        requireView().findViewById<AppCompatTextView>(R.id.login_1_privacy_txt)
            .setOnClickListener(
                SubmitClickListener(this)
            )
        requireView().findViewById<LinearLayout>(R.id.login_1_et_view).setOnClickListener(
            PhoneFieldClickListener(this)
        )

        requireView().findViewById<AppCompatButton>(R.id.login_1_btn).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.login_1_et).apply {
            addTextChangedListener(PhoneTextWatcher(this@LoginFrag))
            setOnEditorActionListener(ButtonEditorActionListener(this@LoginFrag))
        }
        requireView().findViewById<AppCompatButton>(R.id.login_1_btn).setOnClickListener(
            PhoneSubmitClickListener(this)
        )
        // The keyboard is shown in a posted task so that it runs after the field has taken focus.
        requireView().findViewById<AppCompatEditText>(R.id.login_1_et).apply {
            requestFocus()
            post(ShowKeyboardTask(this))
        }

        // Every value is cast to ErrorJson, so this observer expects the view model to deliver
        // that type on success.
        loginViewModel.codeResult.observe(viewLifecycleOwner) {
            it as ErrorJson
            loadingDialog.dismiss()
            // The receiver is registered before the consent request starts, so a broadcast that
            // arrives right after the request is not missed.
            val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            // Only Play services, which holds SEND_PERMISSION, may deliver the code broadcast.
            // From Android 13 a receiver for another app's broadcast must say it is exported.
            if (Build.VERSION.SDK_INT >= 33) requireActivity().registerReceiver(smsReceiver,
                intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
            else requireActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
            // With a null sender, a message from any number can trigger the consent prompt.
            SmsRetriever.getClient(requireContext()).startSmsUserConsent(null).also {
                Timber.d("request for read sms was: " + it.isSuccessful)
            }
            QuickMsg(this, getString(R.string.login_sms_request), true)
            // Moves to page two (child 1), the index the Back handler checks.
            requireView().findViewById<ViewFlipper>(R.id.login_flipper).showNext()
            run {//fill sender
                val sender = phoneNumber
                // The count is reset before the first tick is posted below, so each visit to page
                // two starts at 60.
                secondsLeft = resendDelaySeconds
                requireView().findViewById<ViewFlipper>(R.id.login_flipper).apply {
                    findViewById<AppCompatTextView>(R.id.login_2_txt)
                        .apply {
                            // For example, a phoneNumber of 9121234567 gives "989121234567+".
                            text = String.format(getString(R.string.login2_sender), "98$sender+")
                        }
                    // The code button starts disabled, and LoginButtonToggle on the PIN field
                    // receives the flipper.
                    findViewById<AppCompatButton>(R.id.login_2_btn).isEnabled = false
                    findViewById<AppCompatEditText>(R.id.login_2_et)
                        .makePinPlaceHolder(callback = LoginButtonToggle(this))
                    findViewById<AppCompatEditText>(R.id.login_2_et)
                        .setOnEditorActionListener(FlipperEditorActionListener(this))
                    findViewById<AppCompatButton>(R.id.login_2_btn)
                        .setOnClickListener(CheckCodeClickListener(this, this@LoginFrag, sender))
                    // Starts the tick chain; the first tick, one second later, shows 0:59.
                    handler.postDelayed(countdownRunnable, 1000)
                    findViewById<AppCompatTextView>(R.id.login_2_timer_txt)
                        .setOnClickListener(ResendCodeClickListener(this@LoginFrag, sender))
                    findViewById<AppCompatTextView>(R.id.login_2_support_txt)
                        .setOnClickListener(EmailSupportClickListener(this@LoginFrag, sender))

                    findViewById<AppCompatEditText>(R.id.login_2_et).apply {
                        requestFocus()
                        post(ShowKeyboardTask(this))
                    }
                }
            }
        }
        // After a successful resend, a message dialog that can't be cancelled is shown and the
        // countdown restarts from 60.
        loginViewModel.updateCodeResult.observe(viewLifecycleOwner) {
            it as ErrorJson
            loadingDialog.dismiss()
            MyDialog(MyDialogType.Message).apply {
                setMessageContent(
                    this@LoginFrag.getString(R.string.resend_code_title),
                    this@LoginFrag.getString(R.string.resend_code_msg),
                    null,
                    ContextCompat.getColor(this@LoginFrag.requireContext(), R.color.verify)
                )
                isCancelable = false
            }.showNow(parentFragmentManager, "resendVerifyCode")
            run {
                secondsLeft = resendDelaySeconds
                // Inside a plain run block, this is still the fragment.
                updateCountdown(this, true)
            }
        }
        loginViewModel.loginResult.observe(viewLifecycleOwner) {
            it as LoginJson
            loadingDialog.dismiss()
            // The activity is finished after navigating so that Back from the main activity
            // doesn't return to login.
            NavHostFragment.findNavController(this).navigate(R.id.action_loginFrag_to_mainActivity, Bundle())
            activity?.finish()
        }
    }

    /**
     * Observes every value of messages. The loading dialog is dismissed only if it is added, since
     * it may not be showing. A dialog appears only when the event carries an error.
     */
    class ErrorObserver(val fragment: LoginFrag) : Observer<Any> {
        override fun onChanged(response: Any) {
            response as ResultEvent<*>
            if (fragment.loadingDialog.isAdded)
                fragment.loadingDialog.dismiss()
            if (response.error != null)
                // The observer and the event are passed on so that the dialog's retry can reach
                // the fragment and choose the request by the event's type.
                showErrorDialog(fragment, response.error!!, ErrorDialogListener(this, response))//any error dialog
        }
    }
}
