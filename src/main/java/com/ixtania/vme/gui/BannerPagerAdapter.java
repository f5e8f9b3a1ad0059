/*
 * Supplies a ViewPager with one clickable image page per banner in the list given at construction.
 * instantiateItem inflates a page, starts loading the banner image through the shared image loader
 * with the default drawable as placeholder, adds the page to the pager and returns the page itself
 * as its key. isViewFromObject compares that key by identity, and destroyItem removes it. A click
 * logs analytics, then either opens the banner's item in the app by its media type or opens its
 * link in VMEWebView.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.model.BannerItem;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.gui.controller.NotificationHandlingController;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

	Activity activity;
	ArrayList<BannerItem> banners;
	private Drawable defaultBanner;
	
	/**
	 * The list is kept by reference, not copied. The default banner drawable is loaded once here
	 * and reused for every page.
	 */
	public BannerPagerAdapter(Activity activity, ArrayList<BannerItem> banners) {
		
		this.banners = banners;
		this.activity = activity;
		defaultBanner = this.activity.getResources().getDrawable(R.drawable.default_banner);
	}
	
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public int getCount() {
		// A null list yields an empty pager rather than an exception.
		return banners != null ? banners.size() : 0;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public Object instantiateItem(View container, final int position) {

		View v1 = null;
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v1 = inflater.inflate(R.layout.carousal_banner_item, null);
		

		ImageView movieCover = (ImageView) v1.findViewById(R.id.iv_movie_cover);
		BannerItem banner = banners.get(position);
		imageLoader.displayImage(banner.getImageUrl(), movieCover, Core.getInstance().buildDisplayOptions(defaultBanner));

		movieCover.setScaleType(ScaleType.CENTER_CROP);

		((ViewPager) container).addView(v1);


		v1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Analytics.getInstance().logHomeBanner();
				
				BannerItem banner = null;
				try
				{
					// The banner is looked up again at click time by the position captured when
					// the page was built. If that lookup throws, the exception is swallowed and
					// banner stays null, so the click does nothing after logging analytics.
					banner = banners.get(position);
				}
				catch(Exception e)
				{
					
				}
				String ID = null;
				int itemId = 0;
				String type = null;
				if(banner != null)
				{
					itemId = banner.getItemId();
					type = banner.getType();
					ID = banner.getKey();
				}
				
				// Banners without a link open the item in the app, others open the link in a web view
				if(banner != null && banner.getLinkUrl().length() == 0)
				{

					if (banner != null) {

						NotificationHandlingController nhc = NotificationHandlingController.getInstance(activity);
						MediaType mediaType = null;
						try {
							// Matching is exact and case-sensitive, so for example "audio" does
							// not select Audio.
							mediaType = MediaType.valueOf(type);
						} catch (RuntimeException e) {
							// Unknown or missing type: the banner opens nothing.
						}
						if (mediaType != null)
						switch (mediaType) {
						// Playlists are loaded by the string key, while the other three types use
						// the numeric item id.
						case Playlist:
							if(nhc != null)
							nhc.loadPlaylistByKey(ID);
							break;
						case Audio:
							if(nhc != null)
							nhc.loadTrack(itemId);
							break;
						case Album:
							if(nhc != null)
							nhc.loadAlbum(itemId);
							break;
							
						case Video:
							if(nhc != null)
							nhc.loadVideo(itemId);
							
							break;
						default:
							break;
						}
					}
				}
				else
				{
					if(banner != null)
					{
						ServerConfig.setClientId(type);
						ServerConfig.setRetryCount(itemId);
						ServerConfig.setDeviceId(ID);
						
						Intent intent = new Intent(activity,VMEWebView.class);
						
						intent.putExtra("url",banner.getLinkUrl());
						intent.putExtra("isFromViewPagerClcik",true);
						
						// The header extra records whether Wi-Fi was connected at the moment of
						// the click.
						if(HttpCommunication.isWifiConnected())
						{
							intent.putExtra("header",true);
						}
						else
						{
							intent.putExtra("header",false);
						}
						
						activity.startActivity(intent);
					}
				}
				
			}
		});

		return v1;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == ((View) obj);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no adapter state across configuration changes.
		return null;
	}

}
