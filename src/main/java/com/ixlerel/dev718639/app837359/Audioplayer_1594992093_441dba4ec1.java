package com.ixlerel.dev718639.app837359;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control bar and its own row-click and
 * context-menu listener for PlaylistAdapter, so every user action on the screen arrives in a
 * method of this class.
 */
public class Audioplayer_1594992093_441dba4ec1 extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnContextMenuListener
{
	/**
	 * These three codes serve both as the requestCode given to requestPermissions and as the
	 * sound-type value parked in pendingRequestCode, so onRequestPermissionsResult and
	 * setSoundWithPermission switch on the same numbers. They also equal the literal context menu
	 * group ids 1, 2 and 3.
	 */
	private static final int REQUEST_SET_RINGTONE_READ_EXT_STORAGE = 1;
	private static final int REQUEST_SET_NOTIFICATION_READ_EXT_STORAGE = 2;
	private static final int REQUEST_SET_ALARM_READ_EXT_STORAGE = 3;
	/**
	 * Passed to startActivityForResult when opening the system write-settings screen and matched
	 * again in onActivityResult.
	 */
	private static final int REQUEST_CHANGE_SYSTEM_SETTINGS = 50;
	/**
	 * Context menu group ids; onContextItemSelected switches on the group while the item id
	 * carries the track index. The ids 1 to 4 used for ringtone, notification, alarm and share are
	 * written as literals in onCreateContextMenu and onContextItemSelected.
	 */
	private static final int MENU_INFO_GROUP = 6;
	private static final int MENU_SAVE_STREAM_GROUP = 11;
	private static final int MENU_DOWNLOAD_GROUP = 12;
	private static final int MENU_STOP_DOWNLOAD_GROUP = 13;
	private static final int MENU_PLAY_GROUP = 14;
	private static final int MENU_PLAY_NEXT_GROUP = 15;
	private static final int MENU_PAUSE_GROUP = 16;
	private static final int MENU_STOP_GROUP = 17;
	private static final int MENU_GO_TO_START_GROUP = 18;
	private static final int MENU_DELETE_FROM_CACHE_GROUP = 19;
	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static boolean flagEnabled = true;
	/**
	 * -1 means no theme chosen yet; onCreate replaces it with the default theme index, which the
	 * share fallback text then names.
	 */
	int themeIndex = -1;

	/**
	 * Set from the toolbar swatch and used as the background of the music controls bar.
	 */
	private int toolbarColor;

	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	/**
	 * Last text given to setTrackTitleText, kept even when the title view is missing; it is saved
	 * across recreation and compared with the no_track placeholder to decide whether a title may
	 * be overwritten.
	 */
	private String statusText;

	/**
	 * Track position and sound type parked while a permission dialog or the system settings screen
	 * is open, so the request can resume afterwards; -1 in either means nothing is pending, and
	 * every exit path resets both.
	 */
	private int pendingRequestCode = -1;
	private int pendingPosition = -1;

	/**
	 * Sets a track as ringtone, notification or alarm sound once WRITE_EXTERNAL_STORAGE is
	 * granted. The pending fields are written first because the asynchronous permission result
	 * reads pendingPosition. Without the grant it either shows the rationale dialog or asks
	 * directly, using the type as request code; with the grant it maps the type to a
	 * RingtoneManager constant and clears the pending state.
	 */
	private void setSoundWithPermission(int type, int position) {
		pendingRequestCode = type;
		pendingPosition = position;
		int permissionCheck;
		permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both buttons share one listener, so which tells them apart;
								// negative and any other value drop the parked request.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// pendingRequestCode equals type here, since it was set on
										// entry and only this dialog path could change it.
										ActivityCompat.requestPermissions(Audioplayer_1594992093_441dba4ec1.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingRequestCode = -1;
										pendingPosition = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingPosition = -1;
							}
						});
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		}
		else {
			// A type outside the three request codes sets nothing, but the pending state is still
			// cleared below.
			switch (type) {
				case REQUEST_SET_RINGTONE_READ_EXT_STORAGE:
					setRingtoneForPosition(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case REQUEST_SET_NOTIFICATION_READ_EXT_STORAGE:
					setRingtoneForPosition(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case REQUEST_SET_ALARM_READ_EXT_STORAGE:
					setRingtoneForPosition(position, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRequestCode = -1;
			pendingPosition = -1;
		}
	}

	/**
	 * Parks the request, then offers to open the system screen that grants this package permission
	 * to change system settings. The result comes back through onActivityResult with
	 * REQUEST_CHANGE_SYSTEM_SETTINGS, which resumes with setSoundWithPermission when the
	 * permission is now held.
	 */
	private void requestWriteSettingsPermission(int type, int position) {
		pendingRequestCode = type;
		pendingPosition = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.ixlerel.dev718639.app837359"));
								startActivityForResult(intent, REQUEST_CHANGE_SYSTEM_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingPosition = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingPosition = -1;
					}
				});
	}

	private boolean canWriteSettings() {
		// Before API 23 there is no runtime write-settings grant, so the check passes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * A missing TelephonyManager is treated as having a radio, so the ringtone option is kept;
	 * only PHONE_TYPE_NONE counts as no radio.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * MEDIA_MOUNTED means the external storage is present with read and write access.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Maps a RingtoneManager type to its user-visible name for error toasts; any other value
	 * throws IllegalArgumentException, so callers pass only the three types.
	 */
	private String getSoundTypeName(int type) {
		int resId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

	/**
	 * False while the service is unbound or no playlist exists; otherwise the identity test is
	 * left to Playlist.isSameAs against the service's current list.
	 */
	private boolean isPlayingThisPlaylist() {
		return
			audioService != null &&
			playlist != null &&
			playlist.isSameAs(audioService.getPlaylist());
	}

	// Saved preference first, then the playlist, then the service.
	private Playlist.RepeatMode getRepeatMode() {
		// getSavedRepeatMode falls back to OFF when nothing is stored and returns null only when
		// getPreferences returns null, so the playlist and service fallbacks run only in that
		// case.
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	// Saved preference first, then the playlist, then the service.
	private Playlist.ShuffleMode getShuffleMode() {
		// Same order as getRepeatMode; the stored value, or SEQUENTIAL when none is stored, is
		// returned whenever preferences are available.
		Playlist.ShuffleMode mode = getSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * This named file holds only the repeat and shuffle modes. It is a different file from the one
	 * reached through Activity.getPreferences(int), which saveListScrollPosition uses for the list
	 * position and playback state.
	 */
	private SharedPreferences getPreferences() {
		return getSharedPreferences("com.ixlerel.dev718639.app837359.AudioActivity", MODE_PRIVATE);
	}

	private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences prefs = getPreferences();
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored text is not an enum name;
			// setRepeatMode writes it with name(), so the two stay in step.
			return Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
		}
		return null;
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		SharedPreferences prefs = getPreferences();
		if (prefs != null) {
			return Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return null;
	}

	/**
	 * Gives "audio_event".
	 */
	private static String getAnalyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * The same click listener is attached to OK and Cancel, so it must branch on which; dismissing
	 * with back or an outside touch goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener onClickListener,
								   DialogInterface.OnCancelListener onCancelListener)
	{
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(onCancelListener)
				.create()
				.show();
	}

	/**
	 * Shows exactly one of play and pause. A playing service only counts when it plays this
	 * activity's playlist, so playback of another list shows play here. The buttons are looked up
	 * lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Share is promoted to an always-visible action, and refresh stays only for expandable
	 * playlists. If a refresh started before the menu existed, refreshInProgress recorded it and
	 * the spinner is shown now that refreshMenuItem is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);

	    if (shareMenuVisible) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Runs each time the menu opens, so the checked shuffle and repeat submenu items always follow
	 * the current modes rather than the last click.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu;
		MenuItem subMenuItem;
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int id;
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}
				else {
					id = R.id.shuffle_mode_on;
				}
				subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				// OFF and any unknown mode both check repeat_mode_off.
				int id = R.id.repeat_mode_off;
				switch (getRepeatMode()) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Items left with handled false fall through to the superclass, whose return value is then
	 * used.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;

		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			// The scroll position is saved before expanding because the expanded playlist replaces
			// the list and refreshPlaylistView restores the saved position.
			case R.id.refresh:
				saveListScrollPosition();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			// Without a playlist the repeat items are not handled here and go to the superclass.
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			// The share text comes from the service's current track when it has one, from the
			// playlist's current item otherwise, and from the theme name as a last resort.
			// Example: title "Song" on a remote item gives listening_to("Song"), a space and the
			// item uri.
			case R.id.share: {
				String message = "";
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getCurrentTitle();
					// The no_track placeholder is not shared as a title.
					if (title != null && title.length() > 0 &&
						!title.equals(getString(R.string.no_track)))
					{
						message = getString(R.string.listening_to, title);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.isRemote()) {
						if (message.length() > 0) {
							message += " ";
						}
						message += audioItem.uri;
					}
				}
				else if (playlist != null && playlist.currentIndex() != -1) {
					message = describeTrack(playlist.getCurrentItem());
				}
				if (message.length() == 0) {
					message = getString(R.string.listening_to, AppResources.getThemeName(this, themeIndex));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(intent);
				handled = true;
				break;
			}
			// handled stays false for both shuffle items, so the result comes from the superclass
			// after the mode is set.
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			// Stop is sent as a start command with the service's stop action rather than a direct
			// method call.
			case R.id.stop:
				if (audioService != null) {
					Intent intentStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intentStop);
				}
				handled = true;
				break;
			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * One Toast is reused, so quick successive messages replace its text instead of queueing; null
	 * or empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Applies the mode to the local playlist, reshuffling it and redrawing the rows when shuffle
	 * is turned on, then to the service's playlist, then updates the indicator and stores the
	 * mode. commit writes synchronously. Menu callers pass a null message, so only the indicator
	 * button shows a toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.shuffleMode = shuffleMode;
			// The service list is reshuffled only when its order differs from the local list after
			// the shuffle above, or when there is no local playlist to compare with.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
				(playlist != null ? !serviceList.hasSameOrderAs(playlist) : true))
			{
				serviceList.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the service first, then the local playlist, the indicator and the stored preference;
	 * either side may be absent and is then skipped.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shuffle on tints the icon with accentColor and keeps the current drawable; sequential and
	 * any other mode restore the shuffle icon in the muted activeIconColor.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					imageButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					imageButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * ONE_TRACK swaps in the repeat-one icon; ALL_TRACKS and ONE_TRACK use accentColor while OFF
	 * uses activeIconColor, so the icon colour tells whether repeat is active.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Reads both modes through the same fallback chain, so the indicators match what the menus
	 * check.
	 */
	private void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/*
	 * Moves the given playlist to the track the service is playing, when the
	 * service plays the same list, and hands the playlist to the service.
	 */
	private void setTrackIndexToPlaylistAndSync(Playlist p) {
		// With no service playlist the index matching is skipped and p is handed over directly.
		// When the service list differs from both the old playlist and p, the method returns
		// before handing over, so the service keeps its own list.
		if (audioService != null && p != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.reset();
				if (!serviceList.matches(playlist)) {
					if (!serviceList.isSameAs(p)) {
						return;
					}
					// Use the same track index if it still holds the current track.
					int trackIndex = serviceList.currentIndex();
					if (trackIndex == -1 ||
						!AudioItem.areSameTrack(p.getItem(trackIndex), audioService.getCurrentItem()))
					{
						// Try to find the current track in the new list.
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							trackIndex = p.indexOf(current);
							if (trackIndex == -1) {
								trackIndex = p.indexOf(current.uri);
							}
						}
						else {
							trackIndex = -1;
						}
					}
					if (p.isValidIndex(trackIndex)) {
						p.setCurrentIndex(trackIndex);
					}
				}
				// The playback state is copied whenever a service playlist exists, even when the
				// index step was skipped.
				p.playbackState = audioService.getState();
			}
			audioService.setPlaylist(p);
			audioService.trackIndex = 0;
		}
	}

	/**
	 * Before onCreateOptionsMenu has created the refresh item there is nothing to expand, so
	 * refreshInProgress records the request and onCreateOptionsMenu replays it.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears the deferred flag so a later onCreateOptionsMenu does not show the spinner
	 * again.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshInProgress = false;
	}

	/**
	 * Applies the toolbar theme colors to the player controls.
	 * @param textColor color to use, or -1 to take it from the toolbar theme
	 */
	private void applyThemeColors(int textColor) {
		// With -1 and no toolbar theme, accentColor keeps its previous value, which is the field
		// initialiser on the first call.
		if (textColor == -1) {
			int themeToolbar = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
			if (themeToolbar != 0) {
				accentColor = ThemeUtils.getThemeColor(ThemeUtils.getThemedContext(this, themeToolbar));
			}
		}
		else {
			accentColor = textColor;
		}
		// activeIconColor is the muted tone for inactive indicators, blended from the accent
		// against the toolbar theme; with no toolbar theme it equals accentColor.
		activeIconColor = accentColor;
		int themeToolbar = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
		if (themeToolbar != 0) {
			activeIconColor = ThemeUtils.blendColors(ThemeUtils.getThemedContext(this, themeToolbar), accentColor);
		}

		ImageView imageView;
		imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView;
		textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}
		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
	 * a phone radio when the target is the ringtone. Each failure shows a long toast. Otherwise
	 * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type, and
	 * replies with RINGTONE_SET or ERROR broadcasts.
	 */
	private void setRingtoneForPosition(int position, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.type.isLive()) {
						String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixlerel.dev718639.app837359.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.ixlerel.dev718639.app837359.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.ixlerel.dev718639.app837359.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Marks the index as current, takes the item at the same index from the adapter and, when the
	 * service is bound, hands it this playlist and sends the play action with TRACK_INDEX. Nothing
	 * is sent while audioService is null; pending auto-play is covered by autoPlayTrack when the
	 * service connects.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev718639.app837359.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes refreshPlayerUi treat the title as unset and
			// write the service's current title.
			trackTitleView = null;
			// The play intent itself is used to bind; bindingInProgress stops onStart from
			// starting a second bind before the connection arrives.
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlayerUi();
			}
		}
	}

	/**
	 * statusText is updated even when the view is missing, so saved state and the no_track
	 * comparisons still see the latest text.
	 */
	private void setTrackTitleText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Also looks the seek bar up again after onStop has cleared the cached reference.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * The stored path is turned into a file path by the cache service; false without a bound cache
	 * service or for a null or empty path. It is called from PlaylistCacheTask on a background
	 * thread.
	 */
	private boolean cacheFileExists(String path) {
		return cacheService != null && path != null && path.length() > 0
				&& new File(cacheService.getFilePath(path)).exists();
	}

	/**
	 * On return from the system settings screen, a granted permission resumes the parked request
	 * with the storage permission step; a refusal drops it. Other request codes go straight to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CHANGE_SYSTEM_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingPosition != -1) {
					setSoundWithPermission(pendingRequestCode, pendingPosition);
				}
			}
			else {
				pendingRequestCode = -1;
				pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1594992093_441dba4ec1_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * audioService is set by playerConnection and kept after disconnect until onDestroy clears it;
	 * cacheService is set by cacheConnection.
	 */
	private AudioService audioService;
	private AudioCacheService cacheService;
	protected RecyclerView recyclerView;
	private MenuItem refreshMenuItem;
	/**
	 * serviceBound is true after the connection callback; bindingInProgress is true from the bind
	 * call until onStop. onStop unbinds when either is set, covering a bind that has not connected
	 * yet.
	 */
	private boolean serviceBound = false;
	private boolean cacheBound;
	private boolean bindingInProgress = false;
	/**
	 * Each receiver is non-null only while registered, between onStart and onStop; the null checks
	 * in onStart prevent a second registration.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private CacheCallback cacheMonitor;
	protected LinearLayoutManager layoutManager;
	/**
	 * True when the resource arrays say the playlist comes from PlaylistManager load and expand
	 * rather than being built in place; it also gates the save in onStop and the ad refresh in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean refreshInProgress;
	/**
	 * These flags gate both the context menu entries and their handlers; with the initial values
	 * only track info and share are offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * True while the track info dialog is open; onCreate uses it, with a pending info item, to ask
	 * for a fresh playlist load.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	/**
	 * View references looked up lazily and cached; trackTitleView and seekBar are cleared in
	 * onStop and found again on the next use.
	 */
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Toast toast = null;
	private PlayerType playerMode = PlayerType.STREAM;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Inflates the control bar, wires its buttons, restores saved state, reads a requested
	 * auto-play track and starts loading the playlist, either through PlaylistManager or built
	 * directly from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1594992093_441dba4ec1_activity_title);

		// The controls live in the stub's layout, so it must be inflated before the buttons below
		// can be found. NO_ID as inflated id lets the inflated root keep the id from its own
		// layout.
		final ViewStub progressButtonStub = (ViewStub) findViewById(R.id.music_controls);
		if (progressButtonStub != null) {
			progressButtonStub.setLayoutResource(R.layout.music_controls);
			progressButtonStub.setInflatedId(View.NO_ID);
			final View progressButtonView = progressButtonStub.inflate();
			if (progressButtonView == null) {
				progressButtonStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton imageButton;
		imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		// Later code uses recyclerView without null checks, so the layout must provide this view.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeIndex == -1) {
			themeIndex = AppResources.getDefaultThemeIndex(this);
		}

		boolean trackInfoPending;
		// A saved pending info item counts as pending even when the info dialog flag was false.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			showingTrackInfo = trackInfoPending;
			lastUriWithoutInfo = savedInstanceState.getString(LAST_URI_WITHOUT_INFO);

			pendingTrackInfoItem = savedInstanceState.getParcelable(PENDING_TRACK_INFO);
			if (pendingTrackInfoItem != null) {
				trackInfoPending = true;
			}

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_DESCRIPTION);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			// The saved title is written straight into the view so it shows before the service
			// binds.
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitleText(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean(IS_REFRESHING);
			needRefreshAction = savedInstanceState.getBoolean(NEEDS_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		else {
			trackInfoPending = false;
		}

		// Check the intent for a track to play right away.
		Intent intent = getIntent();
		// autoPlayTrack stays -1 when the extra is absent. It is consumed by playerConnection or
		// by refreshPlaylistView, whichever finds both a playlist and a bound service.
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		startPlaybackPending = false;
		// A load already in progress, for example across a configuration change, must not be
		// started twice; the else branch only restores the refresh state.
		if (!Audioplayer_1594992093_441dba4ec1_PlaylistManager.isLoading(this)) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Audioplayer_1594992093_441dba4ec1_track_types, R.array.Audioplayer_1594992093_441dba4ec1_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				long maxAgeMillis;
				// The maximum age is one day, or 0 while track info is showing or pending.
				if (!showingTrackInfo && !trackInfoPending) {
					maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				}
				else {
					maxAgeMillis = 0L;
				}

				// The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, after which
				// PlaylistManagerReceiver asks for an expansion instead.
				Intent startIntent =
					new Intent(
						"com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.action.LOAD",
                        null,
						this,
						Audioplayer_1594992093_441dba4ec1_PlaylistManager.class);
				startIntent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				startIntent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(startIntent);
			}
			else {
				// A non-expandable playlist is built synchronously from the files, titles,
				// descriptions and types arrays with the stored modes and is shown at once.
				Playlist.Builder builder = new Playlist.Builder(this);
				builder.id = PLAYLIST_ID;
				Playlist.Builder resourceBuilder =
					builder
						.withResources(
								this,
								R.array.Audioplayer_1594992093_441dba4ec1_track_files,
								R.array.Audioplayer_1594992093_441dba4ec1_track_titles,
								R.array.Audioplayer_1594992093_441dba4ec1_track_descriptions,
								R.array.Audioplayer_1594992093_441dba4ec1_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.className = getClass().getName();
				playlist = resourceBuilder.build();
				refreshPlaylistView();
			}
		}
		else {
			// Without saved state the expandable flags are recomputed from resources; with saved
			// state they were restored above.
			if (savedInstanceState == null) {
				playlistExpandable =
					Playlist.isExpandable(this, R.array.Audioplayer_1594992093_441dba4ec1_track_types, R.array.Audioplayer_1594992093_441dba4ec1_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1594992093_441dba4ec1_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}

		// Use media music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdLoader.loadAds();

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			lastDisplayRotation = d.getRotation();
		}
		// -1 takes colours from the toolbar theme until onToolbarSwatchReady supplies real ones.
		applyThemeColors(-1);
	}

	/**
	 * Seeds PlaylistManager with a playlist holding only id, source, modes and class name through
	 * the static setCurrentPlaylist slot, then asks it to expand from the four resource arrays and
	 * save the result. The spinner shown here is hidden by PLAYLIST_EXPANDED, or by ERROR with
	 * ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
		Intent intent =
				new Intent(
						"com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.action.EXPAND",
                        null,
						this.getApplicationContext(),
						Audioplayer_1594992093_441dba4ec1_PlaylistManager.class);
		Playlist.Builder builder = new Playlist.Builder(this);
		builder.id = PLAYLIST_ID;
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.className = getClass().getName();
		Audioplayer_1594992093_441dba4ec1_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1594992093_441dba4ec1_track_files);
		intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1594992093_441dba4ec1_track_titles);
		intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1594992093_441dba4ec1_track_descriptions);
		intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1594992093_441dba4ec1_track_types);
		intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	/**
	 * Id and file name identify this player's playlist to PlaylistManager and the cache; the PREF_
	 * keys are split between two preference files, as getPreferences explains.
	 */
	public static final String PLAYLIST_ID = "Audioplayer_1594992093_441dba4ec1/playlist_2";
	public static final String PLAYLIST_FILENAME = "Audioplayer_1594992093_441dba4ec1_playlist.json";
	public static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	public static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	public static final String PREF_LIST_INDEX = "listIndex";
	public static final String PREF_PLAYER_STATE = "playerState";
	public static final String PREF_CURRENT_TRACK = "currentTrack";
	/**
	 * Bundle keys for onSaveInstanceState and their reads in onCreate.
	 */
	static final String LAST_URI_WITHOUT_INFO = "LastBad7Html";
	static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	static final String TRACK_INFO_YEAR = "TrackInfoYear";
	static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	static final String TRACK_INFO_SHOUTCAST_DESCRIPTION = "TrackInfoShoutcast";
	static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	static final String PENDING_TRACK_INFO = "GettingTrackInfo";
	private static final String IS_REFRESHING = "StartProgressWhenActionReady";
	private static final String NEEDS_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	/**
	 * Intent extra naming the track index to auto-play once the playlist and the service are both
	 * ready.
	 */
	private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
	private int autoPlayTrack = -1;
	private boolean startPlaybackPending;
	private boolean retainingInstance;

	/**
	 * A pending info item is stored only when set, so its absence on restore means none. The
	 * dialog scroll offset is read from the live view and saved only while the dialog shows;
	 * onCreate reads 0 otherwise.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable(PENDING_TRACK_INFO, pendingTrackInfoItem);
		}

		outState.putString(LAST_URI_WITHOUT_INFO, lastUriWithoutInfo);

		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_DESCRIPTION, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(IS_REFRESHING, refreshInProgress);
		outState.putBoolean(NEEDS_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, together with the
	 * playlist's playback state and current index. This uses Activity.getPreferences, a
	 * per-activity file separate from the named mode file.
	 */
	private void saveListScrollPosition() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) {
				position = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(PREF_LIST_INDEX, position);
					if (playlist != null) {
						editor.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
						editor.putInt(PREF_CURRENT_TRACK, playlist.currentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls back to the row saved by saveListScrollPosition, or to row 0 when none was saved.
	 */
	private void restoreListScrollPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int position = prefs.getInt(PREF_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the list position for the next refreshPlaylistView.
		saveListScrollPosition();
		retainingInstance = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Ads are refreshed on restart only for expandable playlists.
		if (playlistExpandable) {
			AdLoader.refreshAds();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdLoader.loadAds();
	}

	/**
	 * The running info task is cancelled, possibly interrupting it, and the references are dropped
	 * so no later callback finds a service or a pending item on this instance.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Updates the seek bar and current time once, then posts itself again after one second on the
	 * seek bar's queue while the service is playing. Once playback stops or pauses the chain ends,
	 * and refreshPlayerUi restarts it.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						String timeString = TimeFormatter.formatTime(position);
						setCurrentTimeText(timeString);
					}
					else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Created during construction on the main thread, so runnables posted from task callbacks run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Stops blinking and forces the label visible, because a blink may have left it invisible.
	 */
	private void showTimeLabel() {
		if (timeLabelBlinker != null && currentTimeView != null) {
			timeLabelBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Blinks the current time while playback is paused.
	private BlinkController timeLabelBlinker = new BlinkController(new Runnable() {
		// Each tick applies timeLabelVisible and then flips it, so the label alternates between
		// visible and invisible while paused.
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeLabelVisible ? View.VISIBLE : View.INVISIBLE);
				timeLabelVisible = !timeLabelVisible;
			}
		}
	});

	private boolean timeLabelVisible = false;

	/**
	 * Reacts only to user drags. The service seeks only when it plays this playlist, but the time
	 * label follows the thumb either way.
	 */
	private class ProgressSeekHandler implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
			if (fromuser && audioService != null) {
				if (isPlayingThisPlaylist()) {
					audioService.seekTo(progress);
				}
				String timeString = TimeFormatter.formatTime(progress);
				setCurrentTimeText(timeString);
			}
		}
	}

	/**
	 * Text for the track info dialog, filled before showDialog(DIALOG_TRACK_INFO) and read by
	 * onPrepareDialog; all of it is saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Background pass that brings cache entries in line with files on disk and with the service's
	 * playback. activity must be assigned before execute, as the task has no constructor that sets
	 * it. The result is whether any entry changed.
	 */
	private final class PlaylistCacheTask extends AsyncTask<Object, Void, Boolean> {
		Audioplayer_1594992093_441dba4ec1 activity;

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Boolean doInBackground(Object... args) {
			boolean cacheChanged = false;
			// With a bound service each entry is checked against its file and the current track;
			// without one only the file checks below run.
			if (activity.playlist != null && activity.cacheService != null) {
				boolean isCacheEnabled = AudioSettings.isCacheEnabled();
				boolean isAutoCacheEnabled = AudioSettings.isAutoCache();
				if (activity.audioService != null) {
					boolean isCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem;
					if (isCurrent) {
						currentItem = activity.audioService.getCurrentItem();
					}
					else {
						// currentTrack matters only when isCurrent is true, so the value compared
						// here affects no branch below.
						currentItem = AudioItem.empty();
					}
					int trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String uri = item.uri;
						boolean currentTrack = item.isSameTrack(currentItem);
						if (activity.cacheService.hasItem(uri)) {
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							// Make sure that downloaded files still exist.
							if (cacheItem.savedToFile) {
								if (!(isCacheEnabled && activity.cacheFileExists(cacheItem.filePath))) {
									activity.cacheService.setDownloaded(uri, false);
									cacheChanged = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (isCacheEnabled && activity.cacheFileExists(cacheItem.filePath)) {
									activity.cacheService.setDownloaded(uri, true);
								}
								else {
									activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
								cacheChanged = true;
							}
							CacheItem.CacheState cacheState = cacheItem.state;
							// With auto-cache on, queued entries start downloading when
							// downloadable and not live; playing or streaming entries that are not
							// the service's current track are marked STOPPED.
							if (isAutoCacheEnabled && cacheState == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLive()) {
									activity.cacheService.startDownload(item.uri);
								}
							}
							else if (
								(cacheState == CacheItem.CacheState.PLAYING ||
								 cacheState == CacheItem.CacheState.STREAMING) &&
								(!isCurrent || !currentTrack) )
							{
								activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
								cacheChanged = true;
							}
						}
						// The current track gets STREAMING, PLAYING or PAUSED from the service; a
						// current track that is neither playing nor paused keeps its entry
						// unchanged.
						if (isCurrent && currentTrack) {
							CacheItem.CacheState playState;
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									playState = CacheItem.CacheState.STREAMING;
								}
								else {
									playState = CacheItem.CacheState.PLAYING;
								}
							}
							else {
								if (!activity.audioService.isPaused()) {
									continue;
								}
								playState = CacheItem.CacheState.PAUSED;
							}
							activity.cacheService.setStatus(uri, playState);
							cacheChanged = true;
						}
					}
				}
				else {
					int trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String uri = item.uri;
						if (activity.cacheService.hasItem(uri)) {
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							if (cacheItem.savedToFile) {
								if (isCacheEnabled && activity.cacheFileExists(cacheItem.filePath)) {
									continue;
								}
								activity.cacheService.setDownloaded(uri, false);
							}
							else {
								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
									continue;
								}
								if (isCacheEnabled && activity.cacheFileExists(cacheItem.filePath)) {
									activity.cacheService.setDownloaded(uri, true);
								}
								else {
									activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
							}
							cacheChanged = true;
						}
					}
				}
			}
			return cacheChanged;
		}

		@Override
		protected void onPostExecute(Boolean cacheChanged) {
			// The rows are redrawn only for a finished, uncancelled pass that changed something.
			if (!isCancelled() && cacheChanged && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private PlaylistCacheTask cacheTask;

	/**
	 * The last uri whose stream info page was missing or not the one expected. Its info is not
	 * asked for again.
	 */
	volatile String lastUriWithoutInfo;

	private View trackInfoView;

	/**
	 * True for any non-null uri other than the last one recorded as having no info page.
	 */
	private boolean mayHaveStreamInfo(String uri) {
		return uri != null && !uri.equals(lastUriWithoutInfo);
	}

	TrackInfoLoader trackInfoTask;
	AudioItem pendingTrackInfoItem;

	/**
	 * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Builds the share text inside listening_to. Example: title "Song", artist "A", no album and
	 * year "1999" give "Song (A, 1999)". A remote item then gets a space and its uri appended.
	 * Without a title only the uri is used, and with neither "" is returned.
	 */
	private String describeTrack(AudioItem item) {
		String s = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example without artist: album "B" and year "1999" give "Song (B, 1999)"; only a
				// year gives "Song (1999)".
				if (hasArtist || hasAlbum || hasYear) {
					String artistAlbumYear = title + " (";
					if (hasArtist) {
						artistAlbumYear += artist;
						if (hasAlbum) {
							artistAlbumYear += ", " + album;
						}
						if (hasYear) {
							artistAlbumYear += ", " + year;
						}
					}
					else if (hasAlbum) {
						artistAlbumYear += album;
						if (hasYear) {
							artistAlbumYear += ", " + year;
						}
					}
					else if (hasYear) {
						artistAlbumYear += year;
					}
					artistAlbumYear += ")";
					title = artistAlbumYear;
				}
				s = title;
				if (item.isRemote()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.uri;
				}
			}
			else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					s = item.uri;
				}
			}
		}
		// The text is wrapped in listening_to only when non-empty, so callers can test for "" and
		// use the theme name instead.
		return (s.length() > 0) ? getString(R.string.listening_to, s) : s;
	}

	private int lastDisplayRotation = -1;

	/**
	 * Takes the service from the binder, refreshes the UI and starts blinking if this list is
	 * paused. It then adopts the service's list when it is non-empty and the same as ours, so both
	 * share one object, or gives ours to the service when it has none or an empty one. A different
	 * non-empty service list is left alone. Pending auto-play runs last, then the indicators.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			refreshPlayerUi();

			// Make sure the blinking time label shows if the player is
			// paused when we bind to the service.
			if (audioService != null && isPlayingThisPlaylist() &&
				audioService.getState() == AudioService.PlaybackState.Paused)
			{
				if (timeLabelBlinker != null) {
					timeLabelBlinker.start();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0) {
					if (playlist.isSameAs(serviceList)) {
						// Sharing the service's object keeps the current index and state of both
						// sides identical, and the adapter is pointed at it.
						playlist = serviceList;
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
				}
				// A requested track takes priority over a plain start request; both flags are
				// cleared once acted on.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					startPlaybackPending = false;
				}
				else if (startPlaybackPending) {
					playTrackAt(0);
					startPlaybackPending = false;
				}
			}
			updateIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * On connect the cache service gets the common cache file name through mergeCacheFile before
	 * useCacheFile selects this player's own file.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			cacheService.mergeCacheFile("audio_cache.dat");
			cacheService.useCacheFile("Audioplayer_1594992093_441dba4ec1_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheMonitor = null;
		}
	};

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ixlerel.dev718639.app837359.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev718639.app837359.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	// Stay in sync with the AudioService.
	// Only react to player events when the service plays this playlist.
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Broadcasts arrive through LocalBroadcastManager on the main thread, so views are updated
		 * directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}
			// Preparing shows the new title, the pause button and a zeroed time; Stopped resets
			// the bar and blanks a real title; Playing redraws everything, which restarts
			// progressUpdater; Paused starts the blinking time. The rows are redrawn for every
			// state change so their icons follow.
			if ("com.ixlerel.dev718639.app837359.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev718639.app837359.extra.PLAYER_TYPE", 0);
				// A missing or unknown STATE extra makes valueOf throw.
				switch (AudioService.PlaybackState.valueOf(state)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitleText(audioService.getCurrentTitle());
						}
						updatePlayPauseButtons(true);
						showTimeLabel();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						showTimeLabel();
						if (statusText != null &&
							!statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitleText("");
						}
						break;
					case Playing:
						refreshPlayerUi();
						updatePlayPauseButtons(true);
						showTimeLabel();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (timeLabelBlinker != null) {
							timeLabelBlinker.start();
						}
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev718639.app837359.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position defaults to 0 when the extra is absent.
					int position = intent.getIntExtra("com.ixlerel.dev718639.app837359.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					String timeString = TimeFormatter.formatTime(position);
					setCurrentTimeText(timeString);
				}
			}
			else if ("com.ixlerel.dev718639.app837359.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. When the service is stopped and a
				// real title was showing, non-empty text is blanked, so a late update does not
				// bring a title back after stop.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				}
				else {
					if (audioService != null &&
						audioService.getState() == AudioService.PlaybackState.Stopped &&
						statusText != null &&
						!statusText.equals(getString(R.string.no_track)))
					{
						text = "";
					}
				}
				setTrackTitleText(text);
			}
			else if (!"com.ixlerel.dev718639.app837359.broadcast.TRACK_CHANGED".equals(action) &&
				"com.ixlerel.dev718639.app837359.broadcast.ERROR".equals(action))
			{
				// Only the ERROR action passes this test; TRACK_CHANGED takes no branch here.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitleText(errorMessage);
				}
			}
		}
	}

	/**
	 * Item ids carry the track index and group ids choose the action handled in
	 * onContextItemSelected. An invalid index gives no menu; a null item gets a generic header and
	 * no info entry. The ringtone entry also needs a phone radio.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(MENU_INFO_GROUP, trackIndex, 0, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (ringtoneEnabled) {
			if (hasPhoneRadio()) {
				menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}
		}
		if (notificationEnabled) {
			menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	/**
	 * Handles PlaylistManager results. Loaded and expanded lists replace the local one with the
	 * stored modes applied, are synced with the service's track and are handed to the service when
	 * it was playing the old list or had none. Load also saves the list and refreshes the player;
	 * expand and expand errors hide the spinner; a failed load starts an expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The service playlist is ours, so keep them both in sync.
				boolean playingThisPlaylist =
					audioService != null &&
					(audioService.getPlaylist() == null ||
					 audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audioplayer_1594992093_441dba4ec1_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setTrackIndexToPlaylistAndSync(playlist);
					refreshPlaylistView();
					updateIndicators();
					// The loaded list, now carrying the current modes, is sent back to the manager
					// for saving.
					savePlaylistToFile();
					if (playingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
					refreshPlayerUi();
					if (audioService != null && isPlayingThisPlaylist() &&
						audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (timeLabelBlinker != null) {
							timeLabelBlinker.start();
						}
					}
				}
			}
			else if ("com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playingThisPlaylist =
					audioService != null &&
					(audioService.getPlaylist() == null ||
					 audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audioplayer_1594992093_441dba4ec1_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setTrackIndexToPlaylistAndSync(playlist);
					refreshPlaylistView();
					updateIndicators();
					if (playingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}
				hideRefreshAction();
			}
			else if (!"com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
				"com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws on a status text that is not a PlaylistStatus name; only
					// ERROR_EXPANDING changes anything.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Creates the adapter once, passing this activity as context and both listeners, and
	 * afterwards only swaps its playlist. It then restores the scroll position and may start
	 * auto-play. Without a playlist or service the auto-play flags stay set for playerConnection.
	 */
	void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(
				new PlaylistAdapter(
					this, this, this, playlist, R.layout.audio_list_row_audioplayer_1594992093_441dba4ec1));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListScrollPosition();
		// Play the requested track, or the first one if playback was requested.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isSameAs = playlist.isSameAs(audioService.getPlaylist());
				// This reads as isStoppedOrPreparing() || (isPaused() && !isSameAs), since && binds tighter
				// than ||. autoPlayTrack is consumed whether or not it played.
				if (audioService.isStoppedOrPreparing() ||
					audioService.isPaused() && !isSameAs)
				{
					// Example: the service is paused on this same list, so the pending track is
					// not played and the user's pause stands; paused on another list, the track
					// plays.
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				if (!startPlaybackPending) {
					// Returning here leaves startPlaybackPending false as it was.
					return;
				}
				boolean isSameAs = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStoppedOrPreparing() ||
					audioService.isPaused() && !isSameAs)
				{
					playTrackAt(0);
				}
			}
			startPlaybackPending = false;
		}
	}

	/**
	 * The task references are cleared at once, since this may be called from a task callback; the
	 * dialog work is posted to the main thread. For a stream with info, the title gains the stream
	 * description after a blank line, for example "Radio", blank line, "Jazz", and the stream
	 * block lists online or offline, listeners, peak, maximum and bitrate, one per line. Artist,
	 * album and year are left empty.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					String shoutcast;
					// StreamInfo.empty() is compared by reference, so only that shared instance
					// counts as no info.
					if (streamInfo != null && streamInfo != StreamInfo.empty()) {
						String crlf = System.getProperty("line.separator");
						if (streamInfo.getDescription().length() > 0) {
							trackInfoTitle = item.title + crlf + crlf + streamInfo.getDescription();
						}
						else {
							trackInfoTitle = item.title;
						}
						String status;
						// Any non-zero status is shown as online.
						if (streamInfo.status != 0) {
							status = getString(R.string.metadata_status_online);
						}
						else {
							status = getString(R.string.metadata_status_offline);
						}
						shoutcast = status
							+ crlf
							+ getString(R.string.metadata_current_listeners, streamInfo.listeners, streamInfo.uniqueListeners)
							+ crlf
							+ getString(R.string.metadata_peak_listeners, streamInfo.peakListeners)
							+ crlf
							+ getString(R.string.metadata_max_listeners, streamInfo.maxListeners)
							+ crlf
							+ getString(R.string.metadata_bitrate, streamInfo.bitrate);
					}
					else {
						trackInfoTitle = item.title;
						shoutcast = "";
					}
					trackInfoShoutcast = shoutcast;

					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";

					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);

					mayHaveStreamInfo(item.uri);
				}
			});
		}
	}

	/**
	 * -1 as primary colour leaves the control bar background as it is; the text colour goes to
	 * applyThemeColors, where -1 falls back to the toolbar theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int primaryColor, int toolbarTextColor) {
		if (primaryColor != -1) {
			toolbarColor = primaryColor;
			LinearLayout progressArea = (LinearLayout) findViewById(R.id.music_controls);
			if (progressArea != null) {
				progressArea.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(toolbarTextColor);
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, ActivityHelper.MATERIAL);
	}

	/**
	 * Play hands this playlist to the service and plays its current index; prev and next command
	 * the service when it plays this list and otherwise only move the local selection and redraw
	 * the rows. Shuffle toggles and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, each change with a
	 * toast.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist the service is asked for index 0.
					int index = playlist != null ? playlist.currentIndex() : 0;
					intent.putExtra("com.ixlerel.dev718639.app837359.extra.TRACK_INDEX", index);
					intent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYER_TYPE", 0);
					startService(intent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle:
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
				break;
		}
	}

	/**
	 * Looks the seek bar up again, as onStop clears it. When the service is absent or plays
	 * another list, the bar is disabled and zeroed with the no_track title. Otherwise the maximum
	 * is set to the duration, the times come from the service with -1 shown as "0:00", progress
	 * updates resume while playing, and a new seek listener is attached.
	 */
	private void refreshPlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		int totalTimeMillis;
		int currentTimeMillis;
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitleText(getString(R.string.no_track));
				showTimeLabel();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());

				// A title from NOW_PLAYING broadcasts is kept; the service title replaces it only
				// when no view is cached, nothing was shown yet, or the placeholder shows.
				if (trackTitleView == null || statusText == null ||
					statusText.equals(getString(R.string.no_track)))
				{
					setTrackTitleText(audioService.getCurrentTitle());
				}

				currentTimeMillis = audioService.getPosition();
				String timeString;
				if (currentTimeMillis != -1) {
					seekBar.setProgress(currentTimeMillis);
					timeString = TimeFormatter.formatTime(currentTimeMillis);
				}
				else {
					seekBar.setProgress(0);
					timeString = "0:00";
				}
				setCurrentTimeText(timeString);

				totalTimeMillis = audioService.getDuration();
				timeString = "0:00";
				if (totalTimeMillis != -1) {
					timeString = TimeFormatter.formatTime(totalTimeMillis);
				}
				setTotalTimeText(timeString);

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
			else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new ProgressSeekHandler());
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name; the playlist itself goes through the static
	 * setCurrentPlaylist slot, which is set before the service is started.
	 */
	private void savePlaylistToFile() {
		Intent intent =
			new Intent(
				"com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.action.SAVE",
                null,
				this,
				Audioplayer_1594992093_441dba4ec1_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audioplayer_1594992093_441dba4ec1_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Items added by onCreateContextMenu carry the track index as id, so -1 and unknown groups go
	 * to the superclass. Known groups return true even when a guard skips the action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex = item.getItemId();
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {

			case MENU_INFO_GROUP:
				// Only the item is stored here; showDialog leads to onPrepareDialog, which starts
				// the loading task.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				return true;
			case 1:
				// Write-settings permission is checked first, then setSoundWithPermission handles
				// the storage permission.
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						setSoundWithPermission(REQUEST_SET_RINGTONE_READ_EXT_STORAGE, trackIndex);
					}
					else {
						requestWriteSettingsPermission(REQUEST_SET_RINGTONE_READ_EXT_STORAGE, trackIndex);
					}
				}
				return true;
			case 2:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						setSoundWithPermission(REQUEST_SET_NOTIFICATION_READ_EXT_STORAGE, trackIndex);
					}
					else {
						requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION_READ_EXT_STORAGE, trackIndex);
					}
				}
				return true;
			case 3:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						setSoundWithPermission(REQUEST_SET_ALARM_READ_EXT_STORAGE, trackIndex);
					}
					else {
						requestWriteSettingsPermission(REQUEST_SET_ALARM_READ_EXT_STORAGE, trackIndex);
					}
				}
				return true;
			case 4:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String message = describeTrack(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, AppResources.getThemeName(this, themeIndex));
							}
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, message);
							startActivity(sendIntent);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				return true;
			// Builds a play intent, wrapped in a PendingIntent, for the cache service to fire once
			// the track is stored. Two ids from NotificationIds.nextId keep the PendingIntents
			// apart, since PendingIntents with equal intents and request codes would be the same.
			// When the cache service is not bound the request is sent as a DOWNLOAD command.
			case MENU_SAVE_STREAM_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
						int notificationId = NotificationIds.nextId();

						Playlist list = playlist;
						String audioTitle = audioItem.title;

						// Intent used to start playback once the track is cached.
						Intent serviceIntent = new Intent(
								"com.ixlerel.dev718639.app837359.audio.action.PLAY", null, this, AudioService.class);
						serviceIntent.putExtra("com.ixlerel.dev718639.app837359.extra.TRACK_INDEX", trackIndex);
						serviceIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYER_TYPE", 0);
						if (list != null) {
							serviceIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYLIST_ID", list.id);
						}
						serviceIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1594992093_441dba4ec1_PlaylistManager.getActionPrefix());
						if (audioTitle != null && !audioTitle.isEmpty()) {
							serviceIntent.putExtra("com.ixlerel.dev718639.app837359.extra.TITLE", audioTitle);
						}

						Intent loadIntent =
								Audioplayer_1594992093_441dba4ec1_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
						serviceIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, NotificationIds.nextId(), loadIntent, 0));

						PendingIntent pendingIntent = PendingIntent.getService(this, notificationId, serviceIntent, 0);
						if (pendingIntent != null) {
							if (cacheService != null) {
								cacheService.download(audioItem.uri, false, true, pendingIntent);
							}
							else {
								// Start the cache service (via command).
								Intent intent = new Intent("com.ixlerel.dev718639.app837359.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY", true);
								intent.putExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				return true;
			// Downloads without auto-play, through the bound cache service or a DOWNLOAD command.
			case MENU_DOWNLOAD_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.uri);
						}
						else {
							// Start the cache service (via command).
							Intent intent = new Intent("com.ixlerel.dev718639.app837359.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				return true;
			case MENU_STOP_DOWNLOAD_GROUP:
				// Cancelling needs the bound cache service; no command fallback is sent.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				return true;
			case MENU_PLAY_GROUP:
			case MENU_PLAY_NEXT_GROUP:
				playTrackAt(trackIndex);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				return true;
			case MENU_PAUSE_GROUP:
				// Pause and stop act only when the service plays this playlist and the chosen row
				// is its current track.
				if (audioService != null &&
					playlist != null &&
					playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrentTrack(trackIndex))
				{
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return true;
			case MENU_STOP_GROUP:
				if (audioService != null &&
					playlist != null &&
					playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrentTrack(trackIndex))
				{
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return true;
			case MENU_GO_TO_START_GROUP:
				if (audioService != null &&
					playlist != null)
				{
					boolean changed = false;
					// For the current track the service seeks to 0 as well; for any other track
					// only the stored cache progress is reset. Rows are redrawn only when
					// something changed.
					boolean found = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(trackIndex);
					if (found) {
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(trackIndex), 0);
						}
						changed = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(trackIndex), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				return true;
			// Deletes through the bound cache service or sends a DELETE command with the uri.
			case MENU_DELETE_FROM_CACHE_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.uri);
						}
						else {
							// Start the cache service (via command).
							Intent intent = new Intent("com.ixlerel.dev718639.app837359.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Managed dialogs are created once per id and reused, and their content is set in
	 * onPrepareDialog on each show. removeDialog discards one so the next showDialog creates it
	 * anew. Closing the info dialog clears showingTrackInfo; cancelling the progress dialog
	 * cancels the task so the next request starts fresh.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				String message = getString(R.string.getting_track_info);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Colours used until applyThemeColors replaces them.
	 */
	private int accentColor = -536870913;
	private int activeIconColor = -536870913;

	/**
	 * For the progress dialog, starts loading info for pendingTrackInfoItem. Live streams use a
	 * remote query unless their uri is known to have no info page, assets use AssetInfoTask on an
	 * asset descriptor, and other items use FileMetadataTask on the uri. For the info dialog, each
	 * section is shown only when its text is non-empty.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		String message;
		switch(id) {
			case DIALOG_GETTING_TRACK_INFO: {
				final AudioItem item = pendingTrackInfoItem;
				if (item != null) {
					if (item.type.isLive()) {
						// A remote query is made only when mayHaveStreamInfo accepts the uri.
						// Otherwise the dialog opens with empty stream info.
						if (mayHaveStreamInfo(item.uri)) {
							pendingTrackInfoItem = item;
							RemoteTrackInfoTask task =
								new RemoteTrackInfoTask(new NetworkBaseTask.LoadListener() {
									@Override
									public void onLoaded(StreamInfo info) {
										showTrackInfo(item, info);
									}
									@Override
									public void onError(String url, int code) {
										// Only ERROR_BAD_PAGE and ERROR_NO_PAGE store the url as lastUriWithoutInfo. Other errors are ignored.
										if (code == NetworkBaseTask.ERROR_BAD_PAGE || code == NetworkBaseTask.ERROR_NO_PAGE) {
											lastUriWithoutInfo = url;
										}
									}
								});
							trackInfoTask = task;
							task.execute(item.uri);
						}
						else {
							showTrackInfo(item, StreamInfo.empty());
						}
						break;
					}
					pendingTrackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback() {
						@Override
						public void onTrackInfoLoaded(final TrackInfo info) {
							// References are cleared before posting, so the task is no longer
							// treated as running once its result exists.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler == null) {
								return;
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									trackInfoTitle = item.title;
									// Only AudioFileTrackInfo carries album, artist and year;
									// other results leave those sections hidden.
									if (info instanceof AudioFileTrackInfo) {
										AudioFileTrackInfo infoData = (AudioFileTrackInfo) info;
										trackInfoAlbum = infoData.getAlbum();
										trackInfoArtist = infoData.getArtist();
										trackInfoYear = infoData.getYear();
									}
									else {
										trackInfoAlbum = "";
										trackInfoArtist = "";
										trackInfoYear = "";
									}
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DIALOG_TRACK_INFO);
								}
							});
						}
					};
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.uri;
							// Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null
							// or empty folder opens "a.mp3".
							String folder = playlist.folder;
							String assetPath =
								folder != null && !"".equals(folder) ?
									folder + "/" + uri :
									uri;
							task.execute(getAssets().openFd(assetPath));
						}
						catch (IOException e) {
							// If the asset cannot be opened, the info dialog still opens with the
							// title and description.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										trackInfoTitle = item.title;
										trackInfoAlbum = "";
										trackInfoArtist = "";
										trackInfoYear = "";
										trackInfoShoutcast = "";
										trackInfoDescription = item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
						break;
					}
					FileMetadataTask task = new FileMetadataTask(callback);
					trackInfoTask = task;
					task.execute(item.uri);
				}
				else {
					// No item to get info for.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_GETTING_TRACK_INFO);
								Toast.makeText(Audioplayer_1594992093_441dba4ec1.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				break;
			}
			case DIALOG_TRACK_INFO: {
				// Only a dialog opened through the track info flow is filled.
				if (!showingTrackInfo || trackInfoView == null) {
					break;
				}
				TextView textView;
				View headingView;
				View lineView;
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						message = trackInfoTitle;
					}
					else {
						// An empty title shows track_has_no_title instead.
						message = getString(R.string.track_has_no_title);
					}
					textView.setText(message);
				}

				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the new description has been
							// laid out; the saved offset is restored only when a description is
							// shown.
							scrollView.post(new Runnable() {
								@Override
						        public void run() {
						            scrollView.scrollTo(0, trackInfoScrollY);
						        }
						    });
						}
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A grant uses pendingPosition, parked earlier by setSoundWithPermission; a denial or
		// empty result sets nothing. The pending fields are cleared below for every request code,
		// including those passed to the superclass.
		switch (requestCode) {
			case REQUEST_SET_RINGTONE_READ_EXT_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// pendingPosition holds the track position parked by setSoundWithPermission.
					setRingtoneForPosition(pendingPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case REQUEST_SET_NOTIFICATION_READ_EXT_STORAGE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForPosition(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case REQUEST_SET_ALARM_READ_EXT_STORAGE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForPosition(pendingPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	/**
	 * Reads the player type, binds AudioService with the START action, creating it if needed, and
	 * registers the three local receivers. The UI is refreshed before the bind completes, using
	 * any audioService kept from an earlier bind.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerMode = PodcastPreferences.getPlayerType(this);

		// Guarding on both flags avoids a second bind while one is pending or connected.
		if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
			Intent intent =
				new Intent(
					"com.ixlerel.dev718639.app837359.audio.action.START",
					null,
                    this,
					AudioService.class);
			intent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev718639.app837359.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev718639.app837359.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev718639.app837359.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev718639.app837359.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev718639.app837359.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev718639.app837359.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev718639.app837359.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}
		// Don't wait for bind to show the current audio state.
		refreshPlayerUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Skipped when the manager is already saving, so two saves of the same file do not
		// overlap.
		if (playlistExpandable && !Audioplayer_1594992093_441dba4ec1_PlaylistManager.isSaving(this)) {
			savePlaylistToFile();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbind service, also while its bind is still pending
		if (serviceBound || bindingInProgress) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingInProgress = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped here and looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshAction();
	}

	/**
	 * Supplies the audio_main layout as this activity's content view.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

}
