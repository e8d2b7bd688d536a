/*
 * Shows a list of note topics from an activity-scoped NoteViewModel and opens a content screen
 * when a tile is tapped. onCreateView subscribes to the view model's message events, showing an
 * error dialog with ErrorDialogListener for each event whose error is non-null, and then asks for
 * the note list before inflating the layout. onViewCreated prepares the RecyclerView and toolbar
 * elevation, and on each topics emission hides the progress bar and installs a new TileAdapter. A
 * tap stores the tile id on the shared view model and navigates with that view model and the title
 * in a bundle; locked tiles first go through an ad dialog unless the app is purchased.
 */
package ir.meldemex.govahinameplus.ui.summary.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.TileAdapter
import app.list.RcAdaptor1SimpleTileCapsule
import app.list.TileListener
import app.notes.viewmodel.NoteViewModel
import ir.meldemex.govahinameplus.R
import event.ResultEvent
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.ShowAdsDialogInterface
import ir.meldemex.govahinameplus.tools.getHomeVM
import ir.meldemex.govahinameplus.tools.showAdsDialog
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity

class NoteFragment : Fragment(), TileListener {
    /**
     * Scoped to the activity, so other fragments in the same activity get this instance;
     * ErrorDialogListener also reloads through it.
     */
    val viewModel by activityViewModels<NoteViewModel>()

    override fun onTileClicked(item: RcAdaptor1SimpleTileCapsule, position: Int) {
        // Locked items open only after an ad, unless the app is purchased
        if (item.locked && getHomeVM().isPurchased().not()) {

            showAdsDialog(this, object : ShowAdsDialogInterface {
                override fun onSuccess() {
                    // The id is set only when the ad succeeds, while navigation waits for onClosed
                    // with a true flag.
                    viewModel.setSubcategoryId(item.id)
                }

                override fun onClosed(confirned: Boolean) {
                    if (confirned) {
                        val bundle = Bundle()
                        bundle.apply {
                            // The view model travels as a one-element Parcelable array under a key
                            // from string resources.
                            putParcelableArray(
                                getString(R.string.content_viewModel_key),
                                arrayOf(viewModel)
                            )
                            putString("title", item.title)
                        }
                        NavHostFragment.findNavController(this@NoteFragment).navigate(R.id.action_notesFragment_to_contentFragment, bundle)
                    }
                }

                // On failure nothing happens: no id is stored and no navigation occurs.
                override fun onFailed() {

                }
            })

        } else {
            // Unlocked tiles, or any tile once purchased, set the id before navigating, so the
            // passed view model already carries it.
            viewModel.setSubcategoryId(item.id)
            val bundle = Bundle()
            bundle.apply {
                putParcelableArray(getString(R.string.content_viewModel_key), arrayOf(viewModel))
                putString("title", item.title)
            }
            NavHostFragment.findNavController(this).navigate(R.id.action_notesFragment_to_contentFragment, bundle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel.messageEvent.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(value: Any?) {
                // Every emission must be a ResultEvent, or this cast throws.
                val result = value as ResultEvent<*>
                val error = result.error
                if (error != null) {
                    showErrorDialog(
                        this@NoteFragment,
                        error,
                        ErrorDialogListener(this@NoteFragment, result)
                    )
                }
            }
        })
        // Runs on every view creation, so coming back to this screen requests the list again.
        viewModel.loadNoteList()
        return inflater.inflate(R.layout.frag_mode_1, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.frag_mode1_msg_txt).apply {
            text = null
            visibility = View.GONE
        }

        val rc = requireView().findViewById<RecyclerView>(R.id.frag_mode1_rc)
        rc.layoutManager = LinearLayoutManager(rc.context, RecyclerView.VERTICAL, false)
        rc.setHasFixedSize(true)
        // Lets the enclosing NestedScrollView handle scrolling for the list.
        rc.isNestedScrollingEnabled = false


        val scr = requireView().findViewById<NestedScrollView>(R.id.frag_mode1_nestedScrollView)

        HandleToolbarElevation(scr, requireActivity() as MainActivity)




        viewModel.topics.observe(viewLifecycleOwner, object : Observer<List<RcAdaptor1SimpleTileCapsule>?> {
            override fun onChanged(value: List<RcAdaptor1SimpleTileCapsule>?) {

                // The progress bar is hidden when the first list arrives.
                requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility =
                    View.GONE

                val rc = requireView().findViewById<RecyclerView>(R.id.frag_mode1_rc)
                rc.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                    rc.context,
                    R.anim.rc_layout_animation
                )
                // The emitted list must be an ArrayList for this cast, and purchase state is read
                // once per emission.
                rc.adapter = TileAdapter(
                    value as ArrayList<RcAdaptor1SimpleTileCapsule>,
                    this@NoteFragment,
                    getHomeVM().isPurchased()
                )
            }
        })

    }
}
