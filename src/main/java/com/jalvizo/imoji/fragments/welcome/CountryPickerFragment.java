/*
 * Shows a searchable list of countries and reports the one tapped to a listener. The country table
 * is read from a string resource as JSON, turned into Country objects keyed by code, and sorted by
 * name. A second list holds the subset that matches the search box and backs the list adapter.
 * Each edit of the search text rebuilds that subset and refreshes the adapter, and a tap looks up
 * the country at the tapped position in the subset.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.countrypicker.Country;
import com.countrypicker.CountryListAdapter;
import com.countrypicker.CountryPickerListener;
import com.jalvizo.imoji.fbmessenger.prod.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CountryPickerFragment extends Fragment implements Comparator<Country>
{
  private EditText searchEditText;
  private ListView listView;

  private List<Country>
      countries;

  List<Country>
      filteredCountries;

  /**
   * Receives the chosen country's name and code; while this is null, taps are ignored.
   */
  CountryPickerListener
      listener;

  private CountryListAdapter
      adapter;

  /**
   * Sorts by name in plain String order, which is case-sensitive: "Chad" sorts before "China"
   * because 'a' precedes 'i'.
   */
  public int compare(Country o1, Country o2)
  {
    return compareByName(o1, o2);
  }

  private List<Country> loadCountries()
  {
    // Parses only on the first call, while countries is still null.
    if(countries == null)
    {
      try
      {
        countries = new ArrayList<Country>();
        String json = readCountriesJson(getActivity());

        Log.d("countrypicker", "country: " + json);
        JSONObject object = new JSONObject(json);
        // Each key is taken as a country code and its string value as the name; JSONObject gives
        // no key order, hence the sort below.
        Iterator<String> keys = object.keys();
        while(keys.hasNext())
        {
          String key = keys.next();
          Country country = new Country();
          country.setCode(key);
          country.setName(object.getString(key));
          countries.add(country);
        }
        Collections.sort(countries, this);
        // The filtered list starts with every country, so an empty search shows the full list.
        filteredCountries = new ArrayList<>();
        filteredCountries.addAll(countries);

        return countries;
      } catch (Exception e)
      {
            e.printStackTrace();
      }
    }
    return null;
  }

  // The countries string resource holds Base64-encoded JSON.
  private static String readCountriesJson(Context context) throws UnsupportedEncodingException
  {
    String contents = context.getResources().getString(R.string.countries);
    byte[] dataBytes = Base64.decode(contents, Base64.DEFAULT);
    return new String(dataBytes, "UTF-8");
  }


  public static CountryPickerFragment newInstance()
  {
    CountryPickerFragment fragment = new CountryPickerFragment();
    fragment.setArguments( new Bundle() );
    return fragment;
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
  {
    View view = inflater.inflate ( R.layout.country_picker, null);
    loadCountries();
    searchEditText = (EditText) view.findViewById( R.id.country_picker_search );
    listView = (ListView) view.findViewById( R.id.country_picker_listview );

      adapter = new CountryListAdapter(getActivity(), filteredCountries);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
      {
        if(listener != null)
        {
          // The position indexes the filtered list, which is what the adapter shows, not the full
          // list.
          Country country = filteredCountries.get(i);
          listener.onSelectCountry(country.getName(), country.getCode());
        }
      }
    });
    searchEditText.addTextChangedListener(new TextWatcher()
      {
        public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

        public void afterTextChanged(Editable s)
      {
        filterCountries(s.toString());
      }
    });

    return view;
  }




    @SuppressLint("DefaultLocale")
    private void filterCountries(String query)
    {
        // The list is emptied and refilled in place rather than replaced, and notifyDataSetChanged
        // tells the adapter to redraw.
        filteredCountries.clear();

        for(Country country: countries)
        {
            // This is a case-insensitive substring match using English lowercasing; an empty query
            // is contained in every name, so clearing the box restores every country.
            if(country.getName().toLowerCase(Locale.ENGLISH).contains( query.toLowerCase(Locale.ENGLISH) ) )
            {
                filteredCountries.add(country);
            }
        }

        adapter.notifyDataSetChanged();
    }
  public int compareByName(Country o1, Country o2)
  {
    return o1.getName().compareTo(o2.getName());
  }
}
