package com.lanmeria.tools.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringListStore {
    Context context;

    public StringListStore(Context context) {
        this.context = context;
    }

    /**
     * Save vector as strings
     *
     * @param vectorKey : Key to identify the saved list
     * @param values    : List of value which needs to be saved
     */

    public void saveList(String vectorKey, Vector<String> values) {
        try {
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            StringBuilder sb = new StringBuilder();
            // Each value is URL-encoded, so a comma inside it can't split it on load.
            for (int i = 0; i < values.size(); i++) {
                sb.append(URLEncoder.encode(values.get(i))).append(",");
            }

            prefsEditor.putString(vectorKey, sb.toString());
            // commit writes synchronously and returns only after the write finishes.
            prefsEditor.commit();
        } catch (Exception e) {

        }
    }

    public Vector<String> loadList(String vectorKey) {
        // A missing key yields "", which loads as an empty vector.
        String prevMessage = PreferenceManager.getDefaultSharedPreferences(context).getString(vectorKey, "");

        StringTokenizer st = new StringTokenizer(prevMessage, ",");

        Vector<String> values = new Vector<String>();
        if (st != null) {
            while (st.hasMoreElements()) {
                values.add(URLDecoder.decode(st.nextToken()));
            }
        }

        return values;
    }


}
