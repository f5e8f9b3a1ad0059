package com.ixtania.vme.gui.controller;

import android.view.View;
import android.widget.AdapterView;

import com.ixtania.vme.gui.VMEArtistsGridFragment;

/**
 * Item clicks of the artists' letter grid: cells 0 to 25 are A to Z and cell 26 is '#', the same
 * order as the fragment's icon arrays. A tap opens the artist list for that letter.
 */
public class AlphabetGridListener implements AdapterView.OnItemClickListener {
    private final VMEArtistsGridFragment fragment;

    public AlphabetGridListener(VMEArtistsGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.openAlphabet(position < 26 ? (char) ('A' + position) : '#');
    }
}
