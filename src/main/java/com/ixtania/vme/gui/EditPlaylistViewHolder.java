/*
 * Looks up the delete icon, delete button and two text views of an edit-playlist row once, so a
 * recycled row rebinds without searching its view tree; each cast requires the layout id to carry
 * that widget type.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.vme.R;

public class EditPlaylistViewHolder {
	final ImageView deleteIcon;
	final Button deleteButton;
	final TextView songName;
	final TextView songDetails;
	final EditPlaylistRowAdapter adapter;

	EditPlaylistViewHolder(EditPlaylistRowAdapter adapter,View itemView){
		this.adapter=adapter;
		//init view
		deleteIcon=(ImageView) itemView.findViewById(R.id.iv_delete_normal);
		deleteButton=(Button) itemView.findViewById(R.id.btn_delete_button);
		songName=(TextView) itemView.findViewById(R.id.tv_song_name);
		songDetails=(TextView) itemView.findViewById(R.id.tv_song_details);
	}
}
