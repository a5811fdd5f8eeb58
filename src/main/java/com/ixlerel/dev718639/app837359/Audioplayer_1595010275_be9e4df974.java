/*
 * Shows a list of audio tracks with transport controls and a seek bar, and drives playback by
 * binding to AudioService and sending it action intents. The playlist is either built at once from
 * resource arrays or, when it is expandable, loaded or expanded by the PlaylistManager service.
 * That service reports back through local broadcasts, which PlaylistManagerReceiver turns into a
 * new playlist and then syncs into the audio service. AudioServiceReceiver broadcasts and the
 * once-a-second progressUpdater keep the title, times, seek bar and play/pause buttons in step
 * with the service. Row context-menu choices either send commands to the audio and cache services,
 * set a ringtone through a write-settings then storage-permission chain keyed by
 * pendingRequestCode and pendingItemId, or fetch track info through dialog 3 (progress) and then
 * dialog 2 (details). Binding and the three receivers are set up in onStart and torn down in
 * onStop, and the shuffle and repeat modes are kept in shared preferences.
 */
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
import android.content.res.AssetFileDescriptor;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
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
 * One object takes every user action: it is the click listener for the control buttons and the
 * row-click and context-menu listener that PlaylistAdapter calls back into.
 */
public class Audioplayer_1595010275_be9e4df974 extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.OnItemClickListener,
        PlaylistAdapter.OnContextMenuListener
    {
        private static boolean initialized = true;
        /**
         * Static, so every instance of this activity shares it; in this class it only answers
         * isParentReachable.
         */
        private static AndromoActivity.ActivityHelper helper =
                new AndromoActivity.ActivityHelper();
        protected RecyclerView recyclerView;
        protected LinearLayoutManager layoutManager;
        /**
         * The row whose info is being fetched. It is set before showDialog(3), cleared when a
         * result, error or cancel arrives, and saved in the instance state, so that after a
         * rotation onCreate sees it and sets needPlaylist.
         */
        AudioItem trackInfoItem;

        /**
         * The running info task, if any. The progress dialog's cancel listener and onDestroy
         * cancel it, and each result or error path sets it back to null.
         */
        TrackInfoLoader infoTask;

        /**
         * Stream URL whose info page last failed. RemoteInfoCallback writes it and
         * differsFromLastBad reads it before a new remote fetch. volatile makes a write from any
         * thread visible to the next read.
         */
        volatile String lastBadUrl;
        private int toolbarColor;
        /**
         * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
         */
        private boolean retaining;
        /**
         * Whether the options menu keeps its refresh item. It is true for an expandable playlist
         * and is saved across rotation, so the menu can be rebuilt before the playlist has loaded.
         */
        private boolean needRefreshAction;
        /**
         * When true, the next point where both the service and the playlist are ready
         * (onServiceConnected or refreshPlaylistView) plays track 0 and clears the flag.
         */
        private boolean playlistPending;
        private boolean playlistExpandable;
        /**
         * Records a refresh animation requested before refreshMenuItem existed;
         * onCreateOptionsMenu starts the animation once the item is found.
         */
        private boolean startProgressWhenReady;
        /**
         * Null whenever the refresh item has been removed from the menu; the animation helpers
         * check for null before expanding or collapsing it.
         */
        private MenuItem refreshMenuItem;
        /**
         * The activity's own list. It is null until loaded, may be replaced wholesale by a
         * PlaylistManager broadcast, and is compared with the service's list through isSameAs to
         * decide whether this screen controls the audio.
         */
        private Playlist playlist;
        /**
         * Set in onServiceConnected and set to null in onDestroy. Almost every control path checks
         * it first, because binding is asynchronous and early taps can arrive before it exists.
         */
        private AudioService audioService;
        /**
         * Set only through cacheConnection. When it is null, the cache actions fall back to
         * starting AudioCacheService with an intent.
         */
        private AudioCacheService audioCacheService;
        private CacheCallback cacheSession;
        private CacheSyncTask cacheTask;
        /**
         * Created in the constructor so it exists before any view. It blinks the current time
         * while paused and is stopped by stopTimeBlink.
         */
        private BlinkController timeBlinker;
        private View infoView;
        private SeekBar seekBar;
        private TextView trackTitleView;
        private TextView currentTimeView;
        /**
         * Mirrors whatever the track title shows, even while the view is missing. It is saved
         * across rotation and compared with the no_track string to decide whether a title may be
         * overwritten.
         */
        private String statusText;
        private TextView totalTimeView;
        private ImageButton playButton;
        private ImageButton pauseButton;
        boolean showingTrackInfo;
        int infoScrollY;
        String infoTitle;
        String infoAlbum;
        String infoArtist;
        String infoYear;
        String infoShoutcast;
        String infoDescription;

        /**
         * -1 means the index has not been resolved yet; onCreate fills in the default theme index,
         * which the share fallback text uses.
         */
        int themeIndex = -1;
        /**
         * Replaced by applyThemeColors once the toolbar theme or swatch provides a colour; if
         * neither does, this value is used for tinting.
         */
        private int primaryColor = 0xdfffffff;
        private int accentColor = 0xdfffffff;
        private LocalBroadcastManager localBroadcastManager;
        private AudioServiceReceiver audioServiceReceiver;
        private SetRingtoneReceiver setRingtoneReceiver;
        private PlaylistManagerReceiver playlistManagerReceiver;
        /**
         * Together with pendingItemId this remembers a ringtone, notification or alarm request
         * (codes 1 to 3) across the permission dialogs; -1 in either means nothing is pending.
         */
        private int pendingRequestCode = -1;
        private int pendingItemId = -1;
        private PlayerType playerType = PlayerType.STREAM;
        /**
         * Reused by showToast so that a new message replaces the one on screen instead of queuing
         * behind it.
         */
        private Toast toast = null;
        private boolean serviceBound = false;
        private boolean cacheBound = false;
        /**
         * Set when bindService is called and before the connection arrives, so a second onStart
         * does not bind twice; onStop unbinds when either this or serviceBound is set.
         */
        private boolean bindRequested = false;
        /**
         * This flag and the two below gate the ringtone, notification and alarm context-menu
         * entries, and onContextItemSelected checks them again before acting.
         */
        private boolean ringtoneEnabled = false;
        private boolean notificationEnabled = false;
        private boolean alarmEnabled = false;
        private boolean shareEnabled = true;
        private boolean shareMenuVisible = true;
        /**
         * Flipped on every blink tick, so the current-time view alternates between visible and
         * invisible.
         */
        private boolean timeBlinkVisible = false;

        /**
         * Created on the thread that builds the activity, so the runnables posted to it run on
         * that thread's looper, where dialogs and views may be touched.
         */
        private final Handler handler = new Handler();

        private int lastRotation = -1;

        /**
         * Row index taken from the launching intent's AutoPlayTrack extra, or -1. It is consumed
         * once, by whichever of onServiceConnected or refreshPlaylistView first has both a service
         * and a playlist.
         */
        private int autoPlayTrack = -1;

        /**
         * Keeps the seek bar and current-time label moving while audio plays. It reschedules
         * itself every 1000 ms only while the service reports isPlaying, so pausing or stopping
         * ends the loop with no explicit cancel.
         */
        private Runnable progressUpdater = new Runnable()
        {
            @Override
            public void run()
            {
                if (audioService == null)
                    return;

                // onStop sets seekBar to null, so a run still queued after the activity stops ends
                // here and does not reschedule.
                if (seekBar == null) {
                    return;
                }

                int position = audioService.getPosition();
                // A position of -1 means the service has none; the label then reads 0:00 instead
                // of a formatted time.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying())
                    seekBar.postDelayed(this, 1000);
            }
        };

        private ServiceConnection playbackConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The binder carries a reference to the service; the object it yields may be null,
                // which the checks below allow for.
                ServiceBinder binder = (ServiceBinder)service;
                audioService = (AudioService) binder.serviceRef.get();
                serviceBound = true;
                // Updates the seek bar and title from the service before the playlist handoff
                // below, so the screen reflects what is already playing.
                refreshPlayerState();

                // A service that is already paused at bind time gets its blinking restarted here,
                // because the receiver starts blinking only when a Paused broadcast arrives.
                if (audioService != null &&
                        isPlayingCurrentPlaylist() &&
                        (audioService.getState() == AudioService.PlaybackState.Paused)) {
                    if (timeBlinker != null) {
                        timeBlinker.start();
                    }
                }

                if (playlist != null && audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    // A service with no playlist, or an empty one, adopts the activity's list
                    // without playing. setAutoPlay(false) stops the handoff alone from starting
                    // audio.
                    if (currentPlaylist == null || currentPlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                    } else if (playlist.isSameAs(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }

                    // An intent-requested row takes priority over the pending play of track 0;
                    // both flags are cleared so that the start happens only once.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        playlistPending = false;
                    } else if (playlistPending) {
                        playTrack(0);
                        playlistPending = false;
                    }
                }

                // Syncs the indicator icons with the stored modes now that a service is present to
                // fall back on.
                updateShuffleIcon(getShuffleMode());
                updateRepeatIcon(getRepeatMode());
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Only the flag changes here; audioService keeps its last reference until
                // onDestroy clears it.
                serviceBound = false;
            }
        };

        private ServiceConnection cacheConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                ServiceBinder binder = (ServiceBinder)service;
                audioCacheService = (AudioCacheService) binder.serviceRef.get();
                cacheBound = true;
                // Folds the shared cache file into the service first, then switches it to this
                // activity's own cache file; the order keeps earlier entries from being lost when
                // the switch happens.
                audioCacheService.mergeCacheFile("audio_cache.dat");
                audioCacheService.useCacheFile("Audioplayer_1595010275_be9e4df974_cache.dat");
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                cacheBound = false;
                // Drops the cache session along with the binding, since it belongs to the lost
                // connection.
                cacheSession = null;
            }
        };

        /**
         * The blink runnable toggles the current-time view on each tick and does nothing until
         * setCurrentTime has looked that view up.
         */
        public Audioplayer_1595010275_be9e4df974()
        {
            super();

            // blinks the current time while playback is paused
            timeBlinker = new BlinkController(new Runnable() {
                @Override
                public void run() {
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                        timeBlinkVisible = !timeBlinkVisible;
                    }
                }
            });
        }

        /**
         * A negative position, such as RecyclerView's NO_POSITION of -1, is ignored; any other
         * position goes to playTrack.
         */
        @Override
        public void onItemClick(int position)
        {
            if (position < 0)
                return;

            playTrack(position);
            getEventName();
            getActivityTitleForAnalytics();
        }

        /**
         * Each entry's group id names the action and its item id is the row index, so
         * onContextItemSelected can find the track from the item alone. For example, share on row
         * 2 adds an item with group 4 and id 2.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, int item)
        {
            // Rows outside the playlist get no entries at all; a valid row whose item is null
            // still gets the setting and share entries under a generic header.
            if (playlist != null && playlist.isValidIndex(item)) {
                AudioItem audioItem = playlist.getItem(item);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.title);
                    menu.add(6, item, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Ringtone is offered only when the device reports a phone type, matching the
                // telephony check setRingtone makes later.
                if (ringtoneEnabled && hasTelephony())
                    menu.add(1, item, 0, R.string.audio_context_menu_ringtone);

                if (notificationEnabled)
                    menu.add(2, item, 0, R.string.audio_context_menu_notification_sound);

                if (alarmEnabled)
                    menu.add(3, item, 0, R.string.audio_context_menu_alarm_sound);

                if (shareEnabled)
                    menu.add(4, item, 0, R.string.audio_context_menu_share);
            }
        }

        @Override
        protected String getActivityTitleForAnalytics()
        {
            return getString(R.string.Audioplayer_1595010275_be9e4df974_activity_title);
        }

        @Override
        protected String getActivityTypeForAnalytics()
        {
            // Also the base of getEventName, which lower-cases it to audio_event.
            return "Audio";
        }

        @Override
        protected boolean getHandleCustomWindowColor() {
            return false;
        }

        @Override
        public String[] getParentClassNamesArray()
        {
            return getResources().getStringArray(R.array.activity_000_classes);
        }

        @Override
        protected boolean isDetailActivity()
        {
            return false;
        }

        @Override
        protected boolean isParentReachable() {
            return helper.isReachable(this, "material");
        }

        @Override
        protected boolean isToolbarEnabled()
        {
            return true;
        }

        /**
         * Request 50 is the system write-settings screen opened by checkWriteSettingsPermission.
         * The outcome is read from canWriteSettings rather than resultCode: if settings may now be
         * written, the remembered action moves on to the storage check; otherwise it is dropped.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            switch (requestCode) {
                case 50: // write settings
                    if (canWriteSettings()) {
                        if (pendingRequestCode != -1 && pendingItemId != -1) {
                            checkStoragePermission(pendingRequestCode, pendingItemId);
                        }
                    } else {
                        pendingRequestCode = -1;
                        pendingItemId = -1;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressed()
        {
            super.onBackPressed();
        }

        @Override
        public void onClick(View view) {
            // Guards the listener against a null view.
            if (view == null)
                return;

            int id = view.getId();
            // Play hands the activity's list to the service and starts its play action at the
            // list's current index, or 0 when there is no list; player type 0 is sent with it.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev718639.app837359.extra.TRACK_INDEX", playlist != null ? playlist.currentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is not playing this list, previous and next only move the local
                // cursor and redraw the rows; no audio starts.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audioplayer_1595010275_be9e4df974.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audioplayer_1595010275_be9e4df974.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Anything other than SEQUENTIAL is treated as on, so the shuffle button always
                // switches between just these two modes.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
                // with a toast naming the new mode.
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
            }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            // An item id of -1 carries no row, so it belongs to the base class.
            if (itemId == -1) {
                return super.onContextItemSelected(item);
            }

            int groupId = item.getGroupId();
            switch (groupId) {
                // Each sound setting first needs permission to write system settings. With it, the
                // request goes straight to the storage check; without it,
                // checkWriteSettingsPermission asks first. Both paths remember the code and row in
                // the pending fields.
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(1, itemId);
                        } else {
                            checkWriteSettingsPermission(1, itemId);
                        }
                    }
                    break;
                case 2: // notification sound
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(2, itemId);
                        } else {
                            checkWriteSettingsPermission(2, itemId);
                        }
                    }
                    break;
                case 3: // alarm sound
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(3, itemId);
                        } else {
                            checkWriteSettingsPermission(3, itemId);
                        }
                    }
                    break;
                // The text comes from getNowPlayingText for the chosen row, falling back to
                // listening_to with the theme name when that text is empty; missing list or row
                // shows an error toast instead of sharing.
                case 4: // share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                String shareText = getNowPlayingText(audioItem);
                                if (shareText.length() == 0)
                                    shareText = getString(R.string.listening_to, AppResources.getThemeName(this, themeIndex));

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                // Remembers the row and opens the progress dialog; onPrepareDialog for dialog 3
                // starts the actual fetch.
                case 6: // track info
                    {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                this.trackInfoItem = audioItem;
                                showDialog(3);
                            }
                        }
                    }
                    break;
                // Live streams and rows that cannot be downloaded are skipped. The play intent is
                // wrapped in a PendingIntent with the track index, playlist id, manager prefix,
                // optional title and a nested PendingIntent that reloads the playlist JSON; it is
                // passed as the autoplay callback for the download.
                case 11: // download, then play
                    {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                // Each PendingIntent gets its own request code from
                                // NotificationIds, so two downloads started for different rows do
                                // not share or overwrite one another's pending intent.
                                int requestCode = NotificationIds.nextId();
                                Playlist currentPlaylist = playlist;
                                String title = audioItem.title;
                                Intent callbackIntent = new Intent("com.ixlerel.dev718639.app837359.audio.action.PLAY", null, this, AudioService.class);
                                callbackIntent.putExtra("com.ixlerel.dev718639.app837359.extra.TRACK_INDEX", itemId);
                                callbackIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    callbackIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                callbackIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1595010275_be9e4df974_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    callbackIntent.putExtra("com.ixlerel.dev718639.app837359.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1595010275_be9e4df974_PlaylistManager.createLoadIntent(this, "Audioplayer_1595010275_be9e4df974_playlist.json");
                                callbackIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, NotificationIds.nextId(), loadIntent, 0));
                                PendingIntent callbackPendingIntent = PendingIntent.getService(this, requestCode, callbackIntent, 0);
                                if (callbackPendingIntent != null) {
                                    // A bound cache service is called directly; otherwise the same
                                    // download is started by an intent carrying the URI, the
                                    // autoplay flag and the callback.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, callbackPendingIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev718639.app837359.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY_INTENT", callbackPendingIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                // Plain download: the same live and downloadable checks, but no callback and
                // autoplay false.
                case 12: // download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev718639.app837359.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; with no binding this does nothing.
                case 13: // cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 19: // delete cached file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev718639.app837359.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // If the row is the current track of the list the service plays, the service is
                // rewound to 0 with autoplay off and the cache progress reset. For any other row,
                // only the cache progress is reset, and only when the cache service is bound. The
                // rows are redrawn only when one of these happened.
                case 18: // prioritize
                    if (playlist != null && audioService != null) {
                        boolean prioritizeTrack = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(itemId)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            }
                            prioritizeTrack = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            prioritizeTrack = true;
                        }
                        if (prioritizeTrack) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 14: // play
                case 15: // play local file
                    playTrack(itemId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the row is the current track of the list the
                // service is playing; for any other row they do nothing.
                case 16: // pause
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(itemId)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(itemId)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every group handled above reports the selection as consumed, even when its guards
            // left nothing to do.
            return true;
        }

        /**
         * Steps run in this order: inflate the control bar, wire the buttons, set up the list,
         * restore saved fields, read the launch intent, then pick the playlist source. The
         * restored flags must be in place before the source is chosen, because they affect the
         * load's maxAge.
         */
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            localBroadcastManager = LocalBroadcastManager.getInstance(Audioplayer_1595010275_be9e4df974.this);

            setToolbarTitle(R.string.Audioplayer_1595010275_be9e4df974_activity_title);

            ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.music_controls);
                // With NO_ID the inflated root keeps the id declared in its own layout instead of
                // taking the stub's.
                stub.setInflatedId(View.NO_ID);
                View musicControls = stub.inflate();
                if (musicControls == null) {
                    stub.setVisibility(View.GONE);
                }
            }

            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setOnClickListener(Audioplayer_1595010275_be9e4df974.this);
            }

            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setOnClickListener(Audioplayer_1595010275_be9e4df974.this);
            }

            ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
            if (prevButton != null) {
                prevButton.setOnClickListener(Audioplayer_1595010275_be9e4df974.this);
            }

            ImageButton nextButton = (ImageButton) findViewById(R.id.next);
            if (nextButton != null) {
                nextButton.setOnClickListener(Audioplayer_1595010275_be9e4df974.this);
            }

            ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
            if (shuffleIndicator != null) {
                shuffleIndicator.setOnClickListener(Audioplayer_1595010275_be9e4df974.this);
            }

            ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
            if (repeatIndicator != null) {
                repeatIndicator.setOnClickListener(Audioplayer_1595010275_be9e4df974.this);
            }

            recyclerView = (RecyclerView) findViewById(R.id.recycler);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(Audioplayer_1595010275_be9e4df974.this);
            recyclerView.setLayoutManager(layoutManager);

            boolean needPlaylist = false;

            if (themeIndex == -1)
                themeIndex = AppResources.getDefaultThemeIndex(this);

            if (savedInstanceState != null) {
                showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
                lastBadUrl = savedInstanceState.getString("LastBad7Html");
                trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
                // A track-info fetch that was interrupted by a rotation marks needPlaylist, which
                // keeps the stored-playlist maxAge at 0 instead of a day.
                needPlaylist = trackInfoItem != null;

                infoTitle = savedInstanceState.getString("TrackInfoTitle");
                infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
                infoArtist = savedInstanceState.getString("TrackInfoArtist");
                infoYear = savedInstanceState.getString("TrackInfoYear");
                infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
                infoDescription = savedInstanceState.getString("TrackInfoDescription");
                infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

                statusText = savedInstanceState.getString("StatusText");
                if (statusText != null) {
                    setTrackTitle(statusText);
                }
                startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
                needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
                playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            }

            Intent myIntent = getIntent();
            if (myIntent != null) {
                autoPlayTrack = myIntent.getIntExtra("AutoPlayTrack", -1);

                myIntent.getBooleanExtra("fromNotification", false);
            }

            playlistPending = false;

            // If the manager is already loading or expanding, for instance after a rotation, no
            // new request is sent; the result arrives through PlaylistManagerReceiver.
            boolean isLoadingOrExpanding = Audioplayer_1595010275_be9e4df974_PlaylistManager.isLoadingOrExpanding(this);

            if (!isLoadingOrExpanding) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1595010275_be9e4df974_track_types, R.array.Audioplayer_1595010275_be9e4df974_track_files);

                if (playlistExpandable) {
                    needRefreshAction = true;

                    long maxAge = 0;
                    // 24 * 60 * 60 * 1000 gives 86,400,000 ms, passed as MAX_AGE_MILLISECS with
                    // the load request.
                    if (!(showingTrackInfo || needPlaylist)) {
                        // 24 hours
                        maxAge = 24 * 60 * 60 * 1000;
                    }

                    // load from file
                    Intent intent = new Intent("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.action.LOAD", null, Audioplayer_1595010275_be9e4df974.this, Audioplayer_1595010275_be9e4df974_PlaylistManager.class);
                    intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME", "Audioplayer_1595010275_be9e4df974_playlist.json");
                    intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                    startService(intent);
                } else {
                    // A fixed playlist is built at once from the four resource arrays, using the
                    // stored shuffle and repeat modes, and shown without any service round trip.
                    Playlist.Builder builder = new Playlist.Builder(Audioplayer_1595010275_be9e4df974.this);
                    // This id must stay the same as the one in expandPlaylist, so both paths
                    // build the same playlist identity.
                    builder.id = "Audioplayer_1595010275_be9e4df974/playlist_3";
                    builder = builder.withResources(Audioplayer_1595010275_be9e4df974.this, R.array.Audioplayer_1595010275_be9e4df974_track_files, R.array.Audioplayer_1595010275_be9e4df974_track_titles, R.array.Audioplayer_1595010275_be9e4df974_track_descriptions, R.array.Audioplayer_1595010275_be9e4df974_track_types);
                    builder.source = Playlist.PlaylistSource.AUTOMATIC;
                    builder.shuffleMode = getShuffleMode();
                    builder.repeatMode = getRepeatMode();
                    builder.className = getClass().getName();
                    playlist = builder.build();

                    refreshPlaylistView();
                }
            } else {
                // On a fresh start the flags are computed from the resources; after a restore, the
                // saved values from onCreate stand.
                if (savedInstanceState == null) {
                    playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1595010275_be9e4df974_track_types, R.array.Audioplayer_1595010275_be9e4df974_track_files);
                    needRefreshAction = playlistExpandable;
                }

                if (Audioplayer_1595010275_be9e4df974_PlaylistManager.isExpanding(this)) {
                    startRefreshAnimation();
                }
            }

            // Makes the hardware volume keys adjust the music stream while this screen is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            findViewById(R.id.contentAdLayout);
            AdLoader.loadAds();

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                lastRotation = display.getRotation();
            }

            // -1 makes applyThemeColors take its colours from the toolbar theme;
            // onToolbarSwatchReady may later call it again with a real accent.
            applyThemeColors(-1);
        }

        @Override
        protected Dialog onCreateDialog(int id)
        {
            switch (id) {
                // The details dialog is inflated once and infoView is kept so that onPrepareDialog
                // can fill it each time. OK and cancel both clear showingTrackInfo, so a closed
                // dialog is not restored after rotation.
                case 2:
                    {
                        LayoutInflater inflater = LayoutInflater.from(Audioplayer_1595010275_be9e4df974.this);
                        infoView = inflater.inflate(R.layout.audio_track_info, null);
                        Dialog dialog = new AlertDialog.Builder(Audioplayer_1595010275_be9e4df974.this)
                            .setTitle(R.string.audio_context_menu_track_info)
                            .setView(infoView)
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
                        return dialog;
                    }
                case 3:
                    {
                        ProgressDialog dialog = new ProgressDialog(Audioplayer_1595010275_be9e4df974.this);
                        dialog.setMessage(getString(R.string.getting_track_info));
                        dialog.setIndeterminate(true);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the spinner stops the fetch and forgets the row;
                                // removeDialog discards the managed instance rather than just
                                // hiding it.
                                if (infoTask != null) {
                                    infoTask.cancel(true);
                                    infoTask = null;
                                    trackInfoItem = null;
                                    removeDialog(3);
                                }
                            }
                        });
                        return dialog;
                    }
            }
            return super.onCreateDialog(id);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.audio_list_options_menu, menu);

            // The share item is forced into the action bar with its icon when visible, and removed
            // from the menu entirely otherwise.
            if (shareMenuVisible) {
                MenuItem shareMenuItem = menu.findItem(R.id.share);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    if (shareMenuItem != null) {
                        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                    }
                }
            } else {
                menu.removeItem(R.id.share);
            }

            // The refresh item survives only for an expandable playlist; a refresh requested
            // before the menu existed starts animating now.
            if (needRefreshAction) {
                refreshMenuItem = menu.findItem(R.id.refresh);
                if (startProgressWhenReady) {
                    startRefreshAnimation();
                }
            } else {
                refreshMenuItem = null;
                menu.removeItem(R.id.refresh);
            }

            return super.onCreateOptionsMenu(inflater, menu, false);
        }

        @Override
        public void onDelayedAdLoad()
        {
            super.onDelayedAdLoad();

            findViewById(R.id.contentAdLayout);
            AdLoader.loadAds();
        }

        /**
         * Cancels a pending info fetch and drops the service reference before the base teardown;
         * unbinding already happened in onStop.
         */
        @Override
        public void onDestroy()
        {
            if (infoTask != null) {
                infoTask.cancel(true);
                infoTask = null;
            }

            trackInfoItem = null;

            audioService = null;

            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            boolean handled = false;
            final int id = item.getItemId();
            // Shuffle choices leave handled false, so the base class still sees them after the
            // mode is set.
            if (id == R.id.goto_current_track) {
                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                handled = true;
            } else if (id == R.id.shuffle_mode_off) {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            } else if (id == R.id.shuffle_mode_on) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            } else if (id == R.id.repeat_mode_off) {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
            } else if (id == R.id.repeat_mode_single) {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            } else if (id == R.id.repeat_mode_all) {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
            } else if (id == R.id.share) {
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getCurrentTitle();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += audioItem.uri;
                    }
                } else if (playlist != null && playlist.currentIndex() != -1) {
                    text = getNowPlayingText(playlist.getCurrentItem());
                }

                String shareText = text;
                if (shareText.length() == 0)
                    shareText = getString(R.string.listening_to, AppResources.getThemeName(this, themeIndex));

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
            } else if (id == R.id.refresh) {
                saveListPosition();
                expandPlaylist();
                handled = true;
                getEventName();
                getActivityTitleForAnalytics();
            }
            return handled || super.onOptionsItemSelected(item);
        }

        @Override
        public void onPause()
        {
            super.onPause();

            // Stores the scroll position, the playback state and the current row whenever the
            // screen leaves the foreground.
            saveListPosition();

            retaining = false;
        }

        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {
            super.onPrepareDialog(id, dialog);

            if (id == 2) {
                // Dialog 2 is filled only while showingTrackInfo is set and infoView exists; an
                // empty title shows the track_has_no_title text.
                if (showingTrackInfo && infoView != null) {
                    TextView titleView = (TextView) infoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        String title = "";
                        if (infoTitle != null && infoTitle.length() > 0) {
                            title = infoTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        titleView.setText(title);
                    }

                    // Artist, album, year, station info and description follow the same pattern:
                    // heading, divider and text are shown together when the value is non-empty and
                    // all hidden otherwise.
                    View heading = infoView.findViewById(R.id.artist_heading);
                    View line = infoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) infoView.findViewById(R.id.artist_text);
                    if (infoArtist != null && infoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(infoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }

                    heading = infoView.findViewById(R.id.album_heading);
                    line = infoView.findViewById(R.id.album_line);
                    TextView album = (TextView) infoView.findViewById(R.id.album_text);
                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(infoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }

                    heading = infoView.findViewById(R.id.year_heading);
                    line = infoView.findViewById(R.id.year_line);
                    TextView year = (TextView) infoView.findViewById(R.id.year_text);
                    if (infoYear != null && infoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(infoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }

                    heading = infoView.findViewById(R.id.shoutcast_heading);
                    line = infoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) infoView.findViewById(R.id.shoutcast_text);
                    if (infoShoutcast != null && infoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(infoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }

                    heading = infoView.findViewById(R.id.description_heading);
                    line = infoView.findViewById(R.id.description_line);
                    TextView description = (TextView) infoView.findViewById(R.id.description_text);
                    if (infoDescription != null && infoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(infoDescription);
                            description.setVisibility(View.VISIBLE);

                            // Posted so that the saved scroll offset is applied after the new
                            // description has been laid out, since scrolling earlier is limited by
                            // the old content height.
                            final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, infoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (id == 3) {
                // Dialog 3 starts whichever loader suits the row: a remote info task for live
                // streams, an asset task for bundled files, or a metadata task for everything
                // else. Each stores itself in infoTask so that it can be cancelled.
                AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    // Live streams fetch remote station info, unless the URL is the one held in
                    // lastBadUrl, in which case an empty result is shown at once.
                    if (audioItem.type.isLive()) {
                        if (differsFromLastBad(audioItem.uri)) {
                            trackInfoItem = audioItem;
                            RemoteInfoCallback completionCallback = new RemoteInfoCallback(Audioplayer_1595010275_be9e4df974.this, audioItem);
                            RemoteTrackInfoTask remoteInfoTask = new RemoteTrackInfoTask(completionCallback);
                            infoTask = remoteInfoTask;
                            remoteInfoTask.execute(audioItem.uri);
                        } else {
                            showTrackInfo(audioItem, StreamInfo.empty());
                        }
                    } else {
                        trackInfoItem = audioItem;
                        FileInfoCallback completionCallback = new FileInfoCallback(Audioplayer_1595010275_be9e4df974.this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(completionCallback);
                            infoTask = assetInfoTask;
                            try {
                                String assetPath = audioItem.uri;

                                // Assets live under the playlist's folder when one is set, e.g.
                                // folder "audio" and url "a.mp3" give "audio/a.mp3".
                                // After a turn the playlist may still be loading.
                                String assetFolder = (playlist != null) ? playlist.folder : null;
                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    assetPath = assetFolder + "/" + assetPath;
                                }

                                // A missing asset throws here. The error runnable is posted rather
                                // than run, so the dialog being prepared is removed after this
                                // callback returns, and then the details dialog opens with just
                                // the title and description.
                                AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
                                assetInfoTask.execute(assetFd);
                            }
                            catch (IOException e) {
                                e.printStackTrace();

                                infoTask = null;
                                trackInfoItem = null;

                                if (handler != null) {
                                    handler.post(new InfoErrorRunnable(Audioplayer_1595010275_be9e4df974.this, audioItem));
                                }
                            }
                        } else {
                            FileMetadataTask fileTask = new FileMetadataTask(completionCallback);
                            infoTask = fileTask;
                            fileTask.execute(audioItem.uri);
                        }
                    }
                } else {
                    // No remembered row, for example after a restore that saved none, ends with
                    // the spinner removed and an error toast.
                    if (handler != null) {
                        handler.post(new NoTrackRunnable(Audioplayer_1595010275_be9e4df974.this));
                    }
                }
            }
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu)
        {
            // Ticks the submenu option matching the stored mode each time the menu opens; any
            // repeat mode other than the two named ones ticks off.
            MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
            if (shuffleItem != null) {
                SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
                if (shuffleSubMenu != null) {
                    MenuItem shuffleOption = null;

                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        shuffleOption = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
                    } else {
                        shuffleOption = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
                    }
                    if (shuffleOption != null) {
                        shuffleOption.setChecked(true);
                    }
                }
            }

            MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
            if (repeatItem != null) {
                SubMenu repeatSubMenu = repeatItem.getSubMenu();
                if (repeatSubMenu != null) {
                    MenuItem repeatOption = null;

                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case ONE_TRACK:
                            repeatOption = repeatSubMenu.findItem(R.id.repeat_mode_single);
                            break;
                        case ALL_TRACKS:
                            repeatOption = repeatSubMenu.findItem(R.id.repeat_mode_all);
                            break;
                        default:
                            repeatOption = repeatSubMenu.findItem(R.id.repeat_mode_off);
                            break;
                    }

                    if (repeatOption != null) {
                        repeatOption.setChecked(true);
                    }
                }
            }

            return super.onPrepareOptionsMenu(menu);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
            // Request codes 1 to 3 match the context-menu groups for ringtone, notification and
            // alarm, and the requestCode passed to checkStoragePermission.
            switch (requestCode) {
                case 1: // ringtone
                    // An empty grantResults array, which happens when the request is interrupted,
                    // counts as a refusal.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setRingtone(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setRingtone(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setRingtone(pendingItemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }

            // The pending request is cleared whatever the result, so a later grant for another
            // code cannot replay it.
            pendingRequestCode = -1;
            pendingItemId = -1;
        }

        @Override
        protected void onRestart()
        {
            super.onRestart();

            // Ads are refreshed on restart only when the playlist is expandable.
            if (playlistExpandable)
                AdLoader.refreshAds();
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState)
        {
            super.onRestoreInstanceState(savedInstanceState);
        }

        @Override
        public void onResume()
        {
            super.onResume();
        }

        @Override
        public Object onRetainCustomNonConfigurationInstance()
        {
            retaining = true;
            return super.onRetainCustomNonConfigurationInstance();
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);

            // The keys written here must match the ones onCreate reads back; the scroll offset is
            // taken from the live view only while the details dialog is up.
            if (trackInfoItem != null) {
                outState.putParcelable("GettingTrackInfo", trackInfoItem);
            }
            outState.putString("LastBad7Html", lastBadUrl);

            outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
            if (showingTrackInfo && infoView != null) {
                View scrollView = infoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    infoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", infoScrollY);
                }
            }
            outState.putString("TrackInfoTitle", infoTitle);
            outState.putString("TrackInfoAlbum", infoAlbum);
            outState.putString("TrackInfoArtist", infoArtist);
            outState.putString("TrackInfoYear", infoYear);
            outState.putString("TrackInfoShoutcast", infoShoutcast);
            outState.putString("TrackInfoDescription", infoDescription);

            outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
            outState.putBoolean("NeedRefreshAction", needRefreshAction);
            outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

            outState.putString("StatusText", statusText);
        }

        @Override
        public void onStart()
        {
            super.onStart();

            playerType = PodcastPreferences.getPlayerType(Audioplayer_1595010275_be9e4df974.this);

            // Binds with the START action and BIND_AUTO_CREATE, so the service is created if
            // needed. The two flags stop a second bind while the first connection is still
            // pending.
            if (!serviceBound && !bindRequested) {
                bindRequested = true;

                Intent intent = new Intent("com.ixlerel.dev718639.app837359.audio.action.START", null, Audioplayer_1595010275_be9e4df974.this, AudioService.class);
                intent.putExtra("com.ixlerel.dev718639.app837359.extra.PLAYER_TYPE", 0);
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }

            // Each receiver is registered only when its field is null; onStop unregisters it and
            // sets the field back to null, so start and stop pair up without double registration.
            if (audioServiceReceiver == null) {
                IntentFilter stateChangedFilter = new IntentFilter("com.ixlerel.dev718639.app837359.broadcast.STATE_CHANGED");
                stateChangedFilter.addAction("com.ixlerel.dev718639.app837359.broadcast.NOW_PLAYING_TEXT_CHANGED");
                stateChangedFilter.addAction("com.ixlerel.dev718639.app837359.broadcast.POSITION_CHANGED");
                stateChangedFilter.addAction("com.ixlerel.dev718639.app837359.broadcast.TRACK_CHANGED");
                stateChangedFilter.addAction("com.ixlerel.dev718639.app837359.broadcast.ERROR");
                stateChangedFilter.addCategory(Intent.CATEGORY_DEFAULT);
                audioServiceReceiver = new AudioServiceReceiver();
                if (audioServiceReceiver != null) {
                    localBroadcastManager.registerReceiver(audioServiceReceiver, stateChangedFilter);
                }
            }

            if (setRingtoneReceiver == null) {
                IntentFilter ringtoneSetFilter = new IntentFilter("com.ixlerel.dev718639.app837359.SetRingtoneService.RINGTONE_SET");
                ringtoneSetFilter.addAction("com.ixlerel.dev718639.app837359.SetRingtoneService.ERROR");
                ringtoneSetFilter.addCategory(Intent.CATEGORY_DEFAULT);
                setRingtoneReceiver = new SetRingtoneReceiver();
                if (setRingtoneReceiver != null) {
                    localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneSetFilter);
                }
            }

            if (playlistManagerReceiver == null) {
                IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.PLAYLIST_LOADED");
                playlistManagerFilter.addAction("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                playlistManagerFilter.addAction("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistManagerFilter.addAction("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                playlistManagerFilter.addAction("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.ERROR");
                playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
                playlistManagerReceiver = new PlaylistManagerReceiver();
                if (playlistManagerReceiver != null) {
                    localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
                }
            }

            // Refreshes the controls from whatever service is already bound; a bind still pending
            // updates them again on connection.
            refreshPlayerState();
        }

        @Override
        public void onStop()
        {
            super.onStop();

            // Writes the playlist file on stop unless the manager is already saving or expanding
            // it.
            if (playlistExpandable && !Audioplayer_1595010275_be9e4df974_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }

            if (cacheTask != null)
            {
                cacheTask.cancel(true);
                cacheTask = null;
            }

            // bindRequested alone is enough to unbind, because bindService registered the
            // connection even if onServiceConnected has not run yet.
            if (serviceBound || bindRequested) {
                unbindService(playbackConnection);
                serviceBound = false;
                this.bindRequested = false;
            }

            if (audioServiceReceiver != null) {
                localBroadcastManager.unregisterReceiver(audioServiceReceiver);
                audioServiceReceiver = null;
            }

            if (setRingtoneReceiver != null) {
                localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
                setRingtoneReceiver = null;
            }

            if (playlistManagerReceiver != null) {
                localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
                playlistManagerReceiver = null;
            }

            // Dropping the cached views forces fresh lookups, and a null trackTitleView lets
            // refreshPlayerState overwrite the title on return.
            trackTitleView = null;
            seekBar = null;

            stopRefreshAnimation();
        }

        @Override
        protected void onToolbarSwatchReady(int primary, int accent)
        {
            // -1 means the swatch had no primary colour, so the control bar background is left as
            // it is while the accent is still applied.
            if (primary != -1) {
                toolbarColor = primary;

                LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
                if (musicControls != null) {
                    musicControls.setBackgroundColor(toolbarColor);
                }
            }

            applyThemeColors(accent);
        }

        @Override
        protected void onUserLeaveHint()
        {
        }

        @Override
        protected void setContentView()
        {
            setContentView(R.layout.audio_main);
        }

        private static String getEventName()
        {
            return "Audio".toLowerCase() + "_event";
        }

        /**
         * Saves the first fully visible row (0 when none is), plus the list's playback state name
         * and current index, to this activity's own preferences. commit writes them before
         * returning.
         */
        private void saveListPosition()
        {
            if (layoutManager != null) {
                int index = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (index == RecyclerView.NO_POSITION)
                    index = 0;

                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putInt("listIndex", index);

                        if (playlist != null) {
                            editor.putString("playerState", playlist.playbackState.name());
                            editor.putInt("currentTrack", playlist.currentIndex());
                        }

                        editor.commit();
                    }
                }
            }
        }

        private void restoreListPosition()
        {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);

                if (layoutManager != null) {
                    layoutManager.scrollToPosition(index);
                }
            }
        }

        /**
         * The stored preference wins. The playlist and then the service are used only when no
         * preferences object is available, and SEQUENTIAL is the last fallback.
         */
        private Playlist.ShuffleMode getShuffleMode()
        {
            Playlist.ShuffleMode shuffleMode = loadShuffleMode();
            if (shuffleMode != null) {
                return shuffleMode;
            }

            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;

            return shuffleMode;
        }

        private Playlist.ShuffleMode loadShuffleMode()
        {
            Playlist.ShuffleMode shuffleMode = null;
            SharedPreferences prefs = getPrefs();
            if (prefs != null) {
                // A missing key yields SEQUENTIAL; a stored name that is not a ShuffleMode makes
                // valueOf throw.
                shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
            }
            return shuffleMode;
        }

        /**
         * Turning shuffle on reshuffles the activity's list. The service's list is reshuffled only
         * when its order does not already match, so a list shared with the activity is not
         * shuffled a second time. The mode is then stored and, if given, shown in a toast.
         */
        private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage)
        {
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

            Playlist currentPlaylist = null;
            if (audioService != null)
                currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                currentPlaylist.shuffleMode = shuffleMode;
                if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                    if (playlist != null) {
                        if (!currentPlaylist.hasSameOrderAs(playlist)) {
                            currentPlaylist.shuffle();
                        }
                    } else {
                        currentPlaylist.shuffle();
                    }
                }
            }

            updateShuffleIcon(shuffleMode);

            SharedPreferences prefs = getPrefs();
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("PLAYLIST_MODE", shuffleMode.name());
                    editor.commit();
                }
            }

            if (toastMessage != null && toastMessage.length() > 0) {
                showToast(toastMessage);
            }
        }

        /**
         * SHUFFLE keeps the current drawable tinted with primaryColor; every other mode resets the
         * plain shuffle drawable tinted with accentColor.
         */
        private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode)
        {
            ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
            if (shuffleButton != null) {
                int filterColor = accentColor;
                switch (shuffleMode) {
                    case SEQUENTIAL:
                        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                        filterColor = accentColor;
                        break;
                    case SHUFFLE:
                        filterColor = primaryColor;
                        break;
                    default:
                        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                        filterColor = accentColor;
                        break;
                }
                shuffleButton.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Same lookup order as getShuffleMode: stored preference, then playlist, then service,
         * then OFF.
         */
        private Playlist.RepeatMode getRepeatMode()
        {
            Playlist.RepeatMode repeatMode = loadRepeatMode();
            if (repeatMode != null) {
                return repeatMode;
            }

            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;

            return repeatMode;
        }

        private Playlist.RepeatMode loadRepeatMode()
        {
            Playlist.RepeatMode repeatMode = null;
            SharedPreferences prefs = getPrefs();
            if (prefs != null) {
                repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
            }
            return repeatMode;
        }

        /**
         * Pushes the mode to both the service and the local list, so whichever one plays next
         * repeats the same way, then stores it and updates the icon.
         */
        private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage)
        {
            if (audioService != null)
                audioService.setRepeatMode(repeatMode);
            if (playlist != null)
                playlist.repeatMode = repeatMode;

            updateRepeatIcon(repeatMode);

            SharedPreferences prefs = getPrefs();
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("REPEAT_MODE", repeatMode.name());
                    editor.commit();
                }
            }

            if (toastMessage != null && toastMessage.length() > 0) {
                showToast(toastMessage);
            }
        }

        /**
         * ONE_TRACK shows the repeat-one drawable. OFF and ALL_TRACKS share the plain drawable and
         * differ only in tint: accent for OFF, primary for ALL_TRACKS.
         */
        private void updateRepeatIcon(Playlist.RepeatMode repeatMode)
        {
            ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
            if (repeatButton != null) {
                int filterColor = accentColor;
                switch (repeatMode) {
                    case OFF:
                        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                        filterColor = accentColor;
                        break;
                    case ONE_TRACK:
                        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                        filterColor = primaryColor;
                        break;
                    case ALL_TRACKS:
                        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                        repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                        filterColor = primaryColor;
                        break;
                    default:
                        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                        filterColor = accentColor;
                        break;
                }
                repeatButton.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Only the three RingtoneManager types have names; any other value throws
         * IllegalArgumentException.
         */
        private String getRingtoneTypeName(int type) {
            int typeTextId = -1;
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    typeTextId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_ALARM:
                    typeTextId = R.string.alarm_sound;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    typeTextId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
            return getString(typeTextId);
        }

        /**
         * Checks are made in this order: external storage mounted, a playlist, a valid row, not a
         * live stream, and telephony for a ringtone. Each failure shows a toast. Only then is
         * SetRingtoneService started with the item, the playlist folder and the type.
         */
        private void setRingtone(int itemId, int type) {
            if (!isExternalStorageMounted()) {
                Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                return;
            }

            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(itemId)) {
                    audioItem = playlist.getItem(itemId);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(Audioplayer_1595010275_be9e4df974.this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev718639.app837359.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev718639.app837359.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev718639.app837359.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Builds title plus a parenthesised list of whichever of artist, album and year are
         * present, adding the URI for a remote item. For example, title T, artist A, year 1999 and
         * no album give T (A, 1999). With no title only the URI is used, and empty text stays
         * empty instead of being wrapped in listening_to.
         */
        private String getNowPlayingText(AudioItem audioItem) {
            String text = "";
            if (audioItem != null) {
                String title = audioItem.title;
                if (title != null && title.length() > 0) {
                    String artist = audioItem.artist;
                    String album = audioItem.album;
                    String year = audioItem.year;

                    boolean hasArtist = artist != null && artist.length() > 0;
                    boolean hasAlbum = album != null && album.length() > 0;
                    boolean hasYear = year != null && year.length() > 0;

                    String metaText = title;
                    if (hasArtist || hasAlbum || hasYear) {
                        metaText += " (";

                        if (hasArtist) {
                            metaText += artist;
                            if (hasAlbum) {
                                metaText += ", " + album;
                            }
                            if (hasYear) {
                                metaText += ", " + year;
                            }
                        } else if (hasAlbum) {
                            metaText += album;
                            if (hasYear) {
                                metaText += ", " + year;
                            }
                        } else if (hasYear) {
                            metaText += year;
                        }
                        metaText += ")";
                    }
                    text = metaText;
                    if (audioItem.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += audioItem.uri;
                    }
                } else {
                    String url = audioItem.uri;
                    if (url != null && url.length() > 0) {
                        text = audioItem.uri;
                    }
                }
            }

            return (text.length() > 0) ? getString(R.string.listening_to, text) : text;
        }

        /**
         * The item is looked up through the adapter, so nothing plays until the adapter exists.
         * The whole list goes to the service with autoplay off, then a play intent for the row. If
         * the service is not bound yet, the same intent is also used to bind.
         */
        private void playTrack(int itemId)
        {
            if (playlist != null)
                playlist.setCurrentIndex(itemId);

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            AudioItem audioItem = null;
            if (adapter != null) {
                audioItem = adapter.getItem(itemId);
            }

            if (audioItem != null && audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1595010275_be9e4df974.this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev718639.app837359.extra.TRACK_INDEX", itemId);
                startService(intent);

                // Forces refreshPlayerState to look up the title view again and overwrite the
                // title with the new track's.
                trackTitleView = null;

                if (!serviceBound) {
                    this.bindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayerState();
                }
            }
        }

        /**
         * requestCode is the permission request code 1, 2 or 3. It and the row are
         * remembered so the permission callbacks can finish the action.
         */
        private void checkStoragePermission(int requestCode, int itemId) {
            this.pendingRequestCode = requestCode;
            this.pendingItemId = itemId;

            // If the permission is already granted, the chosen action runs at once and the pending
            // fields are cleared. Otherwise the request is made, after an explanation dialog when
            // the platform asks for a rationale, and onRequestPermissionsResult finishes it.
            int writeRes = ContextCompat.checkSelfPermission(Audioplayer_1595010275_be9e4df974.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeRes != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Let's try again to grant write external storage permission.
                                    ActivityCompat.requestPermissions(Audioplayer_1595010275_be9e4df974.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestCode = -1;
                                    pendingItemId = -1;
                                    break;
                            }
                        }
                    };

                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingItemId = -1;
                        }
                    };

                    // Send the message to the end user why the app needs permissions.
                    showConfirmDialog(getString(R.string.file_save_permission_request), clickListener, cancelListener);
                } else {
                    // Request the permission
                    ActivityCompat.requestPermissions(Audioplayer_1595010275_be9e4df974.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            } else {
                switch (requestCode) {
                    case 1: // ringtone
                        setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                        break;
                    case 2: // notification sound
                        setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 3: // alarm sound
                        setRingtone(itemId, RingtoneManager.TYPE_ALARM);
                        break;
                    default:
                        break;
                }
                pendingRequestCode = -1;
                pendingItemId = -1;
            }
        }

        private void checkWriteSettingsPermission(int requestCode, int itemId) {
            this.pendingRequestCode = requestCode;
            this.pendingItemId = itemId;

            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // Open the system screen that grants the write settings permission.
                            Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // Points the system settings screen at this app's package so the user
                            // lands directly on its toggle.
                            writeSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev718639.app837359"));
                            startActivityForResult(writeSettingsIntent, 50);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestCode = -1;
                            pendingItemId = -1;
                            break;
                    }
                }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRequestCode = -1;
                    pendingItemId = -1;
                }
            };

            // Send the message to the end user why the app needs permissions.
            showConfirmDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
        }

        /**
         * One click listener serves both buttons and tells them apart by the which argument;
         * dismissing the dialog runs the cancel listener instead.
         */
        private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
            new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
        }

        private void updatePlayPauseButtons(boolean playing)
        {
            // Pause is shown only while the service plays this activity's list; exactly one of the
            // two buttons is visible at a time.
            boolean showPause = playing && isPlayingCurrentPlaylist();

            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
            }

            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Empty or null messages are ignored.
         */
        private void showToast(String message)
        {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }

        private void setTrackTitle(String title) {
            // statusText is updated even when the view cannot be found, so the title can be
            // restored later from it.
            statusText = title;

            if (trackTitleView == null) {
                trackTitleView = (TextView) findViewById(R.id.track_title);
            }
            if (trackTitleView != null) {
                trackTitleView.setText(title);
            }
        }

        private void setCurrentTime(String time) {
            if (currentTimeView == null)
            {
                currentTimeView = (TextView) findViewById(R.id.time_current);
            }
            if (currentTimeView != null)
            {
                currentTimeView.setText(time);
            }
        }

        private void setTotalTime(String time)
        {
            if (totalTimeView == null) {
                totalTimeView = (TextView)findViewById(R.id.time_total);
            }
            if (totalTimeView != null)
            {
                totalTimeView.setText(time);
            }
        }

        /**
         * With -1 the primary colour is read from the toolbar theme. accentColor is then blended
         * from primary through that theme, or equals primary when the theme does not resolve.
         * Play, pause, previous, next and the texts take primary; shuffle and repeat take accent.
         */
        private void applyThemeColors(int accent)
        {
            if (accent == -1) {
                int themeId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
                if (themeId != 0) {
                    accent = ThemeUtils.getThemeColor(ThemeUtils.getThemedContext(this, themeId));
                    primaryColor = accent;
                }
            } else {
                primaryColor = accent;
            }

            accentColor = primaryColor;
            {
                int themeId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
                if (themeId != 0) {
                    accentColor = ThemeUtils.blendColors(ThemeUtils.getThemedContext(this, themeId), primaryColor);
                }
            }

            ImageView play = (ImageView) findViewById(R.id.play);
            if (play != null)
                play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            ImageView pause = (ImageView) findViewById(R.id.pause);
            if (pause != null)
                pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            TextView trackTitle = (TextView) findViewById(R.id.track_title);
            if (trackTitle != null)
                trackTitle.setTextColor(primaryColor);
            TextView currentTime = (TextView) findViewById(R.id.time_current);
            if (currentTime != null)
                currentTime.setTextColor(primaryColor);
            ImageView prev = (ImageView) findViewById(R.id.prev);
            if (prev != null)
                prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            ImageView next = (ImageView) findViewById(R.id.next);
            if (next != null)
                next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
            if (shuffle != null)
                shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
            if (repeat != null)
                repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            TextView totalTime = (TextView) findViewById(R.id.time_total);
            if (totalTime != null)
                totalTime.setTextColor(primaryColor);
        }

        /**
         * The adapter is created once and afterwards only handed the new list. After the scroll is
         * restored, a pending autoplay starts when the service is stopped or preparing, or when it
         * is paused on another list; a service that is playing is left alone. The pending flag is
         * cleared either way.
         */
        private void refreshPlaylistView() {
            if (recyclerView == null)
                return;

            if (recyclerView.getAdapter() == null)
            {
                RecyclerView.Adapter adapter = new PlaylistAdapter(Audioplayer_1595010275_be9e4df974.this, Audioplayer_1595010275_be9e4df974.this, Audioplayer_1595010275_be9e4df974.this, playlist, R.layout.audio_list_row_audioplayer_1595010275_be9e4df974);
                recyclerView.setAdapter(adapter);
            }
            else
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    ((PlaylistAdapter)adapter).setPlaylist(playlist);
                }
            }

            restoreListPosition();

            if (playlist != null && audioService != null)
            {
                if (autoPlayTrack >= 0)
                {
                    boolean isPlayingCurrent = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStoppedOrPreparing()) {
                        playTrack(autoPlayTrack);
                    } else if (audioService.isPaused()) {
                        if (!isPlayingCurrent) {
                            playTrack(autoPlayTrack);
                        }
                    }
                    autoPlayTrack = -1;
                    playlistPending = false;
                } else if (playlistPending)
                {
                    boolean isPlayingCurrent = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStoppedOrPreparing()) {
                        playTrack(0);
                    } else if (audioService.isPaused()) {
                        if (!isPlayingCurrent) {
                            playTrack(0);
                        }
                    }
                    playlistPending = false;
                }
            }
        }

        /**
         * Builds an empty playlist with the same fixed id and stored modes, hands it to the
         * manager through setCurrentPlaylist, and asks it to fill the list from the resource
         * arrays and save it to the JSON file. The result arrives as PLAYLIST_EXPANDED.
         */
        private void expandPlaylist() {
            Intent intent = new Intent("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.action.EXPAND", null, Audioplayer_1595010275_be9e4df974.this.getApplicationContext(), Audioplayer_1595010275_be9e4df974_PlaylistManager.class);
            Playlist.Builder builder = new Playlist.Builder(Audioplayer_1595010275_be9e4df974.this);
            builder.id = "Audioplayer_1595010275_be9e4df974/playlist_3";
            builder.source = Playlist.PlaylistSource.AUTOMATIC;
            builder.shuffleMode = getShuffleMode();
            builder.repeatMode = getRepeatMode();
            builder.className = getClass().getName();
            Playlist playlist = builder.build();
            Audioplayer_1595010275_be9e4df974_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1595010275_be9e4df974_track_files);
            intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1595010275_be9e4df974_track_titles);
            intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1595010275_be9e4df974_track_descriptions);
            intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1595010275_be9e4df974_track_types);
            intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME", "Audioplayer_1595010275_be9e4df974_playlist.json");
            intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            startRefreshAnimation();
        }

        /**
         * The seek bar is looked up on each call because onStop drops it. When the service plays
         * this list, the bar's maximum, the position, the times and, if missing or the
         * placeholder, the title come from the service, and the progress loop starts if audio is
         * playing. Otherwise everything is reset to zero and no_track.
         */
        private void refreshPlayerState()
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
            if (seekBar == null)
                return;

            if (audioService != null && isPlayingCurrentPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());

                    // A null view or the no_track placeholder lets the service title through; a
                    // real title or error text already shown is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getCurrentTitle());
                    }

                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.formatTime(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.formatTime(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // The listener is attached again on every refresh. A user drag always moves the
                // time label, but it seeks only while the service plays this list.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.formatTime(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * The list is passed to the manager statically before the SAVE intent, because the intent
         * carries only the file name.
         */
        private void savePlaylist() {
            Intent intent = new Intent("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.action.SAVE", null, Audioplayer_1595010275_be9e4df974.this, Audioplayer_1595010275_be9e4df974_PlaylistManager.class);
            intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME", "Audioplayer_1595010275_be9e4df974_playlist.json");
            Audioplayer_1595010275_be9e4df974_PlaylistManager.setCurrentPlaylist(playlist);
            startService(intent);
        }

        // Hands the newly loaded playlist to the audio service, keeping its current track where possible.
        private void syncServicePlaylist(Playlist newPlaylist)
        {
            // Runs only when a service is bound and a playlist arrived. Every caller has already
            // stored newPlaylist in the playlist field, so the matches test below compares the
            // service's list with the new one.
            if (audioService != null && newPlaylist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null) {
                    Playlist.reset();
                    // A service list that does not match the new one and has a different identity
                    // is left alone, with nothing handed over. For the same identity, the
                    // service's current track is found in the new list, first as the same track
                    // and then by URI. For example, a track at index 3 that moved to 4 sets the
                    // new list's current index to 4.
                    if (!currentPlaylist.matches(playlist)) {
                        if (!currentPlaylist.isSameAs(newPlaylist)) {
                            return;
                        }

                        int currentIndex = currentPlaylist.currentIndex();
                        if (currentIndex == -1 || !AudioItem.areSameTrack(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();
                            if (currentItem != null) {
                                // first find using is same track
                                currentIndex = newPlaylist.indexOf(currentItem);
                                if (currentIndex == -1) {
                                    // no same track, lets find by url
                                    currentIndex = newPlaylist.indexOf(currentItem.uri);
                                }
                            } else {
                                currentIndex = -1;
                            }
                        }

                        if (newPlaylist.isValidIndex(currentIndex)) {
                            newPlaylist.setCurrentIndex(currentIndex);
                        }
                    }
                    // The new list takes the service's playback state before it replaces the
                    // service's list.
                    newPlaylist.playbackState = audioService.getState();
                }

                // Reached when the service had no list, when its list matches, or after the index
                // is realigned.
                audioService.setPlaylist(newPlaylist);
                audioService.trackIndex = 0;
            }
        }

        private boolean canWriteSettings() {
            boolean hasPermission = true;
            // Before Android 6.0 (API 23) there is no per-app write-settings grant, so writing
            // counts as allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPermission = Settings.System.canWrite(this);
            }
            return hasPermission;
        }

        private boolean differsFromLastBad(String url)
        {
            // A null URL counts as not differing, so no remote fetch is started for it.
            return url != null && !url.equals(lastBadUrl);
        }

        private boolean hasTelephony() {
            // A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE
            // counts as no phone.
            TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                int phoneType = manager.getPhoneType();
                return phoneType != TelephonyManager.PHONE_TYPE_NONE;
            }
            return true;
        }

        private boolean isPlayingCurrentPlaylist()
        {
            // True only when the service's list has the same identity as this activity's list;
            // most controls and the receiver act on audio only in that case.
            return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
        }

        private static boolean isExternalStorageMounted() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        private void startRefreshAnimation() {
            // The flag stays set when the menu item does not exist yet, so onCreateOptionsMenu can
            // start the animation later.
            startProgressWhenReady = true;

            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
                startProgressWhenReady = false;
            }
        }

        private void stopRefreshAnimation() {
            if (refreshMenuItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }

        private void stopTimeBlink()
        {
            // Leaves the time view visible after stopping, in case the blinker last hid it.
            if (timeBlinker != null && currentTimeView != null) {
                timeBlinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }

        void showTrackInfo(final AudioItem sourceItem, final StreamInfo info) {
            // The task fields are cleared at once, and the UI work is posted to the handler so the
            // dialogs are changed on its thread.
            infoTask = null;
            trackInfoItem = null;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);

                        String shoutcast = "";
                        // StreamInfo.empty() is compared by identity: the shared empty result
                        // shows only the item's title, with no station block.
                        if (info != null && info != StreamInfo.empty()) {
                            String title = sourceItem.title;
                            infoTitle = title;

                            String separator = System.getProperty("line.separator");
                            StringBuilder builder = new StringBuilder();
                            if (info.getDescription().length() > 0) {
                                infoTitle = title + separator + separator + info.getDescription();
                            }

                            // Station lines are joined with the platform line separator: online or
                            // offline status, current and unique listeners, peak, maximum and
                            // bitrate. A non-empty station description is appended to the title
                            // after a blank line.
                            String online = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                            builder.append(online);
                            builder.append(separator);
                            String currentListeners = getString(R.string.metadata_current_listeners, info.listeners, info.uniqueListeners);
                            builder.append(currentListeners);
                            builder.append(separator);
                            String peakListeners = getString(R.string.metadata_peak_listeners, info.peakListeners);
                            builder.append(peakListeners);
                            builder.append(separator);
                            String maxListeners = getString(R.string.metadata_max_listeners, info.maxListeners);
                            builder.append(maxListeners);
                            builder.append(separator);
                            String bitrate = getString(R.string.metadata_bitrate, info.bitrate);
                            builder.append(bitrate);
                            shoutcast = builder.toString();
                        } else {
                            infoTitle = sourceItem.title;
                        }

                        infoShoutcast = shoutcast;

                        // Streams carry no tag data, so artist, album and year are emptied and
                        // their sections are hidden in the dialog.
                        infoArtist = "";
                        infoAlbum = "";
                        infoYear = "";

                        infoDescription = sourceItem.description;

                        infoScrollY = 0;

                        showingTrackInfo = true;
                        showDialog(2);

                        differsFromLastBad(sourceItem.uri);
                    }
                });
            }
        }

        /**
         * A static class that holds the activity explicitly as owner, with the row it reports on;
         * results and errors go back through owner's fields and methods.
         */
        static final class RemoteInfoCallback implements NetworkBaseTask.LoadListener {
            final private AudioItem item;
            final private Audioplayer_1595010275_be9e4df974 owner;

            RemoteInfoCallback(final Audioplayer_1595010275_be9e4df974 owner, final AudioItem item) {
                this.owner = owner;
                this.item = item;
            }

            @Override
            final public void onLoaded(StreamInfo streamInfo) {
                // Hands the result to showTrackInfo, which posts the dialog update to the owner's
                // handler.
                this.owner.showTrackInfo(this.item, streamInfo);
            }

            @Override
            final public void onError(String lastBadUrl, int error) {
                // Only ERROR_BAD_PAGE and ERROR_NO_PAGE store the stream's URL on the owner; other codes are ignored
                // here.
                if (error == NetworkBaseTask.ERROR_BAD_PAGE ||
                        error == NetworkBaseTask.ERROR_NO_PAGE
                        ) {
                    this.owner.lastBadUrl = lastBadUrl;
                }
            }
        }

        /**
         * Fills the owner's info fields from the loaded tags and opens the details dialog. A null
         * TrackInfo leaves artist, album and year empty instead of failing.
         */
        static final class FileInfoCallback implements TrackInfoCallback {
            final private AudioItem item;
            final private Audioplayer_1595010275_be9e4df974 owner;

            FileInfoCallback(final Audioplayer_1595010275_be9e4df974 owner, final AudioItem item) {
                this.owner = owner;
                this.item = item;
            }

            @Override
            final public void onTrackInfoLoaded(TrackInfo trackInfo) {
                // The spinner is removed before the details dialog is shown, and trackInfoItem is
                // cleared so a rotation does not restart the fetch.
                this.owner.removeDialog(3);
                this.owner.infoTask = null;
                this.owner.infoTitle = this.item.title;
                if (trackInfo != null) {
                    this.owner.infoArtist = trackInfo.artist;
                    this.owner.infoAlbum = trackInfo.album;
                    this.owner.infoYear = trackInfo.year;
                } else {
                    this.owner.infoArtist = "";
                    this.owner.infoAlbum = "";
                    this.owner.infoYear = "";
                }
                this.owner.infoShoutcast = "";
                this.owner.infoDescription = this.item.description;
                this.owner.infoScrollY = 0;

                this.owner.showingTrackInfo = true;
                this.owner.trackInfoItem = null;

                this.owner.showDialog(2);
            }
        }

        /**
         * Used when an asset cannot be opened: it shows the details dialog with only the row's
         * title and description.
         */
        static final class InfoErrorRunnable implements Runnable {
            final private AudioItem item;
            final private Audioplayer_1595010275_be9e4df974 owner;

            InfoErrorRunnable(final Audioplayer_1595010275_be9e4df974 owner, final AudioItem item) {
                this.owner = owner;
                this.item = item;
            }

            @Override
            final public void run() {
                this.owner.removeDialog(3);
                this.owner.infoTask = null;
                this.owner.trackInfoItem = null;
                this.owner.infoTitle = this.item.title;
                this.owner.infoArtist = "";
                this.owner.infoAlbum = "";
                this.owner.infoYear = "";
                this.owner.infoShoutcast = "";
                this.owner.infoDescription = this.item.description;

                this.owner.infoScrollY = 0;

                this.owner.showingTrackInfo = true;
                this.owner.showDialog(2);
            }
        }

        /**
         * Closes the spinner and reports that no info could be loaded because no row was
         * remembered.
         */
        static final class NoTrackRunnable implements Runnable {
            final private Audioplayer_1595010275_be9e4df974 owner;

            NoTrackRunnable(final Audioplayer_1595010275_be9e4df974 owner) {
                this.owner = owner;
            }

            @Override
            final public void run() {
                this.owner.removeDialog(3);
                Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * owner must be assigned before execute, since every step reads through it. Running in the
         * background, it reconciles each row's cache state with the files on disk and with what
         * the service is playing. It returns whether any row changed so that onPostExecute can
         * redraw the list.
         */
        final class CacheSyncTask extends AsyncTask {

            Audioplayer_1595010275_be9e4df974 owner;

            @Override
            protected final void onCancelled() {}

            @Override
            protected final void onPostExecute(Object result) {
                Boolean hasUpdates = (Boolean) result;
                // The result is always a Boolean from doInBackground; a cancelled run does not
                // redraw.
                if (!isCancelled() && hasUpdates) {
                    if (owner.recyclerView != null) {
                        RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            protected final Object doInBackground(Object[] obj) {
                boolean dataSetChanged = false;
                if (owner.playlist == null || owner.audioCacheService == null) {
                    return false;
                }
                boolean isKeepCached = AudioSettings.isCacheEnabled();
                boolean isAutoDownload = AudioSettings.isAutoCache();
                AudioItem currentItem;
                boolean samePlaylist;
                int itemCount;
                int i;
                AudioItem item2;
                String url;
                CacheItem cacheItem;
                CacheItem.CacheState newState;
                // With a service present, the current track counts only if the service plays this
                // list; otherwise AudioItem.empty() stands in so no row matches it.
                if (owner.audioService != null) {
                    boolean isSamePlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    if (isSamePlaylist) {
                        currentItem = owner.audioService.getCurrentItem();
                        samePlaylist = true;
                    } else {
                        currentItem = AudioItem.empty();
                        samePlaylist = false;
                    }
                    itemCount = owner.playlist.size();
                    i = 0;
                    dataSetChanged = false;
                    while (i < itemCount && !isCancelled()) {
                        item2 = owner.playlist.getItem(i);
                        if (item2 != null) {
                            url = item2.uri;
                            boolean sameAsCurrentTrack = item2.isSameTrack(currentItem);
                            if (owner.audioCacheService.hasItem(url)) {
                                cacheItem = owner.audioCacheService.getItem(url);
                                // A row marked saved whose file is gone, or whose file cannot be
                                // checked because cache keeping is off, is marked not downloaded.
                                if (cacheItem.savedToFile) {
                                    boolean hasFile;
                                    if (isKeepCached && owner.audioCacheService != null && cacheItem.filePath != null && cacheItem.filePath.length() > 0) {
                                        hasFile = new File(owner.audioCacheService.getFilePath(cacheItem.filePath)).exists();
                                    } else {
                                        hasFile = false;
                                    }
                                    if (!hasFile) {
                                        owner.audioCacheService.setDownloaded(url, false);
                                        dataSetChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile;
                                    if (isKeepCached && owner.audioCacheService != null && cacheItem.filePath != null && cacheItem.filePath.length() > 0) {
                                        hasFile = new File(owner.audioCacheService.getFilePath(cacheItem.filePath)).exists();
                                    } else {
                                        hasFile = false;
                                    }
                                    if (hasFile) {
                                        owner.audioCacheService.setDownloaded(url, true);
                                    } else {
                                        owner.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    dataSetChanged = true;
                                }
                                CacheItem.CacheState itemState = cacheItem.state;
                                // With auto-cache on, a queued row starts downloading if it is a
                                // downloadable non-live item. Rows still marked playing or
                                // streaming that are not the service's current track are set to
                                // STOPPED.
                                if (isAutoDownload && itemState == CacheItem.CacheState.QUEUED) {
                                    if (item2.isDownloadable() && !item2.type.isLive()) {
                                        owner.audioCacheService.startDownload(item2.uri);
                                    }
                                } else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) && (!samePlaylist || !sameAsCurrentTrack)) {
                                    owner.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    dataSetChanged = true;
                                }
                            }
                            // The service's current track is marked STREAMING or PLAYING while
                            // audio plays, or PAUSED when paused.
                            if (samePlaylist && sameAsCurrentTrack) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                    owner.audioCacheService.setStatus(url, newState);
                                    dataSetChanged = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    dataSetChanged = true;
                                }
                            }
                        }
                        i++;
                    }
                } else {
                    // Without a service only the file checks run. The continue statements skip
                    // rows that need no change, so changed is set only for rows that were actually
                    // updated.
                    int itemCount2 = owner.playlist.size();
                    boolean changed = false;
                    for (int i2 = 0; i2 < itemCount2 && !isCancelled(); i2++) {
                        AudioItem item = owner.playlist.getItem(i2);
                        if (item != null) {
                            String url2 = item.uri;
                            if (owner.audioCacheService.hasItem(url2)) {
                                CacheItem cacheItem2 = owner.audioCacheService.getItem(url2);
                                if (cacheItem2.savedToFile) {
                                    boolean hasFile;
                                    if (isKeepCached && owner.audioCacheService != null && cacheItem2.filePath != null && cacheItem2.filePath.length() > 0) {
                                        hasFile = new File(owner.audioCacheService.getFilePath(cacheItem2.filePath)).exists();
                                    } else {
                                        hasFile = false;
                                    }
                                    if (!hasFile) {
                                        owner.audioCacheService.setDownloaded(url2, false);
                                    } else {
                                        continue;
                                    }
                                } else if (cacheItem2.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile;
                                    if (isKeepCached && owner.audioCacheService != null && cacheItem2.filePath != null && cacheItem2.filePath.length() > 0) {
                                        hasFile = new File(owner.audioCacheService.getFilePath(cacheItem2.filePath)).exists();
                                    } else {
                                        hasFile = false;
                                    }
                                    if (hasFile) {
                                        owner.audioCacheService.setDownloaded(url2, true);
                                    } else {
                                        owner.audioCacheService.setStatus(url2, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }
                    dataSetChanged = changed;
                }
                return dataSetChanged;
            }
        }

        /**
         * A named file shared by every activity that uses this name, and the store for the shuffle
         * and repeat modes. saveListPosition instead uses this activity's own getPreferences.
         */
        private SharedPreferences getPrefs() {
            return getSharedPreferences("com.ixlerel.dev718639.app837359.AudioActivity", Context.MODE_PRIVATE);
        }

        public class AudioServiceReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Every broadcast is ignored unless the service is playing this activity's list,
                // so another screen's playback does not touch these controls.
                if (!isPlayingCurrentPlaylist()) {
                    return;
                }

                if ("com.ixlerel.dev718639.app837359.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.STATE");
                    intent.getIntExtra("com.ixlerel.dev718639.app837359.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                    switch (AudioService.PlaybackState.valueOf(stateString)) {
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getCurrentTitle());
                            }
                            updatePlayPauseButtons(true);
                            stopTimeBlink();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;

                        case Playing:
                            refreshPlayerState();
                            updatePlayPauseButtons(true);
                            stopTimeBlink();
                            break;

                        case Paused:
                            updatePlayPauseButtons(false);
                            if (timeBlinker != null) {
                                timeBlinker.start();
                            }
                            break;

                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar)findViewById(R.id.seekbar);
                            }

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");

                            updatePlayPauseButtons(false);
                            stopTimeBlink();
                            // On Stopped, a real title is blanked, while the no_track placeholder
                            // is left as it is.
                            if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                            } else {
                                setTrackTitle("");
                            }
                            break;

                        default:
                            break;
                    }

                    // Rows are redrawn after every state broadcast so their play markers follow
                    // the service.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.ixlerel.dev718639.app837359.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int pos = intent.getIntExtra("com.ixlerel.dev718639.app837359.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.formatTime(pos));
                    }
                } else if ("com.ixlerel.dev718639.app837359.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text shows no_track. When the service is stopped and a real title is
                    // already shown, the new text is replaced by an empty string.
                    String nowPlayingText = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.NOW_PLAYING_TEXT");
                    if (nowPlayingText != null && nowPlayingText.length() != 0) {
                        if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                            } else {
                                nowPlayingText = "";
                            }
                        }
                    } else {
                        nowPlayingText = getString(R.string.no_track);
                    }
                    setTrackTitle(nowPlayingText);
                } else if ("com.ixlerel.dev718639.app837359.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.ixlerel.dev718639.app837359.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }

        public class SetRingtoneReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.ixlerel.dev718639.app837359.SetRingtoneService.RINGTONE_SET".equals(action)) {

                } else if ("com.ixlerel.dev718639.app837359.SetRingtoneService.ERROR".equals(action)) {

                }
            }
        }

        public class PlaylistManagerReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                    // Computed against the old list before the field is replaced: true when the
                    // service has no list or plays the old one.
                    boolean isPlayingCurrent = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    // The loaded list comes from the manager's static slot, and the stored shuffle
                    // and repeat modes override the ones in the loaded list.
                    Playlist playlist = Audioplayer_1595010275_be9e4df974_PlaylistManager.getCurrentPlaylist();
                    if (playlist != null) {
                        Audioplayer_1595010275_be9e4df974.this.playlist = playlist;
                        Audioplayer_1595010275_be9e4df974.this.playlist.repeatMode = repeatMode;
                        Audioplayer_1595010275_be9e4df974.this.playlist.shuffleMode = shuffleMode;

                        syncServicePlaylist(Audioplayer_1595010275_be9e4df974.this.playlist);

                        refreshPlaylistView();

                        updateShuffleIcon(getShuffleMode());
                        updateRepeatIcon(getRepeatMode());

                        // Writes the loaded list back to the file, which now holds the modes
                        // applied above.
                        savePlaylist();

                        if (isPlayingCurrent) {
                            audioService.setPlaylist(Audioplayer_1595010275_be9e4df974.this.playlist);
                            audioService.trackIndex = 0;
                        }

                        refreshPlayerState();

                        if (audioService != null && isPlayingCurrentPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                            if (timeBlinker != null) {
                                timeBlinker.start();
                            }
                        }
                    }
                } else if ("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                    // When no stored list could be loaded, the list is built by expanding it from
                    // resources instead.
                    expandPlaylist();
                } else if ("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                    boolean isPlayingCurrent = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    Playlist playlist = Audioplayer_1595010275_be9e4df974_PlaylistManager.getCurrentPlaylist();
                    if (playlist != null) {
                        Audioplayer_1595010275_be9e4df974.this.playlist = playlist;
                        Audioplayer_1595010275_be9e4df974.this.playlist.repeatMode = repeatMode;
                        Audioplayer_1595010275_be9e4df974.this.playlist.shuffleMode = shuffleMode;

                        syncServicePlaylist(Audioplayer_1595010275_be9e4df974.this.playlist);

                        refreshPlaylistView();

                        updateShuffleIcon(getShuffleMode());
                        updateRepeatIcon(getRepeatMode());

                        // Unlike the load path there is no save here, because the expand request
                        // already asked the manager to save after expanding. The refresh animation
                        // stops whether or not a list arrived.
                        if (isPlayingCurrent) {
                            audioService.setPlaylist(Audioplayer_1595010275_be9e4df974.this.playlist);
                            audioService.trackIndex = 0;
                        }
                    }
                    stopRefreshAnimation();
                } else if ("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

                } else if ("com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusString = intent.getStringExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.STATUS");
                    if (statusString != null) {
                        // valueOf throws on an unknown status name; only ERROR_EXPANDING changes
                        // the screen, by stopping the refresh animation.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                        switch (status) {
                            case ERROR_EXPANDING:
                                stopRefreshAnimation();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        public class AudioCacheServiceReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }
    }
