/*
 * Shows five intro pages in a horizontal pager, with a tab strip as the page indicator and one
 * button that moves forward through them. A mediator links the tab strip to the pager, and then
 * the strip's last tab is removed. A page callback hides the strip and changes the button text on
 * the final page. The button advances one page at a time, and on the final page it navigates to
 * the login screen; each time the fragment resumes, the pager returns to the first page.
 */
package ir.meldemex.govahinameplus.ui.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.list.ImageSource.ResourceImage
import ir.meldemex.govahinameplus.R
import pager.IntroPage
import pager.IntroPagerAdapter

class IntroFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.frag_intro, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the back stack, so the intro restarts at
        // page 0; the view already exists here because onViewCreated ran earlier.
        requireView().findViewById<ViewPager2>(R.id.intro_viewPager).setCurrentItem(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list order sets the order shown; the last entry is the page that switches the button
        // to the start text and triggers navigation.
        val pagerItems = listOf(
            IntroPage(
                ResourceImage(R.drawable.intro1),
                getString(R.string.intro_1_title),
                getString(R.string.intro_1)
            ),
            IntroPage(
                ResourceImage(R.drawable.intro2),
                getString(R.string.intro_2_title),
                getString(R.string.intro_2)
            ),
            IntroPage(
                ResourceImage(R.drawable.intro3),
                getString(R.string.intro_3_title),
                getString(R.string.intro_3)
            ),
            IntroPage(
                ResourceImage(R.drawable.intro4),
                getString(R.string.intro_4_title),
                getString(R.string.intro_4)
            ),
            IntroPage(
                ResourceImage(R.drawable.intro5),
                getString(R.string.intro_5_title),
                getString(R.string.intro_5)
            )
        )

        val pagerAdapter = IntroPagerAdapter(pagerItems)
        val pager = requireView().findViewById<ViewPager2>(R.id.intro_viewPager)
        pager.adapter = pagerAdapter
        pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // remove over scroll
        (pager.getChildAt(0) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        // Leaves every tab untitled, so the tabs act only as position markers.
        val customTabConfigurationStrategy = object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                // Customize the tab appearance
                tab.text = "" // Set the tab title
            }
        }
        val tab =
            TabLayoutMediator(requireView().findViewById(R.id.intro_tabLayout), pager, customTabConfigurationStrategy)
        // attach has to run before removeTabAt, since the mediator is what creates one tab per
        // page.
        tab.attach()

        // remove the tab of the last page
        val endTabIndex = pagerItems.size - 1
        val defaultTabPosition = requireView().findViewById<TabLayout>(R.id.intro_tabLayout)
        // With five pages, the tab at index 4 is removed, leaving four; the strip is hidden on
        // that page anyway by the callback below.
        defaultTabPosition.removeTabAt(endTabIndex)

        val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // pagerItems.size - 1 is 4 here, the final page.
                if (position == pagerItems.size - 1) {
                    requireView().findViewById<AppCompatButton>(R.id.intro_btn)
                        .setText(getString(R.string.start_txt))
                    requireView().findViewById<TabLayout>(R.id.intro_tabLayout).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.intro_btn)
                        .setText(getString(R.string.next_txt))
                    requireView().findViewById<TabLayout>(R.id.intro_tabLayout).visibility = View.VISIBLE
                }

            }
        }
        // Fires for swipes as well as button presses, so the button text and strip visibility
        // follow either way of changing pages.
        pager.registerOnPageChangeCallback(pageChangeCallback)



        requireView().findViewById<AppCompatButton>(R.id.intro_btn).setOnClickListener {
            // On pages 0 to 3 this moves one page ahead, which also triggers the callback above;
            // on page 4 it navigates, passing an empty Bundle as arguments.
            if (pager.currentItem != pagerItems.lastIndex) pager.setCurrentItem(
                pager.currentItem + 1
            ) else findNavController().navigate(R.id.action_intoFragment_to_loginFrag, Bundle())
        }


    }
}
