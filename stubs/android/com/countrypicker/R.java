// Stand-in for the resource class of the country picker library (not served). The library's flag
// drawables (drawable/flag_<iso code>) are not served either, so the drawable class declares none
// and a lookup by name finds nothing: rows then show the name without a flag.
package com.countrypicker;

public final class R {

    public static final class drawable {
    }
}
