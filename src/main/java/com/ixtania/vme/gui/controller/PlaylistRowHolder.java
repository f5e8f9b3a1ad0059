/*
 * Holds the views of one playlist row, built by VMEPlaylistController.getView and kept under a
 * keyed tag on the row; position is rewritten on every bind, and owner is fixed at construction.
 */
package com.ixtania.vme.gui.controller;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PlaylistRowHolder
{
    public int position;
    ImageView albumImage,menuIcon;
    RelativeLayout rightSideContent,leftSideContent;
    TextView albumName;
    final VMEPlaylistController owner; 
    ImageView  playButton,favButton,addToPlaylistButton,shareButton;
    ImageButton facebookButton,twitterButton,shareSmsButton;
    PlaylistRowHolder(VMEPlaylistController owner)
    {
        super();
        this.owner = owner;
    }
}
