/*
 * Opens the content screen for a tapped slide. It first stores the slider content type and the
 * slide's id on the shared view model, then passes that view model and the slide's title as
 * navigation arguments.
 */
package ir.meldemex.govahinameplus.ui.publicInfo

import android.os.Bundle
import common.SliderCapsule
import common.SliderListener
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.PIContentType
import androidx.navigation.fragment.NavHostFragment

class SliderClickListener(private val owner: InfoFragment) : SliderListener {
    override fun onSliderClicked(dataCapsule: SliderCapsule) {
        owner.viewModel.setContentType(PIContentType.slider)
        owner.viewModel.setSubcategoryId(dataCapsule.id)
        val bundle = Bundle()
        bundle.putParcelableArray(owner.getString(R.string.content_viewModel_key),
            arrayOf(owner.viewModel))
        bundle.putString("title", dataCapsule.title)
        NavHostFragment.findNavController(owner).navigate(R.id.action_infoFragment_to_contentFragment, bundle)
    }
}
