/*
 * Handles a tap on an item in a category list. It points the shared view model at that item within
 * this category and starts the content request. It then navigates to the content screen, with the
 * view model itself passed in the arguments as a parcelable.
 */
package app.publicinfo

import android.os.Bundle
import app.list.RcAdaptorInfoCategoryCapsule
import app.list.CategoryListener
import androidx.navigation.fragment.NavHostFragment
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.MainPICategoryJson
import ir.meldemex.govahinameplus.model.jsonClasses.PIContentType
import ir.meldemex.govahinameplus.ui.publicInfo.InfoFragment

class CategoryContentCallback(
    private val infoFragment: InfoFragment,
    private val category: MainPICategoryJson
) : CategoryListener {
    override fun onCategoryClicked(dataCapsule: RcAdaptorInfoCategoryCapsule, adapterPosition: Int) {
        // Content type and categoryId must be set before setSubcategoryId, which reads both. The
        // category type makes the request carry categoryId.
        infoFragment.viewModel.setContentType(PIContentType.category)
        infoFragment.viewModel.categoryId = category.id
        infoFragment.viewModel.setSubcategoryId(dataCapsule.id)
        val bundle = Bundle().apply {
            // InfoViewModel writes only a marker int to a parcel, so an instance rebuilt from this
            // Bundle is new and empty and carries none of the state set above.
            putParcelableArray(
                infoFragment.getString(R.string.content_viewModel_key),
                arrayOf(infoFragment.viewModel)
            )
            // The item's content text becomes the content screen's title.
            putString("title", dataCapsule.content)
        }
        NavHostFragment.findNavController(infoFragment)
            .navigate(R.id.action_infoFragment_to_contentFragment, bundle)
    }
}
