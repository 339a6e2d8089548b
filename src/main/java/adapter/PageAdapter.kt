package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The preview's pager: its single page shows the content rows. */
class PageAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * There is exactly one page, so getItem can ignore its position.
     */
    override fun getCount(): Int = 1

    override fun getItem(position: Int): Fragment = ContentRowsFragment()
}
