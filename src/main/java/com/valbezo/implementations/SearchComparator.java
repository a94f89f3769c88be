/*
 * Orders search results by first name, compared case-sensitively as plain Strings.
 */
package com.valbezo.implementations;

import com.valbezo.parsejson.SearchJSON;

import java.util.Comparator;

public class SearchComparator implements Comparator<SearchJSON> {
    @Override
    public int compare(SearchJSON lhs, SearchJSON rhs) {
        return lhs.getFname().compareTo(rhs.getFname());
    }
}
