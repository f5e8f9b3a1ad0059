/*
 * Binds one RowItem into a four-text, two-image song row for a list, reusing the
 * AlbumSongViewHolder kept in a recycled row's tag when one is passed in. The adapter fills the
 * texts and icons from the item, attaches the item's click listeners, and tags each clickable view
 * with a {position, code} pair so that a click handler can tell which row and which control fired.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

public class AlbumSongRowAdapter implements RowProvider{
	
	/**
	 * The single item this adapter renders; the position given to getView only goes into the view
	 * tags.
	 */
	private final RowItem item;
	private AlbumSongViewHolder holder;
	private Context context;
	
	public AlbumSongRowAdapter(RowItem item,Context context){
		this.item=item;
		this.context=context;
	}

	@Override
	public int getViewTypeCount() {
		// A fixed constant; none of the other row adapters here returns the same value.
		return 6;
	}

	@Override
	public View getView(int position, View convertView) {
		View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =  (ViewGroup) inflater.inflate(R.layout.four_text_two_image,null);                                
            holder = new AlbumSongViewHolder(this,view);              
            view.setTag(holder);
        } else {
        	view = convertView;
        	// A recycled view must have come from this class's getView, since its tag is cast to
        	// AlbumSongViewHolder.
        	holder = (AlbumSongViewHolder) view.getTag();                             
        }	
        
        holder.songName.setText(item.getTitle()); 
        // Padding spaces keep the bold and regular text apart: "Artist" and "Album" show as
        // "Artist " and " Album".
        holder.songDetailsBold.setText(item.getSubtitle()+" ");
        holder.songDetailsRegular.setText(" "+item.getDescription());
        holder.songTime.setText(item.getFooter());
        holder.currentlyPlayingIcon.setImageResource(item.getItemId());
        holder.menuIcon.setImageResource(item.getCount());
        holder.menuIcon.setOnClickListener(item.getTertiaryClick());
        holder.metadataLayout.setOnClickListener(item.getPrimaryClick());
        holder.downloadIcon.setOnClickListener(item.getQuaternaryClick());
        holder.addToNowPlayingIcon.setOnClickListener(item.getQuinaryClick());
        holder.addToFavIcon.setOnClickListener(item.getSenaryClick());
        holder.shareIcon.setOnClickListener(item.getDenaryClick());
        
        Object playingIconTag [] = {position, 41};
        Object menuTag  [] = {position, 42};
        Object metadataTag  [] = {position, 43};
        Object actionTag  [] = {position, 44};
        
        holder.currentlyPlayingIcon.setTag(playingIconTag);
        holder.menuIcon.setTag(menuTag);
        holder.metadataLayout.setTag(metadataTag);
        // The four action icons share one tag array with code 44, so only their listeners tell
        // them apart.
        holder.downloadIcon.setTag(actionTag);
        holder.addToNowPlayingIcon.setTag(actionTag);
        holder.addToFavIcon.setTag(actionTag);
        holder.shareIcon.setTag(actionTag);
        
        return view;
	}

}
