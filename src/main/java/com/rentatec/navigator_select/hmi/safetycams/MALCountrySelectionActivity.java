package com.rentatec.navigator_select.hmi.safetycams;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Lets the user pick the home country for the mobile speed camera warnings. The choice is stored
 * as ISO 3166 alpha-3 code in the install preference "mal_home_country".
 */
public class MALCountrySelectionActivity extends NavigatorBaseActivity {

    /** A country as the list shows it: its name in the user's language, and its code. */
    private static class Country implements Comparable<Country> {
        final String name;
        final String code;

        Country(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public int compareTo(Country other) {
            return name.compareToIgnoreCase(other.name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle(R.string.TXT_HOME_COUNTRY);
        setToolbarNavigationType(ToolbarNavigationType.BACK);

        final List<Country> countries = new ArrayList<Country>();
        for (String isoCode : Locale.getISOCountries()) {
            Locale locale = new Locale("", isoCode);
            try {
                countries.add(new Country(locale.getDisplayCountry(), locale.getISO3Country()));
            } catch (MissingResourceException e) {
                // a region without alpha-3 code has no speed camera data either
            }
        }
        Collections.sort(countries);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<Country>(this, android.R.layout.simple_list_item_1, countries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getSharedPreferences("install_preferences", Context.MODE_PRIVATE).edit()
                        .putString("mal_home_country", countries.get(position).code).apply();
                finish();
            }
        });
    }
}
