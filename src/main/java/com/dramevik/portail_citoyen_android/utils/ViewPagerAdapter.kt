/*
 * Feeds a ViewPager2 from a mutable list of fragment instances and identifies each page by its
 * fragment's hash code. Inserts, replacements and removals made through add, refreshFragment and
 * remove notify the pager so it can update.
 */
package com.dramevik.portail_citoyen_android.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(
    fm: FragmentManager,
    var fragments: MutableList<Fragment>,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fm, lifecycle)  {

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * These ids must agree with containsItem, and both use the same hash. A replacement fragment
     * therefore gets a new id, and the pager treats it as a new page.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }
    fun add(index: Int, fragment: Fragment) {
        fragments.add(index, fragment)
        notifyItemInserted(index)
    }
    fun refreshFragment(index: Int, fragment: Fragment) {
        fragments[index] = fragment
        notifyItemChanged(index)
    }
    fun remove(index: Int) {
        fragments.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun containsItem(itemId: Long): Boolean {
        return fragments.any { it.hashCode().toLong() == itemId }
    }

}
