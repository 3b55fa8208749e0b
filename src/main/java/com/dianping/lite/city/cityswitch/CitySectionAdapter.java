/*
 * Provides fast-scroll section indexing for the city list, with fixed sections for history, hot
 * cities and A to Z. A section maps to the first search result whose first letter or header string
 * equals the section title, offset by the city adapter's row count.
 */
package com.dianping.lite.city.cityswitch;

import android.widget.SectionIndexer;

import com.dianping.lite.city.adapter.MergeAdapter;
import com.dianping.lite.data.City;

public class CitySectionAdapter extends MergeAdapter implements SectionIndexer {

    private CityListAdapter cityAdapter;
    private SearchResultAdapter searchAdapter;
    protected final String[] sectionTitles = {
            "历史", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public CitySectionAdapter(CityListAdapter cityAdapter, SearchResultAdapter searchAdapter) {
        this.cityAdapter = cityAdapter;
        this.searchAdapter = searchAdapter;
    }

    @Override
    public int getPositionForSection(int section) {
        int total = 0;
        if (cityAdapter != null) {
            total = cityAdapter.getCount();
        }
        // Section 0 and out-of-range sections map to position 0, and a letter with no match
        // returns -1. For example, section 2 is A: with 3 city rows and a header A at search index
        // 5, the result is 8.
        if (section <= 0 || section >= sectionTitles.length) {
            return 0;
        }
        String name = sectionTitles[section];
        if (searchAdapter != null && searchAdapter.items != null) {
            int searchResultCount = searchAdapter.items.size();
            for (int i = 0; i < searchResultCount; i++) {
                Object obj = searchAdapter.items.get(i);
                if ((obj instanceof City) && ((City) obj).getFirstLetter().equals(name)) {
                    return total + i;
                }
                if ((obj instanceof String) && obj.equals(name)) {
                    return total + i;
                }
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

}
