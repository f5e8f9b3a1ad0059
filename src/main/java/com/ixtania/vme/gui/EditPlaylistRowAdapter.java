/*
 * Binds one RowItem into an edit-playlist row holding a song name, details, a delete icon and a
 * delete button, reusing the holder stored in a recycled row's tag. Each of the two delete
 * controls gets its own listener from the item and its own {position, code} tag.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

public class EditPlaylistRowAdapter implements RowProvider {

	private final RowItem item;
	private EditPlaylistViewHolder holder;
	private Context context;
		
	public EditPlaylistRowAdapter(RowItem item,Context context){
		this.item=item;
		this.context=context;
	}

	@Override
	public int getViewTypeCount() {
		// A fixed constant, different from every other row adapter's value here.
		return 9;
	}

	@Override
	public View getView(int position, View convertView) {
		View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =  (ViewGroup) inflater.inflate(R.layout.edit_my_playlist_row,null);                                
            holder = new EditPlaylistViewHolder(this,view);              
            view.setTag(holder);
        } else {
        	view = convertView;
        	holder = (EditPlaylistViewHolder) view.getTag();                             
        }	
        holder.songName.setText(item.getTitle()); 
        holder.songDetails.setText(item.getSubtitle());
        // The item's id is used as the drawable resource for the delete icon.
        holder.deleteIcon.setImageResource(item.getItemId());
        holder.deleteIcon.setOnClickListener(item.getSecondaryClick());
        holder.deleteButton.setOnClickListener(item.getCancelClick());
        
        // Codes 11 and 12 differ, so a handler reading the tag can tell the icon from the button
        // as well as the row.
        Object deleteIconTag [] = {position, 11};
        Object deleteButtonTag  [] = {position, 12};
        holder.deleteIcon.setTag(deleteIconTag);
        holder.deleteButton.setTag(deleteButtonTag);
        return view;
	}

}
