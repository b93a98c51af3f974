/*
 * Builds the country list for a country picker and finds each country's flag drawable. The list
 * comes from a Base64-encoded JSON string resource mapping codes to names; it is parsed once,
 * sorted by name, cached in a static field and handed out as a copy.
 */
package com.jalvizo.imoji.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.countrypicker.Country;
import com.jalvizo.imoji.fbmessenger.prod.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CountryPickerUtil {

    private static ArrayList<Country> countries;

    /**
     * Returns a new list each call, so callers may modify it; returns null when loading or parsing
     * throws on the first load.
     */
    public static List<Country> getCountries(Context context) {
        if (countries == null) {
            try {
                countries = new ArrayList<Country>();
                String countriesJson = loadCountriesJson(context);
                Log.d("countrypicker", "country: " + countriesJson);
                JSONObject jsonObject = new JSONObject(countriesJson);

                //countries will be filled with country objects
                Iterator<?> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Country country = new Country();
                    country.setCode(key);
                    country.setName(jsonObject.getString(key));
                    countries.add(country);
                }
                // Sorted by name with String.compareTo, which orders by character code rather than
                // locale rules.
                Collections.sort(countries, new Comparator<Country>() {
                    @Override
                    public int compare(Country lhs, Country rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return new ArrayList<Country>(countries);
    }

    /**
     * The resource holds Base64 text whose decoded bytes are UTF-8 JSON.
     */
    private static String loadCountriesJson(Context context) throws UnsupportedEncodingException {
        String countriesJson = context.getResources().getString(R.string.countries);
        byte[] data = Base64.decode(countriesJson, Base64.DEFAULT);
        return  new String(data, "UTF-8");
    }

    /**
     * Get flag resource ID of the given country object.
     *
     * @param country country object
     * @return resource ID of drawable
     */
    public static int getFlagResId(Country country) {
        // A code "US" becomes "flag_us"; Locale.ENGLISH keeps the lowercasing independent of the
        // device locale.
        return getDrawableId("flag_" + country.getCode().toLowerCase(Locale.ENGLISH));
    }

    private static int getDrawableId(String name) {
        int resId = -1;

        try {
            // Reads the static int field of that name from the library's drawable resource class
            // by reflection.
            resId = com.countrypicker.R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
        }
        // Stays -1 when no such field exists or it cannot be read.
        return resId;
    }


}
