/*
 * Gathers app-wide helpers: error messages for API results, shared-preferences access, and UI
 * tweaks for fonts, toasts, the keyboard, toolbar elevation and dialogs. It also provides a
 * PIN-style input mask for EditText. Many helpers take their Context from
 * CoreHelper.contextGetter() instead of a parameter, so that context must be available before they
 * run. The homeVM property holds a shared HomeDataClass and must be assigned through setHomeVM
 * before any read.
 */
package ir.meldemex.govahinameplus.tools

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity

import app.callresult.ApiResult

import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType

import java.util.Locale

/**
 * Builds a new ErrorJson from string resources on every call; no button text is set.
 */
fun ApiResult.NetworkError.getCommonMessage() = ErrorJson(CoreHelper.contextGetter().getString(R.string.networkError_title),
        CoreHelper.contextGetter().getString(R.string.networkError_msg))


/**
 * Ignores the HTTP error's own details and builds the same resource-based no-data title and
 * get-data message on every call, with no button text set.
 */
fun ApiResult.HttpError.getConnectionError() = ErrorJson(CoreHelper.contextGetter().getString(R.string.error_noData_title),
        CoreHelper.contextGetter().getString(R.string.error_getData_msg))


/******************************************/
//                Extensions               /
/******************************************/

// =================== Utils =================== //


fun getValidFlavor(): String {
    // Picks a tag by checking which flavor string resource equals the literal "googlePlay".
    // Branches are tried in order, so the first match wins. In the second and third branches,
    // getPackageInfo throws NameNotFoundException when that package is not installed, which yields
    // an empty string. A tag is returned only when the package is present, and no match also gives
    // an empty string.
    val context = CoreHelper.contextGetter()
    return when {
        "googlePlay" == context.getString(R.string.flavor_googlePlay) -> ""
        "googlePlay" == context.getString(R.string.flavor_cafeBazaar) -> try {
            context.packageManager.getPackageInfo("com.farsitel.bazaar", 0)
            "bazaar"

        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        "googlePlay" == context.getString(R.string.flavor_myket) -> try {

            context.packageManager.getPackageInfo("ir.mservices.market", 0)
            "myket"

        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        else -> ""

    }
}


/**
 * Reading this before setHomeVM runs throws UninitializedPropertyAccessException.
 */
lateinit var homeVM: HomeDataClass

/**
 * On the JVM, Kotlin already generates getHomeVM and setHomeVM for the property, so these
 * functions need distinct JVM names to avoid a signature clash; Java callers see homeVMValue and
 * homeVMAssign.
 */
@JvmName("homeVMValue")
fun getHomeVM() = homeVM
@JvmName("homeVMAssign")
fun setHomeVM(value: HomeDataClass) { homeVM = value }

/**
 * Sets both the JVM default locale and this activity's resource configuration to the given
 * language code, so later string lookups through these resources use it.
 */
fun AppCompatActivity.UpdateResources(language: String) {
    val locale = Locale(language)
    Locale.setDefault(locale)
    val res = resources
    val conf = res.configuration
    conf.setLocale(locale)
    res.updateConfiguration(conf, res.displayMetrics)
}

/**
 * Any value of 1 or more is true; 0 and negatives are false, e.g. 2 gives true and -1 gives false.
 */
val Int.toBool get() = this >= 1

// =================== Extensions ==================== //

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    // Only afterTextChanged forwards to the lambda, passing the whole current text. Each call adds
    // another watcher, so calling this twice runs both lambdas on every edit.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}

/**
 * Every preference helper here reads the same private file named by SharedPreferencesName.
 */
fun Context.getPrefs(): SharedPreferences =
    getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE)


/**
 * Returns a fresh Editor; changes persist only after the caller calls apply or commit on it.
 */
fun setPrefs(context: Context = CoreHelper.contextGetter()): SharedPreferences.Editor = context.getPrefs().edit()

fun getPrefs() = CoreHelper.contextGetter().getPrefs()


fun QuickMsg(fragment: Fragment, msg: String, forceLong: Boolean = false) {
    // Shows nothing when the fragment is detached and has no context.
    fragment.context?.let {
        Toast.makeText(it, msg, if (forceLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            .show()
    }
}


fun Activity.getDisplayMetrics(): DisplayMetrics {
    val displayMetrics = DisplayMetrics()
    val windowManager = windowManager
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics
}

fun Activity.isTablet(): Boolean {
    // Width is in density-independent pixels, e.g. 1080 px at density 2.625 gives about 411 dp
    // (not a tablet), while 1600 px at density 2.0 gives 800 dp (tablet); the 600 threshold is
    // inclusive.
    val screenWidth: Float? = getDisplayMetrics().run { widthPixels / density }
    return screenWidth?.let { it >= 600 } ?: false
}

/**
 * A null title, message or button text in the ErrorJson falls back to a string resource, so even
 * an empty ErrorJson yields a full dialog. requireContext throws if the fragment is not attached.
 * showNow adds the dialog synchronously to the child fragment manager, under a tag built from the
 * title.
 */
fun showErrorDialog(fragment: Fragment, errorJson: ErrorJson, listener: MyDialogListener?) {
    MyDialog(MyDialogType.Message).apply {
        setMessageContent(
            title = errorJson.title ?: CoreHelper.contextGetter().getString(R.string.error_noData_title),
            message = errorJson.message ?: CoreHelper.contextGetter().getString(R.string.error_noData_msg),
            titleColor = ContextCompat.getColor(fragment.requireContext(), R.color.error),
            btnText = errorJson.btn ?: CoreHelper.contextGetter().getString(R.string.error_getData_btn)
        )
        if (listener != null)
            setListener(listener)
        showNow(fragment.childFragmentManager, "ErrorDialog-${errorJson.title}")
    }
}



/**
 * Loads the typeface from assets on each call. Direct TextView children get the chosen face.
 * Nested ViewGroups are handled by a recursive call with the default argument, so their TextViews
 * get the regular face. Views that are neither TextView nor ViewGroup are returned unchanged.
 */
fun <T : View> T.applyFont(mainVgIsReg: Boolean = true): T {
    val vg: View = this
    // Load the regular or medium font from the assets
    val context = CoreHelper.contextGetter()
    val defaultTypeface = Typeface.createFromAsset(
        context.assets, context.getString(
            if (mainVgIsReg)
                R.string.fontPath_regular
            else
                R.string.fontPath_medium
        )
    )

    // Apply the default typeface to the main ViewGroup
    if (vg is TextView) {
        vg.typeface = defaultTypeface
    } else if (vg is ViewGroup) {
        for (i in 0 until vg.childCount) {
            val view = vg.getChildAt(i)
            if (view is TextView) {
                // If it's a TextView, set its default typeface
                view.typeface = defaultTypeface
            } else if (view is ViewGroup) {
                // If it's a ViewGroup, recursively apply typeface to its children
                view.applyFont()
            }
        }
    }
    return this
}


fun setTitle(fragment: Fragment, title: String, activity: MainActivity) {
    activity.setToolbarTitle(title)
}

@SuppressLint("ClickableViewAccessibility")
fun EditText.makePinPlaceHolder(
    PLACE_HOLDER_CHAR: CharSequence = "_",
    CODE_SIZE: Int = 4,
    callback: ((Boolean, Int) -> Unit)? = null
) {
    // Snapshot of the text before each edit, used to undo a digit typed past the last slot.
    var previousText = text.toString()

    // An empty field is filled with CODE_SIZE placeholders, e.g. "____" with the defaults, so
    // every later edit starts from a fixed-length string.
    if (text.toString().isEmpty()) {
        val pinHolder = PLACE_HOLDER_CHAR.repeat(CODE_SIZE)
        setText(pinHolder)
    }

    // Disable clipboard interaction with this view
    isLongClickable = false
    movementMethod = null

    maxLines = 1
    inputType = InputType.TYPE_CLASS_NUMBER
    letterSpacing = 0.5f
    maxEms = CODE_SIZE

    // On finger up, the EditText handles the touch first. The cursor then moves to the first
    // placeholder, or to the end when none remain, so typing fills the next empty slot. Returning
    // true consumes the event.
    setOnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            v.onTouchEvent(event)
            val checkLocation = text.indexOf(PLACE_HOLDER_CHAR.toString())
            val selectionCenter = if (checkLocation != -1) checkLocation else text.length
            setSelection(selectionCenter)
            true
        } else {
            false
        }
    }

    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            previousText = text.toString()
            // A change that removes more characters than it inserts, such as a backspace (count 1,
            // after 0), marks the following onTextChanged as a deletion.
            if (count > after)
                isDeleting = true
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val cursorPosition = selectionEnd

            val currentText = s.toString()
            val newText = StringBuilder(currentText)
            // Only edits that break the fixed length are rewritten. The setText calls below
            // re-enter this watcher with a string normally of CODE_SIZE characters, which then
            // passes straight through.
            if (currentText.length != CODE_SIZE) {
                if (isDeleting) {
                    // For a deletion, a placeholder goes back where the character was removed,
                    // e.g. backspace on "123_" at cursor 3 gives "12_" with cursor 2, which is
                    // restored to "12__".
                    newText.insert(cursorPosition, PLACE_HOLDER_CHAR)
                } else {
                    if (cursorPosition < currentText.length) {
                        // For typing, the character after the cursor, normally a placeholder, is
                        // dropped so the new digit overwrites it, e.g. typing 3 into "12__" at
                        // cursor 2 gives "123__" with cursor 3, trimmed to "123_".
                        newText.deleteCharAt(cursorPosition)
                    }
                }

                // Check if the cursor position is at the end of the text
                if (cursorPosition >= currentText.length && !isDeleting) {
                    // If at the end, undo the change
                    setText(previousText)
                    // Typing into a full field, e.g. 5 after "1234", leaves the cursor at 5, so
                    // the text returns to "1234" and the cursor to 4.
                    setSelection(cursorPosition - 1) // Move cursor back
                } else {
                    // Update the text and adjust the cursor position
                    setText(newText.toString())
                    setSelection(cursorPosition)

                    if (callback != null) {
                        // Replaces '_' with spaces and trims. The code counts as complete only
                        // when CODE_SIZE digits remain, e.g. "1234" gives (true, 1234) and "12__"
                        // gives (false, 12). Parsing drops leading zeros, so "0123" reports 123,
                        // and unparsable text reports 0.
                        val finalText = s.toString().replace('_', ' ').trim()

                        val isComplete =
                            finalText.length == CODE_SIZE && finalText.toIntOrNull() != null
                        callback.invoke(isComplete, finalText.toIntOrNull() ?: 0)
                    }
                }
            }

            // Reset so that beforeTextChanged classifies the next edit afresh.
            isDeleting = false
        }

        // Shared by the two callbacks of one edit: set in beforeTextChanged, then read and cleared
        // in onTextChanged.
        private var isDeleting = false

        override fun afterTextChanged(s: Editable?) {}
    })
}

// Prefs
const val WebServiceBaseUrl = "https://api.service.example/api/"

const val SP_ADS_DIALOG_SHOW = "SP_ADS_DIALOG_SHOW"
const val SP_TOKEN = "SP_TOKEN"
const val SP_TOKEN_TYPE = "SP_TOKEN_TYPE"
const val SP_login = "SP_login"

/**
 * Name of the private preferences file behind getPrefs and setPrefs.
 */
const val SharedPreferencesName = "settings"

fun View.showKeyboard() {
    // The nullable cast means a missing input method service is skipped silently.
    val keyboard =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    keyboard?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun HandleToolbarElevation(view: RecyclerView, activity: MainActivity) {
    // dy is the scroll delta of one event, not the list position. Any real scroll up or down
    // raises the toolbar to 20, and only a zero-delta callback lowers it to 0.
    view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (dy == 0)
                activity.setToolbarElevation(0f)
            else
                activity.setToolbarElevation(20f)
        }
    })
}

fun HandleToolbarElevation(view: NestedScrollView, activity: MainActivity) {
    view.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(
            v: NestedScrollView,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            // Elevation drops to 0 only at the very top and rises to 20 only on the event that
            // leaves the top, so further scrolling makes no repeated calls.
            if (scrollY == 0)
                activity.setToolbarElevation(0f)
            else if (oldScrollY == 0)
                activity.setToolbarElevation(20f)
        }
    })
}


// *************************************** /
//                 Interface               /
// *************************************** /

fun showAdsDialog(fragment: Fragment, mListener: ShowAdsDialogInterface) {
    // Navigates with an empty Bundle through the fragment's NavController. findNavController
    // throws IllegalStateException when the fragment is not inside a navigation host.
    NavHostFragment.findNavController(fragment).navigate(R.id.action_global_purchaseFragment, Bundle())
}
