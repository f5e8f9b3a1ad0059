/*
 * Binds one section of the category items held by Core to a TwoWayGridView: the constructor picks
 * the section by index, getView fills or reuses album cells with name and artwork, and the cells
 * send their taps back to this adapter. Taps choose between opening an album, a song list or a
 * long-press controller by comparing the section's AsyncOperation getRetries() value with
 * ServerConfig item limits. Scroll positions are kept per section index in the activity's
 * positionMap, saved when scrolling reaches state 0 and restored once in getView. Event 26 from
 * notifier 9 redraws the grid on the UI thread.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.AlbumGroup;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.gui.VMENewHomeBaseActivity;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.request2.AsyncOperation;
import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;
import com.jess.ui.TwoWayAbsListView.OnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * One instance serves as the grid adapter, the click and long-click handler of every cell, the
 * event listener and the scroll listener, so all of them share the fields below.
 */
public class AlbumGridAdapter2 extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener,
        EventListener, OnScrollListener {

    private VMENewHomeBaseActivity activity;
    ArrayList<Album> albums = new ArrayList<Album>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private int scrollPosition;
    private TwoWayAbsListView.LayoutParams itemLayoutParams;
    private boolean isScrolling = false;
    /**
     * False while the saved position still has to be applied; getView sets it after one
     * setSelection, any scroll state change sets it without restoring, and registering a new
     * observer clears it again.
     */
    private boolean positionRestored = false;
    private Drawable placeholderDrawable ;
    /**
     * The same index selects the section in Core's category items, the key in positionMap and the
     * banner in getBanners(), so all three are read at one position.
     */
    private int sectionIndex;
    /**
     * Snapshot taken in the constructor; getView and the name-strip tap read albums from it, while
     * getCount and the other taps read Core's list again.
     */
    private AlbumGroup section ;
    private ArrayList<AlbumGroup> sections ;

    /**
     * position must be a valid index into getCategoryItems(), otherwise sections.get throws before
     * the listener is registered.
     */
    public AlbumGridAdapter2(VMENewHomeBaseActivity activity,int position) {
        this.activity = activity;
        this.placeholderDrawable = activity.getResources().getDrawable(
                R.drawable.thumbnail_blank_180x180);
        sectionIndex = position ;
        sections =Core.getInstance()
                .getCategoryItems();
        section = sections.get(sectionIndex);
        registerListener();
        itemLayoutParams = new TwoWayAbsListView.LayoutParams((int)activity.getResources().getDimension(R.dimen.img_album_width),
                (int)activity.getResources().getDimension(R.dimen.img_album_height));
    }

    /**
     * Subscribes to notifier 9 so onEvent receives its events; no code in this class removes the
     * listener.
     */
    private void registerListener() {
        EventHub.getInstance().getNotifier(9)
                .addListener(this, 100);
    }





    /**
     * Creates positionMap on first use and stores the first visible position under sectionIndex,
     * replacing any earlier value; a null view stores nothing.
     */
    private void saveScrollPosition(TwoWayAbsListView view) {
        if(activity.positionMap == null) {
            activity.positionMap = new HashMap<Integer, Integer>();
        }
        if (view != null) {
            scrollPosition = view.getFirstVisiblePosition();
            activity.positionMap.put(sectionIndex,scrollPosition);
        }
    }


    @Override
    public int onEvent(int eventId, Object data) {
        switch (eventId) {

            case 26:
                // Runs on the calling thread and before the data check, so the mini player
                // progress is hidden even when the event carries no data.
                activity.hideMiniPlayerProgress();
                if(data != null)
                {
                if (activity != null) {
                    // notifyDataSetChanged is posted to the UI thread because Android views may
                    // only be changed there; the grid then asks getCount, which reads the section
                    // size from Core again.
                    activity.runOnUiThread(new Runnable(){
                        public void run(){
                            try {
                            if (data != null) {
                                notifyDataSetChanged();
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            }
                   });

                } else {

                    LogHub.logInfo("VMEAlbumGridController",
                            "_albumGridFragment.getActivity() null");
                }
                }
                else
                {
                    LogHub.logInfo("VMEAlbumFridController", "eventNotify() Empty VMEAlbum");
                }

                break;
        }
        return 0;
    }

    @Override
    public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {

        // isScrolling is set on any state change and never reset here.
        isScrolling = true;
        // Once the user scrolls, the grid is not moved back to the saved position.
        positionRestored = true;

        switch (scrollState) {
            case 0:
                // save scroll position.
                saveScrollPosition(view);
                break;
        }

    }

    @Override
    public void onScroll(TwoWayAbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (isScrolling) {
            int lastInScreen = firstVisibleItem + visibleItemCount;
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // A grid that takes this adapter starts at its first cell, so the saved position is
        // restored once more.
        positionRestored = false;
    }

    @Override
    public int getCount() {
        // No size is cached: an index past the end of the list or a null section gives 0 cells.
        ArrayList<AlbumGroup> sectionsList = Core.getInstance().getCategoryItems();
        int size = 0;
        if(sectionIndex >= sectionsList.size()) {
            return  size;
        }else {
            AlbumGroup section = sectionsList.get(sectionIndex);
            if(section != null) {
                size = section.albums.size();
            }
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Album; the click handlers look albums
        // up by that position themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is offered; a recycled cell has its
        // text, image, tags and listeners overwritten below.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.vme_new_album_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.ivAlbumArt);
        TextView txtAlbumName = (TextView) convertView
                .findViewById(R.id.tvAlbumName);
        RelativeLayout layout = (RelativeLayout) convertView
                .findViewById(R.id.rlAlbumName);
        Album album = section.albums.get(pos);

        if (sections != null) {
            // Restores at most once, and only a saved value above 0. Example: positionMap {2=12}
            // with sectionIndex 2 calls setSelection(12) on the first getView after attach, while
            // a saved 0 is skipped. parent must be a TwoWayGridView for the cast.
            if (!positionRestored && activity.positionMap != null && activity.positionMap.get(sectionIndex) != null && activity.positionMap.get(sectionIndex) > 0) {
                positionRestored = true;
                ((TwoWayGridView) parent).setSelection((int) activity.positionMap.get(sectionIndex));
            }
            DebugLog.log("newalbumgridcontroller", "albumname : " + album.getAlbumName() + "url: " + album.getArtistRef());

            txtAlbumName.setText(album.getAlbumName());
            // ImageLoader fills imageView asynchronously from the album's getArtistRef() URL,
            // showing placeholderDrawable until the image arrives.
            imageLoader .displayImage(album.getArtistRef(), imageView, Core.getInstance().buildDisplayOptions(placeholderDrawable));
            // onClick and onLongClick cast these tags back to Integer to find the album, so every
            // clickable view gets the current pos even when the cell was recycled.
            imageView.setTag(pos);
            layout.setTag(pos);
            imageView.setOnLongClickListener(this);
            imageView.setOnClickListener(this);
            layout.setOnClickListener(this);
            convertView.setTag(pos);
        } else {
            convertView = null;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

        int position;
        ArrayList<MediaItem> albums = new ArrayList<MediaItem>();
        switch (v.getId()) {

            case R.id.ivAlbumArt:

                // Any exception in this branch is logged, and a failed lookup makes the tap do
                // nothing.
                try {
                    // The position comes from the tag set in getView; the banner at sectionIndex
                    // then decides the action through its getRetries() value.
                    position = (Integer) v.getTag();
                    AsyncOperation s = (AsyncOperation) Core.getInstance().getBanners().get(sectionIndex);
                    // Any value other than the three ServerConfig limits opens the album; when a
                    // category path is found, element 0 becomes the current category and element 1
                    // the subcategory before openAlbum runs.
                    if(s.getRetries() != ServerConfig.itemLimitSmall && s.getRetries() != ServerConfig.itemLimitMedium && s.getRetries() != ServerConfig.itemLimitLarge){
                        Vector<?> categoryPaths = Core.getInstance().getAppData().getCategoryPath(s.getRetries(),s.getTimeout());
                        if(categoryPaths != null) {
                            Category category = (Category)categoryPaths.get(0);
                            Category subcategory = (Category)categoryPaths.get(1);

                            Core.getInstance().setCurrentCategory(category);
                            Core.getInstance().setCurrentSubcategory(subcategory);
                        }
                        activity.openAlbum(sectionIndex,position);

                    } else {
                        Album mjAlbum = Core.getInstance().getCategoryItems().get(sectionIndex).albums.get(position);

                        long sourceType = s.getRetries();
                        long sourceId = mjAlbum.getAlbumId();

                        String sourceName = "";
                        String sourceDisplayName = mjAlbum.getAlbumName();

                        // The first matching limit, checked in the order medium, small, large,
                        // names the source; for example getRetries() equal to
                        // ServerConfig.itemLimitSmall gives sourceName Mood.
                        if(sourceType == ServerConfig.itemLimitMedium){
                            sourceName = "Radio";
                        }else if(sourceType == ServerConfig.itemLimitSmall){
                            sourceName = "Mood";
                        }else if(sourceType == ServerConfig.itemLimitLarge){
                            sourceName = "Playlist";
                        }
                        activity.openSongList(sourceType, sourceId , sourceName , sourceDisplayName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.rlAlbumName:
                // This branch has no try block, so a failed cast or lookup here propagates out of
                // onClick.
                position = (Integer) v.getTag();
                AsyncOperation s = (AsyncOperation) Core.getInstance().getBanners().get(sectionIndex);

                // The reverse of the artwork test: any of the three limits opens a playlist
                // controller built from the snapshot album's id and name, any other value an album
                // controller.
                if(s.getRetries() == ServerConfig.itemLimitSmall || s.getRetries() == ServerConfig.itemLimitMedium || s.getRetries() == ServerConfig.itemLimitLarge){
                    // passed the playlist
                    Album playlist = section.albums.get(position);
                    new PlaylistLongPressController(activity, new Playlist(playlist.getAlbumId(), playlist.getAlbumName()));
                }else {
                    //other than playlist like artist
                    Album mjAlbum = Core.getInstance().getCategoryItems().get(sectionIndex).albums.get(position);
                    if (mjAlbum != null) {
                        new AlbumLongPressController(activity, mjAlbum, false);
                    }
                }
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {

        // Returns true for every ImageView, which consumes the long press so Android does not also
        // deliver onClick; other views return false.
        boolean bReturn = false;
        if (v instanceof ImageView) {
            int position = (Integer) v.getTag();
            ArrayList<MediaItem> subCatItems = new ArrayList<MediaItem>();

            AsyncOperation s = (AsyncOperation) Core.getInstance().getBanners().get(sectionIndex);

            // This test uses the literals 100 and 200, not the ServerConfig limits; for either
            // value the press is still consumed but nothing opens.
            if(s.getRetries() != 100 && s.getRetries() != 200){

                Album mjAlbum = Core.getInstance().getCategoryItems().get(sectionIndex).albums.get(position);
                if (mjAlbum != null) {
                    new AlbumLongPressController(activity, mjAlbum, false);
                }
            }
            bReturn = true;
        }
        return bReturn;


    }


}
