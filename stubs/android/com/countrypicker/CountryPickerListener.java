// Stand-in for the country picker library (not served): told which country the user picked.
// a(name, code) = onSelectCountry.
package com.countrypicker;

public interface CountryPickerListener {

    /** onSelectCountry */
    void a(String name, String code);
}
