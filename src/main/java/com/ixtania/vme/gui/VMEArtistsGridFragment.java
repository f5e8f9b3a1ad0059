/*
 * Shows a grid of letter icons, A to Z plus a hash icon, and opens VMEArtistListActivity for a
 * chosen letter. onCreate builds an AlphabetGridListener with this fragment. onViewCreated gives
 * the grid an IconStateAdapter with normal and pressed icons and sets that listener for item
 * clicks. openAlphabet passes the letter on as a char extra. The stored host activity, set in
 * onAttach and cleared in onDetach, gates both the grid setup and the launch.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.AlphabetGridListener;
import com.ixtania.vme.gui.controller.IconStateAdapter;

public class VMEArtistsGridFragment extends Fragment {
    private static final String TAG = VMEArtistsGridFragment.class
            .getSimpleName();

    /**
     * Built in onCreate, which runs before onViewCreated, so it exists when the grid takes it as
     * click listener.
     */
    AlphabetGridListener gridController;

    GridView alphabetGrid;
    private Activity parentActivity;

    /**
     * Opens the artist list for a given alphabet.
     * 
     * @param alphabet
     *            The selected alphabet
     */
    public void openAlphabet(final char alphabet) {

        // Does nothing once onDetach has cleared the activity. The list activity reads the same
        // "Alphabet selected" key and falls back to '#' if it is absent.
        Activity parent = parentActivity;
        if (parent != null) {
            Intent info = new Intent(parent.getBaseContext(),
                    VMEArtistListActivity.class);
            info.putExtra("Alphabet selected", alphabet);
            startActivity(info);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = activity;
        Log.d(TAG, "onAttach called on parentActivity = " + parentActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridController = new AlphabetGridListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.artists_grid_fragment, container, false);
    }

    @Override
    public void onDetach() {
        parentActivity = null;
        Log.d(TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both arrays hold 27 entries in the same order, 26 letters and then hash, so index i in
        // one pairs with index i in the other. Adding or reordering an icon means changing both
        // arrays.
        Integer [] normalIcons = { 
                R.drawable.ic_a_normal, R.drawable.ic_b_normal, R.drawable.ic_c_normal, R.drawable.ic_d_normal, R.drawable.ic_e_normal, R.drawable.ic_f_normal, 
                R.drawable.ic_g_normal, R.drawable.ic_h_normal, R.drawable.ic_i_normal, R.drawable.ic_j_normal, R.drawable.ic_k_normal, R.drawable.ic_l_normal, 
                R.drawable.ic_m_normal, R.drawable.ic_n_normal, R.drawable.ic_o_normal, R.drawable.ic_p_normal, R.drawable.ic_q_normal, R.drawable.ic_r_normal,
                R.drawable.ic_s_normal, R.drawable.ic_t_normal, R.drawable.ic_u_normal, R.drawable.ic_v_normal, R.drawable.ic_w_normal, R.drawable.ic_x_normal,
                R.drawable.ic_y_normal, R.drawable.ic_z_normal, R.drawable.ic_hash_normal
                };
        Integer [] pressedIcons = { 
                R.drawable.ic_a_pressed, R.drawable.ic_b_pressed, R.drawable.ic_c_pressed, R.drawable.ic_d_pressed, R.drawable.ic_e_pressed, R.drawable.ic_f_pressed,
                R.drawable.ic_g_pressed, R.drawable.ic_h_pressed, R.drawable.ic_i_pressed, R.drawable.ic_j_pressed, R.drawable.ic_k_pressed, R.drawable.ic_l_pressed,
                R.drawable.ic_m_pressed, R.drawable.ic_n_pressed, R.drawable.ic_o_pressed, R.drawable.ic_p_pressed, R.drawable.ic_q_pressed, R.drawable.ic_r_pressed,
                R.drawable.ic_s_pressed, R.drawable.ic_t_pressed, R.drawable.ic_u_pressed, R.drawable.ic_v_pressed, R.drawable.ic_w_pressed, R.drawable.ic_x_pressed,
                R.drawable.ic_y_pressed, R.drawable.ic_z_pressed, R.drawable.ic_hash_pressed
   
            };

        Activity activity = parentActivity;
        // Without a host activity the grid gets neither an adapter nor a click listener.
        if (activity != null) {
        	IconStateAdapter iconAdapter = new IconStateAdapter(activity);
        	iconAdapter.setIcons(normalIcons, pressedIcons);

			// The grid is found in the view passed to this method rather than through getView.
			alphabetGrid = (GridView) view.findViewById(R.id.artists_grid);
        	alphabetGrid.setAdapter(iconAdapter);
        	
            alphabetGrid.setOnItemClickListener(gridController);
        }
    }
}
