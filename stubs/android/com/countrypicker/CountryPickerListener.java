// Stand-in for the country picker library (not served): told which country the user picked.
package com.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code);
}
