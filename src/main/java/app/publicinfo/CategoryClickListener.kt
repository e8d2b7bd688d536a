/*
 * Click handler for a category on the info screen. It starts loading that category's posts in the
 * shared view model, then navigates to the category screen with the category name as the title
 * argument.
 */
package app.publicinfo

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.MainPICategoryJson
import ir.meldemex.govahinameplus.ui.publicInfo.InfoFragment

class CategoryClickListener(
    private val infoFragment: InfoFragment,
    private val category: MainPICategoryJson
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // fetchCategoryPosts sets categoryPage to null at once, so observers see no stale category
        // before the new page arrives.
        infoFragment.viewModel.fetchCategoryPosts(category.id)
        val controller: NavController = NavHostFragment.findNavController(infoFragment)
        // Navigation arguments for the category page; the title is required
        val name = category.name
        // A null name throws only after the fetch has been launched, and no navigation happens.
        if (name == null) {
            throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
        val bundle = Bundle()
        bundle.putString("title", name)
        controller.navigate(R.id.action_infoFragment_to_infoCategoryFragment, bundle)
    }

}
