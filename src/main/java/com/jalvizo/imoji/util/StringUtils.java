/*
 * Wraps each string in single quotes and joins them with commas.
 */
package com.jalvizo.imoji.util;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtils {

    public static String quoteAndJoin(Collection<String> list) {
        List<String> newList = new ArrayList<String>();
        for (String s : list) {
            newList.add("'" + s + "'");
        }
        // ["a", "b"] gives "'a','b'"; an empty collection gives an empty string.
        return Joiner.on(",").join(newList);

    }
}
