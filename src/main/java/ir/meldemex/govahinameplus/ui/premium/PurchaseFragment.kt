package ir.meldemex.govahinameplus.ui.premium

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType
import premium.PremiumRequestObserver
import premium.PremiumViewModel
import premium.PurchaseResultObserver

class PurchaseFragment : Fragment() {

    /*************** ViewModel ***************/

    val viewModel: PremiumViewModel by activityViewModels()

    private val initialDialog = MyDialog(MyDialogType.Loading)

    var pendingMessage = ""

    // Created before the fragment is attached, so the text comes from the application context
    private val loadingDialog: MyDialog = MyDialog(MyDialogType.Loading).apply {
        // Back and outside taps cannot close this dialog, and both listener callbacks are ignored,
        // so nothing in this class dismisses it.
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
        return inflater.inflate(R.layout.frag_premium_purchase, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The purchase overlay starts visible each time the view is created.
        val purchaseOverlay = requireView().findViewById<FrameLayout>(R.id.overlay)

        purchaseOverlay.visibility = View.VISIBLE


        // Both observers are tied to the view lifecycle and registered before the fetch starts, so
        // they receive the outcome of getPremium.
        viewModel.resultEvent.observe(viewLifecycleOwner, PurchaseResultObserver(this))

        viewModel.premiumRequest.observe(viewLifecycleOwner, PremiumRequestObserver(this))

        //Fetch purchase info
        loadingDialog.showNow(childFragmentManager, "loading purchase info")
        // showNow adds the dialog synchronously, so it is already on screen when the request is
        // issued.
        viewModel.getPremium(null)

    }

    /******************* static ****************************/

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
