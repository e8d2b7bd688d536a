/*
 * Blanks every tab's label, so the mediated TabLayout shows unlabeled markers, one per slider
 * page.
 */
package ir.meldemex.govahinameplus.ui.publicInfo

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

object EmptyTabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = ""
    }
}
