/*
 * Shows the premium purchase screen and drives it through the activity-scoped PremiumViewModel,
 * which QAFragment also uses. Once the view exists, it reveals the overlay, registers three
 * observers that each receive this fragment, shows a loading dialog and asks the view model for
 * premium info with the current offCode. The purchase button shows the same dialog again and calls
 * purchase with offCode, and the QA button navigates to QAFragment. Replies arrive only through
 * the observers, so they are registered before either request is made.
 */
package ir.meldemex.govahinameplus.ui.premium

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType
import premium.PremiumBannerObserver
import premium.PremiumViewModel
import premium.PremiumErrorObserver
import premium.PurchaseObserver

class PurchaseFragment : Fragment() {

    /*************** ViewModel ***************/

    val viewModel: PremiumViewModel by activityViewModels()

    val initialDialog = MyDialog(MyDialogType.Loading)

    /**
     * The discount code sent with the offer and the payment; none is entered yet.
     */
    var offCode: String? = null

    var pendingMessage = ""

    // Created before the fragment is attached, so the text comes from the application context
    val loadingDialog: MyDialog = MyDialog(MyDialogType.Loading).apply {
        // Back and outside taps cannot close this dialog, and both listener callbacks are ignored;
        // the observers dismiss it.
        setCancelable(false)
        setListener(object : MyDialogListener{
            override fun onBtnClicked() {
                // do nothing
            }

            override fun onDismiss() {
                // do nothing
            }
        })
        setLoadingContent(CoreHelper.contextGetter().getString(R.string.loading_msg))
    }

    /*************** Android ***************/


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_premium_purchase, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val purchaseOverlay = requireView().findViewById<FrameLayout>(R.id.overlay)

        purchaseOverlay.visibility = View.VISIBLE


        // These observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and registered again when it is recreated, for example on returning from
        // QAFragment.
        viewModel.resultEvent.observe(viewLifecycleOwner, PremiumErrorObserver(this))

        viewModel.premiumRequest.observe(viewLifecycleOwner, PremiumBannerObserver(this))
        viewModel.purchaseEvent.observe(viewLifecycleOwner, PurchaseObserver(this))
        requireView().findViewById<AppCompatButton>(R.id.purchase_purchase_btn).setOnClickListener {
            // One dialog instance is reused, and showing a DialogFragment that is already added
            // throws, so the dialog is shown only when it is not added.
            if (!loadingDialog.isAdded) loadingDialog.showNow(childFragmentManager, "purchase")
            viewModel.purchase(offCode)
        }
        requireView().findViewById<AppCompatButton>(R.id.purchase_qa_btn).setOnClickListener {
            findNavController().navigate(R.id.action_purchaseFragment_to_qaFragment)
        }

        //Fetch purchase info
        loadingDialog.showNow(childFragmentManager, "loading purchase info")
        // This runs on every view creation, so premium info is requested again each time the
        // screen is rebuilt.
        viewModel.getPremium(offCode)

    }

    /******************* static ****************************/

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
