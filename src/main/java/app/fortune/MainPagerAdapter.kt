/*
 * Supplies the four main tabs: titles sets the page count and tab labels, and getItem returns a
 * new fragment for positions 0 to 3, matched by index to titles, and null for any other position.
 */
package app.fortune

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val titles = arrayOf("Horoscope", "Tarot Reading", "Tarot Spreads", "My Log");

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position];
    }

    override fun getItem(pos: Int): Fragment? {
        when (pos) {
            0->return HoroscopeFragment();
            1->return TarotReadingFragment();
            2->return SpreadFragment();
            3->return HistoryFragment();
        }
        return null;
    }
}
