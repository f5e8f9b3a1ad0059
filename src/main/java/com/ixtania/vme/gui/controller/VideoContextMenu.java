/*
 * Builds and shows a long-press menu for one item and carries out the entry the user taps. The
 * item is either a Video from one of four video fragments or a MusicVideo from the my-videos
 * fragment. The constructor used sets sourceType and fills only the fields for that kind of item.
 * showMenu creates a CustomDialogBox with this object as its click listener. onClick matches both
 * the row and the icon id of each entry, dismisses the dialog, and passes the item to
 * DownloadController, to the owning fragment's open method, or to the ContextMenuController
 * singleton.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elveto.playanywhere.data.model.MusicVideo;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.VMEAlbumVideosFragment;
import com.ixtania.vme.gui.VMEHomeVideosFragment;
import com.ixtania.vme.gui.VMEMyVideosFragment;
import com.ixtania.vme.gui.VMESearchVideosFragment;
import com.ixtania.vme.gui.VMEVideoGridFragment;
import com.ixtania.vme.gui.dialog.CustomDialogBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class VideoContextMenu implements View.OnClickListener, EventListener {

	private CustomDialogBox menuDialog;
	private MusicVideo playAnywhereItem;

	private VMEAlbumVideosFragment albumFragment = null;
	private VMEHomeVideosFragment homeFragment = null;
	private VMEVideoGridFragment gridFragment = null;
	private VMESearchVideosFragment searchFragment = null;
	private Video videoItem;
	private int itemPosition;
	private Context context;
	// 1: VME video, 2: play-anywhere item
	private int sourceType;
	private long itemId;
	private VMEMyVideosFragment myVideosFragment;

    File file = null;
	FileOutputStream outputStream = null;
	InputStream inputStream = null;
	HttpURLConnection connection = null;
	ErrorDialog downloadHandler = null;

	/**
	 * Sets at most one of the four fragment fields. A fragment of any other type leaves them all
	 * null, so "play" then does nothing. The context is the fragment's activity, which is null if
	 * the fragment is detached.
	 */
	public VideoContextMenu(Fragment fragment, Video video, int position) {
		initialize();
		sourceType = 1;
		context = fragment.getActivity();
		videoItem = video;
		itemPosition = position;
		if (fragment instanceof VMEHomeVideosFragment) {
			homeFragment = (VMEHomeVideosFragment) fragment;
		} else if (fragment instanceof VMEVideoGridFragment) {
			gridFragment = (VMEVideoGridFragment) fragment;
		} else if (fragment instanceof VMESearchVideosFragment) {
			searchFragment = (VMESearchVideosFragment) fragment;
		} else if (fragment instanceof VMEAlbumVideosFragment) {
			albumFragment = (VMEAlbumVideosFragment) fragment;
		}
	}

	/**
	 * The fragment must be a VMEMyVideosFragment, because any other fragment makes the cast throw
	 * ClassCastException.
	 */
	public VideoContextMenu(Fragment fragment, MusicVideo item, long id) {
		initialize();
		sourceType = 2;
		context = fragment.getActivity();
		playAnywhereItem = item;
		itemId = id;
		myVideosFragment = (VMEMyVideosFragment) fragment;
	}

	private void initialize() {
	}

	@Override
	public int onEvent(int eventID, Object data) {
		return 2;
	}

	/**
	 * Picks the dialog layout from sourceType and the matching item, passing 21 or 22 and a title
	 * and flag pair. If neither branch matches, menuDialog keeps whatever an earlier call left.
	 */
	public void showMenu() {
		if (videoItem != null && sourceType == 1) {
			Object[] values = { videoItem.getTitle(),
					videoItem.isFavorite() };
			if (values != null) {
				menuDialog = new CustomDialogBox(context, values,
						21, this, null);
			}
		}
		if (playAnywhereItem != null && sourceType == 2) {
			Object[] values = { playAnywhereItem.getName(),
					playAnywhereItem.isRated() };
			if (values != null) {
				menuDialog = new CustomDialogBox(context, values,
						22, this, null);
			}
		}

		// The context comes from getActivity, so the cast holds. A finishing activity is skipped
		// so no dialog is attached to a closing window.
		if (menuDialog != null && context != null) {
			if (!((Activity) context).isFinishing()) {
				menuDialog.show();
			}
		}

	}

	/**
	 * Nulling the field makes repeated calls harmless. After a dismiss, showMenu must build a new
	 * dialog.
	 */
	public void dismissMenu() {
		if (menuDialog != null) {
			menuDialog.cancelDialog();
			menuDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.rl_context_menu_download_for_videoLP:
		case R.id.img_context_menu_download_for_videoLP:
			// Both item kinds hand the download to the DownloadController singleton. The menu is
			// closed first.
			if (sourceType == 1) {
				dismissMenu();
				
                if (videoItem != null && context != null) {
                    DownloadController dc = DownloadController.getInstance(context);
                    if (dc != null) {
                        dc.queueVmeVideo(videoItem);
                    }
                }
			} else if (sourceType == 2) {
				dismissMenu();
				if (playAnywhereItem != null && context != null) {
					DownloadController dc = DownloadController.getInstance(context);
					if (dc != null) {
                        dc.queueMyVideo(playAnywhereItem);
					}
				}
			}
			break;
		case R.id.rl_context_menu_play_now:
		case R.id.img_context_menu_play:
			// The first non-null fragment field decides the open call, and the fragment receives
			// the position given to the constructor.
			if (sourceType == 1) {
				dismissMenu();
				if (homeFragment != null) {
					homeFragment.openVideoActivity(itemPosition);
				} else if (gridFragment != null) {
					gridFragment.openVideo(itemPosition);
				} else if (searchFragment != null) {
					searchFragment.openVideo(itemPosition);
				} else if (albumFragment != null) {
					albumFragment.openVideo(itemPosition);
				}
			} else if (sourceType == 2) {
				dismissMenu();
				// My-videos items are opened by id, not by position.
				myVideosFragment.openVideo(itemId);
			}

			break;
		case R.id.rl_context_menu_add_to_favourites:
		case R.id.img_context_menu_add_to_favourites:
			// ContextMenuController is a shared singleton, so setContext runs before each call
			// made on it.
			if (sourceType == 1) {
				if (videoItem != null) {
					dismissMenu();
					ArrayList<Video> list = new ArrayList<Video>();
					list.add(videoItem);

					ContextMenuController.getInstance()
							.setContext(context);
					boolean ret = ContextMenuController.getInstance()
							.addVideosToFavourites(list);
					// On success the tapped view is disabled and loses its listener so it cannot
					// add the item twice, and the local item is marked as a favourite.
					if (ret) {

						v.setOnClickListener(null);
						v.setEnabled(false);
						videoItem.setFavorite(true);

					}

				}
			} else if (sourceType == 2) {
				if (playAnywhereItem != null) {
					ArrayList<MusicVideo> list = new ArrayList<MusicVideo>();
					list.add(playAnywhereItem);

					ContextMenuController.getInstance()
							.setContext(context);
					boolean ret = ContextMenuController.getInstance()
							.addMyVideosToFavourites(list);
					// For this item kind the dialog is dismissed only after the add call has
					// returned, and the view is left enabled.
					if (ret) {
						playAnywhereItem.setRated(true);
					}
					dismissMenu();
				}
			}

			break;
		case R.id.rl_context_menu_facebook:
		case R.id.img_context_menu_facebook:
			if (sourceType == 1) {
				if (videoItem != null) {
					dismissMenu();
					ContextMenuController.getInstance().setContext(
							context);
					// Each share call passes 115 for Video items and 116 for MusicVideo items,
					// following the same pattern as the entries below.
					ContextMenuController.getInstance().shareOnFacebook(
							videoItem, 115);
				}
			} else if (sourceType == 2) {
				if (playAnywhereItem != null) {
					dismissMenu();

					ContextMenuController.getInstance()
							.setContext(context);
					ContextMenuController.getInstance()
							.shareOnFacebook(playAnywhereItem,
									116);
				}
			}
			break;
		case R.id.rl_context_menu_twitter:
		case R.id.img_context_menu_twitter:
			if (sourceType == 1) {
				if (videoItem != null) {
					dismissMenu();
					ContextMenuController.getInstance().setContext(
							context);
					ContextMenuController.getInstance().shareOnTwitter(
							videoItem, 115);
				}
			} else if (sourceType == 2) {
				if (playAnywhereItem != null) {
					dismissMenu();

					ContextMenuController.getInstance()
							.setContext(context);
					ContextMenuController.getInstance().shareOnTwitter(
							playAnywhereItem, 116);
				}
			}

			break;
		case R.id.rl_context_menu_shareSMS:
		case R.id.img_context_menu_shareSMS:
			if (sourceType == 1) {
				if (videoItem != null) {
					dismissMenu();
					ContextMenuController.getInstance().setContext(
							context);
					ContextMenuController.getInstance().shareBySms(videoItem,
							115);
				}
			} else if (sourceType == 2) {
				if (playAnywhereItem != null) {
					dismissMenu();
					ContextMenuController.getInstance()
							.setContext(context);
					ContextMenuController.getInstance().shareBySms(
							playAnywhereItem, 116);
				}
			}
			break;
		case R.id.rl_context_menu_share:
		case R.id.img_context_menu_share:
			if (sourceType == 1) {
				if (videoItem != null) {
					dismissMenu();
					ContextMenuController.getInstance().setContext(
							context);
					ContextMenuController.getInstance().shareViaIntent(
							videoItem, 115);
				}
			} else if (sourceType == 2) {
				if (playAnywhereItem != null) {
					dismissMenu();
					ContextMenuController.getInstance()
							.setContext(context);
					ContextMenuController.getInstance().shareViaIntent(
							playAnywhereItem, 116);
				}
			}
			break;
		}

	}

}
