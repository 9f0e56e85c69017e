/*
 * Shows the app's settings screen from R.xml.settings and keeps each preference's summary in step
 * with its stored value. onCreate wires two entries to dialogs that render a raw resource as HTML
 * in a WebView, and it records the country current at creation. onCreateView registers the
 * fragment as a change listener, fills the summaries by calling the listener directly, and builds
 * the country choices from stored country codes. Changing the country asks to restart the process
 * through ProcessPhoenix. Cancelling writes the recorded country back, and that write fires the
 * listener again with firstload set, so no second dialog appears.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragmentContent extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Stays true until the first country refresh from each onCreateView, so that refresh only sets
     * the summary and does not ask to restart. Cancel sets it back to true for the revert write.
     */
    private boolean firstload = true;
    /**
     * Country stored when the fragment was created. Cancel restores this value, so after several
     * changes without a restart it reverts to the original country rather than to the previous
     * choice.
     */
    private String firstCountry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        //finestra tipus alert amb la informació de cada apartat
        Preference myPref1 = findPreference("thanks");
        // The second argument names a raw resource that is looked up by name only when clicked, so
        // raw files called thanks and licence must exist.
        myPref1.setOnPreferenceClickListener(new myOnPreferenceClickListener(R.string.pref_otherinfo_thanks, "thanks"));
        Preference myPref2 = findPreference("applicence");
        myPref2.setOnPreferenceClickListener(new myOnPreferenceClickListener(R.string.pref_otherinfo_licence, "licence"));

        // Read once here and not updated when the country changes later.
        this.firstCountry = AppSharedPreferences.country(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Fills every summary once from the stored values. The preferences argument is never read,
        // so null is passed. A recreated view refreshes the country without asking to restart.
        firstload = true;
        onSharedPreferenceChanged(null, "set_genopts_nowsection");
        onSharedPreferenceChanged(null, "set_genopts_listthumbs");
        onSharedPreferenceChanged(null, "set_genopts_overviewlines");
        onSharedPreferenceChanged(null, "set_genopts_extrainfo");
        onSharedPreferenceChanged(null, "set_genopts_country");
        onSharedPreferenceChanged(null, "set_genopts_channellists");

        // Each stored code becomes an entry value, and the localized display name for that region
        // code becomes its visible label, kept at the same index.
        ArrayList<String> countryList = AppSharedPreferences.countryList(v.getContext());
        ListPreference myPref = (ListPreference) findPreference("set_genopts_country");
        CharSequence[] values = new CharSequence[countryList.size()];
        CharSequence[] entries = new CharSequence[countryList.size()];
        int x = 0;
        for (String value: countryList) {
            values[x] = value;
            Locale loc = new Locale("", value);
            loc.getDisplayCountry();
            entries[x] = loc.getDisplayCountry();
            x++;
        }
        myPref.setEntries(entries);
        myPref.setEntryValues(values);
        // With one country or none there is nothing to switch to, so the choice is disabled.
        findPreference("set_genopts_country").setEnabled(countryList.size() > 1);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Registered again by the next onCreateView.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Opens an alert whose title comes from the given string resource and whose body is a WebView
     * showing the named raw file.
     */
    class myOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
        Integer mTitleResource;
        String mFileName;
        public myOnPreferenceClickListener(Integer titleResource, String fileName) {
            super();
            this.mTitleResource = titleResource;
            this.mFileName = fileName;
        }
        @Override
        public boolean onPreferenceClick(Preference preference) {

            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
            alert.setTitle(getActivity().getResources().getString(this.mTitleResource));

            //Your webview
            WebView wv;
            wv = new WebView(getActivity());

            // getIdentifier resolves the id by name at run time; an unknown name yields 0, and
            // openRawResource then throws Resources.NotFoundException.
            InputStream in_s = getResources().openRawResource(
                    getResources().getIdentifier("raw/"+this.mFileName,"raw",getActivity().getPackageName()));

            BufferedReader reader = new BufferedReader(new InputStreamReader(in_s));
            String s = "";
            try{
                String line = reader.readLine();
                while (line != null) {
                    // Appending a break after each line keeps plain-text line breaks when the text
                    // is rendered as HTML, e.g. "a\nb" becomes "a<br>b<br>".
                    s += line + "<br>";
                    line = reader.readLine();
                }
                reader.close();
            }catch(Exception e){}
            // The HTML is passed as a string with no base URL and an empty history URL.
            wv.loadDataWithBaseURL(null, s,"text/html", "UTF-8","");

            wv.setWebViewClient(new WebViewClient() {
                /**link in the same webview*/
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true tells the WebView that this method handled the navigation
                    // itself.
                    view.loadUrl(url);
                    return true;
                }
            });

            alert.setView(wv).create().show();
            return true;
        }
    }

    /**
     * Sets the summary of the preference named by key from values read through
     * AppSharedPreferences, not from the sharedPreferences argument. Nothing happens when the
     * fragment is detached or the key has no preference on this screen.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        //TODO comprobar que el contexto es correcto
        final Activity activity = getActivity();
        if(activity!=null)
        {
            final Preference myPref = findPreference(key);
            if (myPref != null) {
                if (key.equals("set_genopts_listthumbs")) {
                    String[] entries = getResources().getStringArray(R.array.set_genopts_listthumbs_entries);
                    Integer i = AppSharedPreferences.listThumbs(activity);
                    // The summary is set only when the stored index falls inside the entries
                    // array; otherwise the previous summary stays.
                    if(entries.length>0 && i>=0 && i<entries.length) {
                        myPref.setSummary(entries[i] + "");
                    }
                } else if (key.equals("set_genopts_nowsection")) {
                    myPref.setSummary(AppSharedPreferences.nowNumber(activity) + "");
                } else if (key.equals("set_genopts_overviewlines")) {
                    String[] entries = getResources().getStringArray(R.array.set_genopts_overviewlines_entries);
                    // The stored line count is halved by integer division to get the entry index,
                    // e.g. 4 or 5 lines both map to entries[2].
                    Integer i = AppSharedPreferences.overviewLines(activity) / 2;
                    if(entries.length>0 && i>=0 && i<entries.length) {
                        myPref.setSummary(entries[i] + "");
                    }
                } else if (key.equals("set_genopts_extrainfo")) {
                    String[] entries = getResources().getStringArray(R.array.set_genopts_extrainfo_entries);
                    Integer i = AppSharedPreferences.showExtraInfo(activity);
                    if(entries.length>0 && i>=0 && i<entries.length) {
                        myPref.setSummary(entries[i] + "");
                    }
                } else if (key.equals("set_genopts_channellists")) {
                    String[] entries = getResources().getStringArray(R.array.set_genopts_channellists_entries);
                    Integer i = AppSharedPreferences.channelListsStart(activity);
                    if(entries.length>0 && i>=0 && i<entries.length) {
                        myPref.setSummary(entries[i] + "");
                    }
                } else if (key.equals("set_genopts_country")) {
                    // An empty language plus the stored code gives a region-only locale, whose
                    // display name becomes the summary.
                    Locale loc = new Locale("", AppSharedPreferences.country(activity));
                    myPref.setSummary(loc.getDisplayCountry());

                    //Show a dialog with a restart
                    //Construye y muestra el dialog...
                    //TODO pasar por resources
                    if (!firstload) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("¿Quieres cambiar el país de la guía y reiniciar la aplicación?")
                                .setTitle("Cambiar país de la guía");

                        builder.setPositiveButton("Reiniciar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Restarts the whole app process so that the new country applies
                                // from a fresh start.
                                ProcessPhoenix.triggerRebirth(activity);
                            }
                        });
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Set before setValue because, when the value differs, that write
                                // fires this listener again. With firstload true, that call only
                                // refreshes the summary and then clears the flag.
                                firstload = true;
                                ((ListPreference)myPref).setValue(firstCountry);
                                dialog.dismiss();
                            }
                        });

                        Dialog dialog = builder.create();
                        dialog.show();
                    }
                    // Cleared after every country refresh, so only later user changes show the
                    // restart dialog.
                    firstload = false;
                }
            }
        }
    }
}
