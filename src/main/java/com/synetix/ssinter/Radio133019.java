/*
 * Runs one station's list screen. It shows the station's playlist with play, pause, stop,
 * previous, next, shuffle and repeat controls, and a context menu on each row. Playback is handed
 * to a bound AudioService through intents, and the service's broadcasts update the title, elapsed
 * time, seek bar and buttons. The playlist is either built from bundled resource arrays or loaded
 * and expanded by Radio133019_PlaylistManager, whose broadcasts replace it and pass it on to the
 * player. Track details use two dialogs: preparing dialog 3 starts a lookup, whose callback fills
 * the trackInfo fields and shows dialog 2. onStart binds and registers, and onStop undoes both.
 */
package com.synetix.ssinter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio133019 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * One instance is shared by every Radio133019. It supplies the action bar style in onCreate
	 * and is passed to the player as its client tag whenever this screen's playlist is handed over
	 * or adopted.
	 */
	private static ActionBarStyler styleHelper = new ActionBarStyler();
	
	/**
	 * Registered in onStart only while null and unregistered and nulled in onStop, so null means
	 * not registered. The same rule holds for the other two receivers.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * onStop and a cache service disconnect cancel this task and then drop it.
	 */
	private PlaylistLoadTask loadTask;
	
	/**
	 * Inflated when dialog 2 is created. onPrepareDialog fills its rows, and onSaveInstanceState
	 * reads its scroll offset.
	 */
	private View trackInfoView;
	
	// Variables to save and restore TrackInfo
	int trackInfoScrollY;
	
	/**
	 * The trackInfo strings are written by the three track info callbacks before dialog 2 is
	 * shown, and are saved across recreation. A null or empty value hides that row in
	 * onPrepareDialog, except the title, which shows a placeholder.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * The item whose details are being looked up. It is set before showDialog(3), saved as
	 * "GettingTrackInfo" so a recreated screen can resume, and cleared once a result, an error or
	 * a cancel arrives.
	 */
	AudioItem pendingTrack;
	
	/**
	 * The running lookup. Cancelling the progress dialog or destroying the screen cancels it.
	 */
	MediaTask infoTask;
	
	/**
	 * True when Playlist.isExpandable says the list comes through the playlist manager rather than
	 * straight from the resource arrays. It decides whether onStop saves the list and whether
	 * onRestart reloads it, and it survives recreation through the bundle.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When true, the next refreshListView or service connection may start track 0, following the
	 * rule in refreshListView. Both clear it afterwards.
	 */
	boolean playlistSyncPending;
	
	/**
	 * Set when the instance is being retained for a configuration change, and cleared again in
	 * onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Holds the list's scroll state from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;
	
	/**
	 * Non-null only after onCreateOptionsMenu has found the refresh item. A refresh progress
	 * request made earlier is parked in startProgressWhenReady instead.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Remembers a progress request made before the menu existed. onCreateOptionsMenu shows the
	 * progress once refreshMenuItem is known, and the value is kept across recreation.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * Decides whether the refresh item stays in the options menu. It is true for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	
	/**
	 * True while dialog 2 holds track details. onPrepareDialog fills the dialog only then, and its
	 * OK and cancel listeners clear it.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Added to a list row position to get the playlist index, in row clicks and in the context
	 * menu.
	 */
	private int listOffset;
	
	/**
	 * The list on screen. The manager broadcasts replace it, and onServiceConnected may swap in
	 * the service's own instance of the same station's list.
	 */
	Playlist playlist; 
	
	CacheStore loader;
	
	/**
	 * Looked up in onStart and nulled in onStop. Its progress is set in milliseconds, straight
	 * from the positions the player reports.
	 */
	SeekBar progressBar;
    
	/**
	 * Found on first use by setCurrentTime. It is the view that ProgressTimerListener makes blink.
	 */
	TextView timeCurrentView;
	
	/**
	 * Nulled by playTrack and onStop. refreshPlaybackState only sets the title while this is null,
	 * so clearing it makes the next refresh write the title again.
	 */
	private TextView trackTitleView;
	
	private ImageView backgroundImage;
	
	/**
	 * updatePlayButtons keeps exactly one of the play and pause buttons visible. All three buttons
	 * send their commands through onClick.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;
	
	/**
	 * The last title given to setTrackTitle. It is saved in the bundle, shown again by onCreate,
	 * and compared with the no_track text before the title is cleared.
	 */
	String statusText; 
	
	/**
	 * Set in onServiceConnected, kept after a disconnect, and nulled only in onDestroy, so
	 * non-null does not prove a live binding.
	 */
	AudioService audioService; // our playback controller
	
	private AudioServiceReceiver audioServiceReceiver;
	
	boolean cacheServiceBound;
	
	/**
	 * Set by CacheServiceConnection. While it is null, the cache actions in the context menu fall
	 * back to starting AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;	
	
    private SetRingtoneReceiver setRingtoneReceiver;
    
	/**
	 * -1 means not looked up yet. onCreate fills it from ActionBarHelper, and onStart reapplies it
	 * to the action bar.
	 */
	int themeId = -1;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerMode streamType = PlayerMode.STREAM;
	
	/**
	 * One Toast is created lazily and reused by showMessage, so successive shuffle or repeat
	 * messages reuse the same toast.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBound becomes true in onServiceConnected. serviceBindPending covers the gap between
	 * bindService and that callback, so onStart does not bind twice. onStop unbinds if either is
	 * set.
	 */
	boolean serviceBound = false;
	
	private boolean serviceBindPending = false;
	
	/**
	 * These flags gate the matching context menu entries, both when the menu is built and again
	 * when an entry is picked. With the initial values here, only sharing is offered.
	 */
	private boolean ringtoneAllowed = false;
	
	private boolean notificationAllowed = false;
	
	private boolean alarmAllowed = false;
	
	private boolean shareAllowed = true;
	
	/**
	 * False removes the share action provider from the options menu, which leaves the Share entry
	 * in the context menu.
	 */
	private boolean shareInMenu = false;
	
	boolean needForwardIcon = false;
	
	/**
	 * Created with the activity on the main thread. It posts the track info error and no-track
	 * runnables so they run after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * The display rotation recorded when the screen is created.
	 */
	private int displayRotationValue = -1;
	
	private ServiceConnection playbackConnection = new PlaybackServiceConnection( this );
	
	private ServiceConnection cacheConnection = new CacheServiceConnection( this );
	
	/**
	 * ProgressHelper repeats ProgressTimerListener, which toggles the elapsed time's visibility.
	 * startProgressTimer stops that blinking and stopProgressTimer starts it.
	 */
	ProgressHelper progressTimer = new ProgressHelper( new ProgressTimerListener( this ));
	
	/**
	 * One runnable that reposts itself every 1000 ms while the player is playing.
	 */
	Runnable positionUpdater = new PositionUpdater( this );
	
	// Methods -----------------------------------------------------------------
	
	private String describeItem( AudioItem audioItem )
	{
		// Builds "Title (Album, Artist, Year)" from the parts that are present, adds the URI when
		// the item shows it, and wraps the result in listening_to. With no title, the URI alone is
		// used.
		String msg = "";
		
		if ( audioItem != null )
		{
			msg = audioItem.getTitle();
			// A non-empty title is needed for the bracketed details. Without one, the else branch
			// falls back to the URI.
			if (( msg != null ) &&
				( msg.length() > 0 ))
			{
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
			
				boolean haveAlbum = (( album != null ) && ( album.length() > 0 ));
				boolean haveArtist = (( artist != null ) && ( artist.length() > 0 ));
				boolean haveYear = (( year != null ) && ( year.length() > 0 ));
				
				// Parts are joined with ", " and absent ones are skipped. For example, title T
				// with no album, artist A and year 1999 gives "T (A, 1999)", and year alone gives
				// "T (1999)".
				if (( haveAlbum ) ||
					( haveArtist ) ||
					( haveYear ))
				{
					msg += " (";

					if ( haveAlbum )
					{
						msg += album;
						if ( haveArtist )
							msg += ", " + artist;
						if ( haveYear )
							msg += ", " + year;
					}
					else if ( haveArtist )
					{
						msg += artist;
						if ( haveYear )
							msg += ", " + year;
					}
					else if ( haveYear )
						msg += year;
					
					msg += ")";
				}
				// A space separates the URI from any text before it, so a title-only item gives "T
				// uri".
				if ( audioItem.showsUri() ) // add the link to the end
				{
					if ( msg.length() > 0 )
						msg += " ";
					msg += audioItem.getUri();
				}
			}
			else
			{
				// An item with no title and no URI ends up with the empty string.
				msg = audioItem.getUri();
				if (( msg != null ) &&
					( msg.length() > 0 ))
					msg = audioItem.getUri();
				else 
					msg = "";
			}
		}
		
		// Returns "" rather than a bare listening_to text, so callers can tell there is nothing to
		// share and use the station name instead.
		return ( msg.length() > 0 ) ? getString( R.string.listening_to, msg ) : "";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult( requestCode, resultCode, result );
	}
	
	@Override
	public void onBackPressed()
	{
		// ActivityHooks sees the back press before the default handling finishes the activity.
		ActivityHooks.onBackPressed( this );
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if ( view != null )
		{
			int viewId = view.getId();
			
			if ( viewId == R.id.play )
			{
				// The playlist is handed to the service and synced before the play intent, so the
				// service plays this station's list. The track index is the playlist's current
				// index, or 0 with no playlist. The player type is the same value onStart's bind
				// intent sends.
				if ( audioService != null )
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					
					Intent playIntent = new Intent( audioService.getPlayAction(), null,
													this, audioService.getClass() );
					playIntent.putExtra( "com.synetix.ssinter.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0 ));
					playIntent.putExtra( "com.synetix.ssinter.extra.PLAYER_TYPE", 3 );
					
					startService( playIntent );
				}
			}
			else if ( viewId == R.id.pause )
			{
				// Pause and stop go to the service as intents rather than direct calls. The
				// service's STATE_CHANGED broadcast then updates the buttons and timer.
				if ( audioService != null )
				{
					Intent pauseIntent = new Intent( audioService.getPauseAction(), null,
													this, audioService.getClass() );
					startService( pauseIntent );
				}
			}
			else if ( viewId == R.id.stop )
			{
				if ( audioService != null )
				{
					Intent stopIntent = new Intent( audioService.getStopAction(), null,
													this, audioService.getClass() );
					startService( stopIntent );
				}
			}
			else if ( viewId == R.id.prev )
			{
				// When the service holds this playlist, it moves the track and broadcasts the
				// result. Otherwise only the on-screen selection moves and the list redraws, and
				// nothing plays.
				if ( isPlaylistPlaying() )
				{
					Intent prevIntent = new Intent( audioService.getPreviousAction(), null,
													this, audioService.getClass() );
					
	    			startService( prevIntent ); // service will broadcast result
				}
				else if ( playlist != null )
				{
    				playlist.previous();
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    		    	if ( adapter != null )
    		    		adapter.notifyDataSetChanged();
				}
				else
				{
    	    		Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			}
			else if ( viewId == R.id.next )
			{
				if ( isPlaylistPlaying() )
				{
					Intent nextIntent = new Intent( audioService.getNextAction(), null,
													this, audioService.getClass() );
					
	            	startService( nextIntent ); // service will broadcast result
				}
				else if ( playlist != null )
				{
        			playlist.next( NavigationType.MANUAL );
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    		    	if ( adapter != null )
    		    		adapter.notifyDataSetChanged();
				}
				else
				{
	        		Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			}
			else if ( viewId == R.id.indicator_shuffle_box )
			{
				// Any mode other than SEQUENTIAL counts as on, so the tap switches it to
				// SEQUENTIAL.
				if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL )
					setShuffleMode( PlaylistMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ));
				else
					setShuffleMode( PlaylistMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ));
			}
			else if ( viewId == R.id.indicator_repeat_box )
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
				// current mode counts as OFF, so the first tap asks for ONE_TRACK.
				RepeatMode repeatMode = ( playlist != null ) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch ( repeatMode )
				{
				case	OFF:
					setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ));
					break;
				case	ONE_TRACK:
					setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ));
					break;
				case	ALL_TRACKS:
					setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/** Called when an item in the context menu is selected. */
	
	@Override
	public boolean onContextItemSelected(
									android.view.MenuItem item )
	{
		boolean handled;
		
	    // The item id carries the list row position, because onCreateContextMenu passes
	    // info.position as the id. The group id selects the action.
	    int position = item.getItemId();
		if ( position != AdapterView.INVALID_POSITION )
		{
			// listOffset is added here, not when the menu is built, so the stored id stays a plain
			// row position.
			int itemPosition = listOffset + position;
			
        	switch ( item.getGroupId() )
        	{
        	// Each sound entry checks its flag again before acting. Position and type go to
        	// setAsSound, which runs its own storage, stream and phone checks.
        	case	1: // ringtone
    			if ( ringtoneAllowed )
        			setAsSound( itemPosition, RingtoneManager.TYPE_RINGTONE );
        		break;
        	case	2: // notification
    			if ( notificationAllowed )
        			setAsSound( itemPosition, RingtoneManager.TYPE_NOTIFICATION );
        		break;
        	case	3: // alarm
    			if ( alarmAllowed )
        			setAsSound( itemPosition, RingtoneManager.TYPE_ALARM );
        		break;
        	// The shared text is describeItem's sentence for the row. An item that yields nothing
        	// falls back to listening to the station name.
        	case	4: // share
    			if ( shareAllowed )
    			{
    				Intent intent = null;
    				if ( playlist != null )
    		    	{
    					AudioItem audioItem = playlist.getItem( itemPosition );
    					if ( audioItem != null )
    					{
    						String msg = describeItem( audioItem );
    						if ( msg.length() == 0 )
    							msg = getString( R.string.listening_to, ActionBarHelper.getStationName( this, themeId ));
    							    				                	
							intent = new Intent( android.content.Intent.ACTION_SEND );
							intent.setType( "text/plain" );
																		
							intent.putExtra( android.content.Intent.EXTRA_TEXT, msg);
    					}
    					else
    						Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
    		    	}
    		    	else
    		    	{
    		    		Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
    		    	}
    				
					if ( intent != null )
						startActivity( intent );
    			}
        		break;
        	// Only the item is recorded here. Preparing dialog 3 starts the lookup for
        	// pendingTrack.
        	case	6: // information
        		if ( playlist != null )
    	    	{
    				AudioItem audioItem = playlist.getItem( itemPosition );
    				if ( audioItem != null )
    				{
    					audioItem.getType().isLiveStream();
   						pendingTrack = audioItem;
   						showDialog( 3 ); // getting track info
    				}
    			}
        		break;
        	// Only cacheable items that are not live streams are downloaded. A bound cache service
        	// is called directly with autoplay true, and otherwise the service is started with the
        	// URI and the matching AUTOPLAY extra.
        	case	11: // download and play
        		if ( playlist != null )
    	    	{
    				AudioItem audioItem = playlist.getItem( itemPosition );
    				if (( audioItem != null ) &&
    					( audioItem.isCacheable()) &&
    					( !audioItem.getType().isLiveStream()))
    				{
	    				if ( audioCacheService != null ) // service is running
	    				{    	            				
    						audioCacheService.downloadAudio( audioItem.getUri(), false, true );
    	    			}
    					else // service is not running
        				{
	    					Intent downloadIntent = new Intent( "com.synetix.ssinter.AudioCache.action.DOWNLOAD", null,
            											    	getApplicationContext(),
            											    	AudioCacheService.class );
	    					downloadIntent.putExtra( "com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
	    					downloadIntent.putExtra( "com.synetix.ssinter.extra.AUTOPLAY", true );
	    					startService( downloadIntent ); // service will broadcast result
        				}
    				}
    			}
        		break;
        	// The same as group 11, except autoplay is false in both the direct call and the
        	// intent.
        	case	12: // download without playing
        		if ( playlist != null )
    	    	{
    				AudioItem audioItem = playlist.getItem( itemPosition );
    				if (( audioItem != null ) &&
    					( audioItem.isCacheable()) &&
    					( !audioItem.getType().isLiveStream()))
    				{
	    				if ( audioCacheService != null ) // service is running
	    				{    	            				
    						audioCacheService.downloadAudio( audioItem.getUri(), false, false );
    	    			}
    					else // service is not running
        				{
	    					Intent downloadIntent = new Intent( "com.synetix.ssinter.AudioCache.action.DOWNLOAD", null,
            													getApplicationContext(),
            													AudioCacheService.class );
	    					downloadIntent.putExtra( "com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
	    					downloadIntent.putExtra( "com.synetix.ssinter.extra.AUTOPLAY", false );
	    					startService( downloadIntent ); // service will broadcast result
        				}
    				}
    			}
        		break;
        	// Cancelling needs a bound cache service. There is no intent fallback here.
        	case	13: // cancel download
        		if ( playlist != null &&
        			 audioCacheService != null )
    	    	{
    	    		AudioItem audioItem = playlist.getItem( itemPosition );
    				if ( audioItem != null )
    				{
    					audioCacheService.cancelDownload( audioItem.getUri());
    				}
    	    	}
        		break;
        	// Groups 14 and 15 both play the row through playTrack.
        	case	14: // play
        		playTrack( itemPosition );
        		break;
        	case	15: // play
        		playTrack( itemPosition );
        		break;
        	// Pause and stop act only when the row is the current track of the same playlist the
        	// service holds. Auto-advance is turned off first.
        	case	16: // pause
    			if (( audioService != null ) &&
    				( playlist != null ))
    			{
    				if (( playlist.isSameAs( audioService.getPlaylist())) &&
    					( playlist.isCurrentIndex( itemPosition )))
    				{
    					audioService.syncPlaylist();
    					audioService.setAutoAdvance(false);

						Intent pauseIntent = new Intent( audioService.getPauseAction(), null,
														this, audioService.getClass() );
		    			startService( pauseIntent ); // service will broadcast result
    				}
    			}
        		break;
        	case	17: // stop
    			if (( audioService != null ) &&
    				( playlist != null ))
    			{
    				if (( playlist.isSameAs( audioService.getPlaylist())) &&
    					( playlist.isCurrentIndex( itemPosition )))
    				{
    					audioService.syncPlaylist();
    					audioService.setAutoAdvance(false);

						Intent stopIntent = new Intent( audioService.getStopAction(), null,
														this, audioService.getClass() );
		    			startService( stopIntent ); // service will broadcast result
    				}
    			}
        		break;
        	// For the service's current track, the player position is reset as well. The cached
        	// progress for the row's URI is zeroed only when the cache service is bound. The list
        	// redraws only if either step ran.
        	case	18: // reset cached progress
        		if ( audioService != null &&
        			 playlist != null )
    	    	{
    	    		boolean changed;
    	    		if (( playlist.isSameAs( audioService.getPlaylist())) &&
    					( playlist.isCurrentIndex( itemPosition )))
    	    		{
    	    			audioService.syncPlaylist();
    					audioService.setAutoAdvance(false);
    					audioService.resetPosition();
    					
    					if ( audioCacheService != null )
        				{
    						audioCacheService.setProgress( playlist.getUriAt(itemPosition), 0 );
        				}
    					changed = true;
    				}
    	    		else if ( audioCacheService != null )
    				{
    	    			audioCacheService.setProgress( playlist.getUriAt(itemPosition), 0 );
    					changed = true;
    				}
    	    		else
    	    			changed = false;
    				
    				if ( changed )
    				{
    					BaseAdapter adapter = (BaseAdapter)getListAdapter();
    					if ( adapter != null )
    						adapter.notifyDataSetChanged();
    				}
    	    	}
        		break;
        	// A bound cache service deletes the file directly. Otherwise AudioCacheService is
        	// started with the DELETE action and the URI.
        	case	19: // delete cached file
        		if ( playlist != null )
    	    	{
    	    		AudioItem audioItem = playlist.getItem( itemPosition );
    				if ( audioItem != null )
    				{
    					if ( audioCacheService != null )
        				{
            				audioCacheService.deleteCachedFile( audioItem.getUri());
        				}
        				else
        				{
	    					Intent removeIntent = new Intent( "com.synetix.ssinter.AudioCache.action.DELETE", null,
	    														getApplicationContext(), AudioCacheService.class );
	    					removeIntent.putExtra( "com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
	    					startService( removeIntent ); // service will broadcast result
        				}
    				}
    			}
        		break;
        	default:
        		// An unknown group returns the superclass result straight away, so handled is set
        		// to true only for the groups above.
        		return super.onContextItemSelected(item);
        	}
        	handled = true;
		}
		else
			handled = super.onContextItemSelected(item);
								
		return handled;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The controls stub is filled with the radio controls layout. NO_ID as the inflated id
		// lets the inflated view keep the ids from its own layout, which the findViewById calls
		// below rely on.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if ( stub != null )
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			// If nothing was inflated, the stub is hidden.
			if ( view == null )
				stub.setVisibility( View.GONE );
			else
			{
				TextView title = (TextView)view.findViewById( R.id.track_title );
				if ( title != null )
				{
					try {
						title.setTextColor(Color.parseColor( "#bebebe" ));
					}
					catch ( IllegalArgumentException e )
					{
						// keep the default text color
					}
				}
			}
		}
		
		// Each button is looked up only if not already known, and this activity becomes its click
		// listener.
		if ( playButton == null )
			playButton = (ImageButton)findViewById( R.id.play );
		if ( playButton != null )
			playButton.setOnClickListener( this );
		
		if ( pauseButton == null )
			pauseButton = (ImageButton)findViewById( R.id.pause );
		if ( pauseButton != null )
			pauseButton.setOnClickListener( this );
		
		if ( stopButton == null )
			stopButton = (ImageButton)findViewById( R.id.stop );
		if ( stopButton != null )
			stopButton.setOnClickListener( this );
		
		if ( themeId == -1 )
			themeId = ActionBarHelper.getThemeId( this );

		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null )
		{
            ActionBarHelper.configure( actionBar, false, styleHelper.getStyle( this, "classic" ));
            ActionBarHelper.applyTheme( this, actionBar, themeId );
		}
		
		ListView listView = getListView();
		// A long press on a row now builds the menu in onCreateContextMenu.
		registerForContextMenu( listView );
		
		// look for background_image in layout
		backgroundImage = (ImageView)findViewById( R.id.background_image );
		if ( backgroundImage != null )
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133019_background_image );
		}
		
		View backgroundFrosting = findViewById( R.id.background_frosting );
		if ( backgroundFrosting != null )
			backgroundFrosting.setBackgroundColor( 0x7f333333 );
		
		// Get saved objects if any
		boolean restoringTrackInfo;
		// Values saved by onSaveInstanceState are read back here. Missing booleans read as false
		// and missing strings as null.
		if ( savedInstanceState != null )
		{
			showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			
			pendingTrack = savedInstanceState.getParcelable( "GettingTrackInfo" );
			// Track info counts as being restored if a lookup was pending or details were showing.
			restoringTrackInfo = ( pendingTrack != null ) ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
			
			statusText = savedInstanceState.getString( "StatusText" );
			if ( statusText != null )
				setTrackTitle( statusText );
			
			startProgressWhenReady = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			
			needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
			
			playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		}
		else
			restoringTrackInfo = false;
		
		playlistSyncPending = false;
		// While the playlist manager is not loading, the playlist is loaded or built here.
		// Otherwise the manager's broadcast will deliver it.
		if ( !Radio133019_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable( this, 
										  	      R.array.Radio133019_track_types,
											      R.array.Radio133019_track_files );
			if ( playlistExpandable )
			{
				needRefreshAction = true;
				
				// 86,400,000 ms is 24 × 60 × 60 × 1000. When track info is being restored or
				// shown, 0 is passed instead.
				long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L; // one day

				loadPlaylist( maxAge );
			}
			else
			{
				// playlist is included with app, don't expand it just build it
				playlist = new PlaylistExpander( this )
										.setName( "Radio133019/radio_playlist_516726_554039_133019" )
										.setTracks( this,
										    R.array.Radio133019_track_files,
										    R.array.Radio133019_track_titles,
										    R.array.Radio133019_track_descriptions,
										    R.array.Radio133019_track_types )
										.setFillMode( PlaylistFillMode.AUTOMATIC ) 
										.setPlaylistMode( getPlaylistMode()) 
										.setRepeatMode( RepeatMode.OFF ) 
										.setOwner( getClass().getName())
										.build();
				refreshListView( listView );
			}
		}
		else 
		{
			// On a fresh start while loading, the flags are worked out here. After recreation they
			// already came from the bundle.
			if ( savedInstanceState == null )
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable( this, 
												      R.array.Radio133019_track_types,
												      R.array.Radio133019_track_files );
			}

			// If the manager is expanding, progress is requested. It waits in
			// startProgressWhenReady until the refresh item exists.
			if ( Radio133019_PlaylistManager.isExpanding( this ))
				showRefreshProgress();
		}

		// allow user volume adjustment to control current playback volume
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
	    
	    ActivityHooks.onCreate( this, (LinearLayout)findViewById( R.id.contentLayout ));
	    
	    ContentLayoutHelper.apply( this );
	    
	    Display display = ((WindowManager)getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
	    if ( display != null )
	    {
	    	// Rotation is read from the window manager's default display, if there is one.
	    	displayRotationValue = display.getRotation();
	    }
	}
	
	/** Called when the context menu for the listView is being built. */
	
	@Override
	public void onCreateContextMenu(
								ContextMenu menu,
								View view,
								ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// The index is checked with isValidIndex before any entry is added, so invalid rows get no
		// menu items. The entries store info.position, without the offset.
		int position = info.position + listOffset; 
    	if ( playlist != null )
    	{
    		if ( playlist.isValidIndex( position ))
    		{
    			AudioItem audioItem = playlist.getItem( position );
    			if ( audioItem != null )
    			{
    		    	// A null item gets the generic header and no information entry, but the sound
    		    	// and share entries are still added.
    		    	menu.setHeaderTitle( audioItem.getTitle());
    				
    		    	menu.add( 6, // information
    		    				  info.position, ContextMenu.NONE,
    		    				  R.string.audio_context_menu_track_info );
    			}
    			else
    				menu.setHeaderTitle( R.string.audio_context_menu_title );
    			
    			// The ringtone entry also needs a phone radio, the same test setAsSound applies.
    			if (( ringtoneAllowed ) &&
    			    ( isPhoneAvailable()))
    		    	menu.add( 1, // ringtone
    		    				  info.position, ContextMenu.NONE,
    		    				  R.string.audio_context_menu_ringtone );
    			if ( notificationAllowed )
    				menu.add( 2, // notification
    						  info.position, ContextMenu.NONE,
    						  R.string.audio_context_menu_notification_sound );
    			if ( alarmAllowed )
    				menu.add( 3, // alarm
    						  info.position, ContextMenu.NONE,
    						  R.string.audio_context_menu_alarm_sound );
    			if ( shareAllowed )
    		    	menu.add( 4, // share
    		    				  info.position, ContextMenu.NONE,
    		    				  R.string.audio_context_menu_share );
    		}
    	}
	}

	@Override
	protected Dialog onCreateDialog(
							int id )
	{
		Dialog dialog;
		
		// Dialog 0 is the about dialog, 2 shows track details and 3 is the indeterminate "getting
		// track info" progress. Other ids go to the superclass.
		switch ( id )
		{
		case	0: // about
			dialog = DialogFactory.create( this );
			break;
		case	2: // track info
			{
		    	// Get the layout inflater
		    	LayoutInflater inflater = LayoutInflater.from( this );
		    	// The view is kept in a field, because onPrepareDialog fills it and
		    	// onSaveInstanceState reads its scroll.
		    	trackInfoView = inflater.inflate( R.layout.audio_track_info, null );

		    	AlertDialog.Builder builder = new AlertDialog.Builder( this );
				// Both OK and cancel clear showingTrackInfo, so the next preparation of dialog 2
				// leaves the view as it is.
				dialog = builder.setTitle( R.string.track_info_dialog_title )
								.setView( trackInfoView )
								.setPositiveButton( android.R.string.ok, new TrackInfoOkListener( this ))
								.setOnCancelListener( new TrackInfoCancelListener( this ))
								.create();
			}
			break;
		case	3: // getting track info
			{
    			ProgressDialog progressDialog = new ProgressDialog( this );
    	        dialog = progressDialog;
    	        progressDialog.setMessage( getString( R.string.getting_track_info ));
    	        progressDialog.setIndeterminate( true );
    	        // Cancelling the progress dialog cancels the lookup and removes dialog 3.
    	        progressDialog.setOnCancelListener( new TrackInfoProgressCancelListener( this ));
			}
			break;
		default:
			dialog = super.onCreateDialog( id );
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	MenuInflater menuInflater = getSupportMenuInflater();
		// The station's menu is inflated before the default one, so its items come first.
		menuInflater.inflate( R.menu.radio_list_options_menu, menu );
		
		if ( shareInMenu )
		{
			MenuItem shareItem = menu.findItem( R.id.share );
			if ( shareItem != null )
			{
	            // The provider shares the text from createShareIntent, built when the menu is
	            // created.
	            ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
	            if ( shareProvider != null )
	            {
	                shareProvider.setShareHistoryFileName( "share_history.xml" );
	                
	                Intent shareIntent = createShareIntent();
	                shareProvider.setShareIntent( shareIntent );
	            }
			}
		}
		else
			menu.removeItem( R.id.share );
		
		menuInflater.inflate( R.menu.default_options_menu, menu );
		
		// refreshMenuItem is set only when the refresh action is wanted. A progress request parked
		// earlier is shown now that the item exists.
		if ( needRefreshAction )
		{
			refreshMenuItem = menu.findItem( R.id.refresh );
			if ( startProgressWhenReady )
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem( R.id.refresh );
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		// ActivityHooks runs before the superclass teardown.
		ActivityHooks.onDestroy( this );
		
    	super.onDestroy();

		// Any running lookup is cancelled and the pending item forgotten.
		if ( infoTask != null )
		{
			infoTask.cancel( true );
			infoTask = null;
		}
		
		pendingTrack = null;
		
		this.audioService = null;
		
		// The image and background drawables are released from the view before the field is
		// dropped.
		if ( backgroundImage != null )
		{
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	// Called when an item in the list is selected
	@Override
	protected void onListItemClick(
							ListView listView,
							View view,
							int pos,
							long id )
	{	
		final int position = listOffset + pos;
		// Negative positions are ignored. Every other row plays at once.
		if ( position >= 0 )
		{
			playTrack( position );
		}
		super.onListItemClick(listView, view, pos, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
		case	R.id.stop: 
			if ( audioService != null ) 
			{
				Intent stopIntent = new Intent( audioService.getStopAction(), null,
												this, audioService.getClass() );
				startService( stopIntent );
			}
			handled = true;
			break;
		// The scroll position is saved before expanding, so refreshListView can restore it when
		// the expanded list arrives.
		case	R.id.refresh: 
			savePosition();
			expandPlaylist();

			handled = true;
			break;
		case	R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity( shareIntent );
			
			handled = true;
			break;
		// The shuffle entries leave handled false, so the item is still offered to ActionBarHelper
		// and the superclass afterwards.
		case	R.id.shuffle_mode_on: 
			setShuffleMode( PlaylistMode.SHUFFLE, null );
			break;
		case	R.id.shuffle_mode_off:
			setShuffleMode( PlaylistMode.SEQUENTIAL, null );
			break;
		// The repeat entries count as handled only when there is a playlist.
		case	R.id.repeat_mode_off: 
			if (  playlist != null )
			{
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
			break;
		case	R.id.repeat_mode_single: 
			if (  playlist != null )
			{
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
			break;
		case	R.id.repeat_mode_all:
			if (  playlist != null )
			{
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
			break;
		case	R.id.goto_current_track: 
			Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show(); 
			handled = true;
			break;
		default:
			break;
		}
		
		// The first handler to return true stops the chain.
		if ( handled ||
			 ActionBarHelper.handleOptionsItem(this, item ) || 
			 super.onOptionsItemSelected( item ))
			return true;
		else
			return false;
	}
	
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause( this );
		super.onPause();
	
		// Writes the list scroll position and player state to preferences. refreshListView reads
		// the position back.
		savePosition();
		
		retainingConfig = false;
	}

	@Override 
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );
		// Dialog 2 is filled only while track details are showing and its view exists.
		if ( id == 2 ) // track info
		{
			if (( showingTrackInfo ) &&
				( trackInfoView != null ))
			{
				TextView titleText = (TextView)trackInfoView.findViewById( R.id.title_text );
				if ( titleText != null )
				{
					// An empty or missing title shows the track_has_no_title text instead.
					if (( trackInfoTitle != null ) &&
						( trackInfoTitle.length() > 0 ))
						titleText.setText( trackInfoTitle );
					else
						titleText.setText( getString( R.string.track_has_no_title ));
				}
				
				// Each optional field shows or hides its heading, divider line and text together.
				// Artist, album, year, stream status and description all follow this pattern.
				View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
				View artistLine = trackInfoView.findViewById( R.id.artist_line );
				TextView artistText = (TextView)trackInfoView.findViewById( R.id.artist_text );
				if (( trackInfoArtist != null ) && ( trackInfoArtist.length() > 0 ))
				{
					if ( artistHeading != null )
						artistHeading.setVisibility( View.VISIBLE );
					if ( artistLine != null )
						artistLine.setVisibility( View.VISIBLE );
					if ( artistText != null )
					{
						artistText.setText( trackInfoArtist );
						artistText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( artistHeading != null )
						artistHeading.setVisibility( View.GONE );
					if ( artistLine != null )
						artistLine.setVisibility( View.GONE );
					if ( artistText != null )
						artistText.setVisibility( View.GONE );
				}
				
				View albumHeading = trackInfoView.findViewById( R.id.album_heading );
				View albumLine = trackInfoView.findViewById( R.id.album_line );
				TextView albumText = (TextView)trackInfoView.findViewById( R.id.album_text );
				if (( trackInfoAlbum != null ) && ( trackInfoAlbum.length() > 0 ))
				{
					if ( albumHeading != null )
						albumHeading.setVisibility( View.VISIBLE );
					if ( albumLine != null )
						albumLine.setVisibility( View.VISIBLE );
					if ( albumText != null )
					{
						albumText.setText( trackInfoAlbum );
						albumText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( albumHeading != null )
						albumHeading.setVisibility( View.GONE );
					if ( albumLine != null )
						albumLine.setVisibility( View.GONE );
					if ( albumText != null )
						albumText.setVisibility( View.GONE );
				}
				
				View yearHeading = trackInfoView.findViewById( R.id.year_heading );
				View yearLine = trackInfoView.findViewById( R.id.year_line );
				TextView yearText = (TextView)trackInfoView.findViewById( R.id.year_text );
				if (( trackInfoYear != null ) && ( trackInfoYear.length() > 0 ))
				{
					if ( yearHeading != null )
						yearHeading.setVisibility( View.VISIBLE );
					if ( yearLine != null )
						yearLine.setVisibility( View.VISIBLE );
					if ( yearText != null )
					{
						yearText.setText( trackInfoYear );
						yearText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( yearHeading != null )
						yearHeading.setVisibility( View.GONE );
					if ( yearLine != null )
						yearLine.setVisibility( View.GONE );
					if ( yearText != null )
						yearText.setVisibility( View.GONE );
				}
				
				View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
				View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
				TextView shoutcastText = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
				if (( trackInfoShoutcast != null ) && ( trackInfoShoutcast.length() > 0 ))
				{
					if ( shoutcastHeading != null )
						shoutcastHeading.setVisibility( View.VISIBLE );
					if ( shoutcastLine != null )
						shoutcastLine.setVisibility( View.VISIBLE );
					if ( shoutcastText != null )
					{
						shoutcastText.setText( trackInfoShoutcast );
						shoutcastText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( shoutcastHeading != null )
						shoutcastHeading.setVisibility( View.GONE );
					if ( shoutcastLine != null )
						shoutcastLine.setVisibility( View.GONE );
					if ( shoutcastText != null )
						shoutcastText.setVisibility( View.GONE );
				}
				
				View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
				View descriptionLine = trackInfoView.findViewById( R.id.description_line );
				TextView descriptionText = (TextView)trackInfoView.findViewById( R.id.description_text );
				if (( trackInfoDescription != null ) && ( trackInfoDescription.length() > 0 ))
				{
					if ( descriptionHeading != null )
						descriptionHeading.setVisibility( View.VISIBLE );
					if ( descriptionLine != null )
						descriptionLine.setVisibility( View.VISIBLE );
					if ( descriptionText != null )
					{
						descriptionText.setText( trackInfoDescription );
						descriptionText.setVisibility( View.VISIBLE );
				
						// restore the saved scroll position
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById( R.id.scrollview );
						// Only the description branch restores trackInfoScrollY. The scroll is
						// posted, so it runs after this preparation rather than on a view still
						// being set up.
						if ( scrollView != null )
						{
							scrollView.post( new ScrollRestoreRunnable( this, scrollView ));
						}
					}
				}
				else
				{
					if ( descriptionHeading != null )
						descriptionHeading.setVisibility( View.GONE );
					if ( descriptionLine != null )
						descriptionLine.setVisibility( View.GONE );
					if ( descriptionText != null )
						descriptionText.setVisibility( View.GONE );
				}
			}
		}
		else if ( id == 3 ) // getting track info
		{
			AudioItem audioItem = pendingTrack;
			
	    	if ( audioItem != null )
	    	{
				// Live streams get their status through ResolveUrlTask and StreamInfoCallback.
				// Other tracks have their tags read.
				if ( audioItem.getType().isLiveStream() )
				{
					pendingTrack = audioItem;
					
					StreamInfoCallback callback = new StreamInfoCallback( this, audioItem );
					ResolveUrlTask urlTask = new ResolveUrlTask( callback );
					infoTask = urlTask;
        			urlTask.execute( new String[]{ audioItem.getUri() });
				}
				else
				{
					pendingTrack = audioItem;
					
	        		TrackInfoCallback callback = new TrackInfoCallback( this, audioItem );
	        		
					// Assets are opened at the folder joined to the file name. For example, folder
					// F and URI a.mp3 give F/a.mp3, and a null or empty folder gives a.mp3 alone.
					// Without a playlist, the folder is the bundled playlist name.
					if ( audioItem.isAsset())
					{
						AssetInfoTask assetInfoTask = new AssetInfoTask( callback );
						infoTask = assetInfoTask;
						try {
		        			String filename = audioItem.getUri();
		        			String directory = ( playlist != null ) ? playlist.getFolder() : "Radio133019/radio_playlist_516726_554039_133019";
		        			String path = (( directory != null ) &&
		        				( !"".equals( directory ))) ? directory + "/" + filename : filename;
	        				// openFd throws IOException when the asset cannot be opened. The catch
	        				// clears the task and pending item, and posts TrackInfoErrorRunnable,
	        				// which shows title and description only.
	        				assetInfoTask.execute( new AssetFileDescriptor[]{ getAssets().openFd( path ) });
						}
						catch ( IOException e )
						{	
							e.printStackTrace();
							infoTask = null;
							pendingTrack = null;
			    			if ( handler != null )
			    				handler.post( new TrackInfoErrorRunnable( this, audioItem ));
						}
					}
					else
					{
						// Other files are read by FileInfoTask from the item's URI.
						FileInfoTask fileInfoTask = new FileInfoTask( callback );
						infoTask = fileInfoTask;
						fileInfoTask.execute( new String[]{ audioItem.getUri() });
					}
				}
	    	}
	    	else if ( handler != null )
	    	{
    			handler.post( new NoTrackSelectedRunnable( this ));
	    	}			
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only an expandable playlist is refreshed here. EXPANDED expands it again and SAVED
		// reloads it, and any other status does nothing.
		if ( playlistExpandable )
		{
			ActivityHooks.onRestart();
				
			PlaylistStatus status = Radio133019_PlaylistManager.getStatus(this);
			if ( status == PlaylistStatus.EXPANDED )
				expandPlaylist();
			else if ( status == PlaylistStatus.SAVED )
			{
				loadPlaylist( 86400000L ); // older than one day?
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(
									Bundle savedInstanceState )
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// onRestoreInstanceState runs before onResume, which applies this state to the list.
		listState = savedInstanceState.getParcelable( "listState" ); 
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The saved list state is applied once and then cleared, so later resumes keep the current
		// scroll.
		if ( listState != null )
		{
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}
		
		ActivityHooks.onResume( this );
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		
		// The list's current state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable( "listState", listState );
		
		// The pending item is saved only when present, so a restore with nothing pending reads
		// null.
		if ( pendingTrack != null )
			outState.putParcelable( "GettingTrackInfo", pendingTrack );

		outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		// The scroll offset is saved only while details are showing. Otherwise onCreate reads the
		// default 0.
		if ( showingTrackInfo )
		{
			if ( trackInfoView != null )
			{
				View scrollView = trackInfoView.findViewById( R.id.scrollview );
				if ( scrollView != null )
				{
					trackInfoScrollY = scrollView.getScrollY();
					
					outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
				}
			}
		}
		
		outState.putString( "TrackInfoTitle", trackInfoTitle );
		outState.putString( "TrackInfoAlbum", trackInfoAlbum );
		outState.putString( "TrackInfoArtist", trackInfoArtist );
		outState.putString( "TrackInfoYear", trackInfoYear );
		outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		outState.putString( "TrackInfoDescription", trackInfoDescription );
	
		outState.putBoolean( "StartProgressWhenActionReady", startProgressWhenReady );
		outState.putBoolean( "NeedRefreshAction", needRefreshAction );
		outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		
		outState.putString( "StatusText", statusText );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The seek bar is looked up again, because onStop nulls it.
		progressBar = (SeekBar)findViewById( R.id.seekbar );

	    ActivityHooks.onStart( this );
		
		ActionBarHelper.updateTheme( getSupportActionBar(), themeId );
        
        streamType = PodcastPreferences.getPlayerMode( this );
	    
        // The service is bound once. The pending flag stops a second bind before the connection
        // reports back.
        if (( !serviceBound ) &&
            ( !serviceBindPending ))
        {
            serviceBindPending = true;
        	Intent bindIntent = new Intent( "com.synetix.ssinter.audio.action.START", null, this, AudioService.class );
        	bindIntent.putExtra( "com.synetix.ssinter.extra.PLAYER_TYPE", 3 );
        	bindService( bindIntent, playbackConnection, Context.BIND_AUTO_CREATE );
        }
    	
    	if ( audioServiceReceiver == null )
	    {
			// These are the five player broadcasts that AudioServiceReceiver handles.
			IntentFilter intentFilter = new IntentFilter( "com.synetix.ssinter.broadcast.STATE_CHANGED" );
			intentFilter.addAction( "com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			intentFilter.addAction( "com.synetix.ssinter.broadcast.POSITION_CHANGED" );
			intentFilter.addAction( "com.synetix.ssinter.broadcast.TRACK_CHANGED" );
			intentFilter.addAction( "com.synetix.ssinter.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			
			audioServiceReceiver = new AudioServiceReceiver( this );
			if ( audioServiceReceiver != null )
				registerReceiver( audioServiceReceiver, intentFilter );
	    }
    	
    	if ( setRingtoneReceiver == null )
	    {
			IntentFilter intentFilter = new IntentFilter( "com.synetix.ssinter.SetRingtoneService.RINGTONE_SET" );
			intentFilter.addAction( "com.synetix.ssinter.SetRingtoneService.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			
			setRingtoneReceiver = new SetRingtoneReceiver( this );
			if ( setRingtoneReceiver != null )
				registerReceiver( setRingtoneReceiver, intentFilter );
	    }
    	
    	if ( playlistManagerReceiver == null )
	    {
			IntentFilter intentFilter = new IntentFilter( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			intentFilter.addAction( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			intentFilter.addAction( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			intentFilter.addAction( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			intentFilter.addAction( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			
			playlistManagerReceiver = new PlaylistManagerReceiver( this );
			if ( playlistManagerReceiver != null )
				registerReceiver( playlistManagerReceiver, intentFilter );
	    }
    	
    	// Updates title, time and buttons. It does nothing until the service is bound and holds
    	// this playlist.
    	refreshPlaybackState();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving.
		if ( playlistExpandable &&
			 !Radio133019_PlaylistManager.isSaving(this))
			savePlaylist();
		
		if ( loadTask != null )
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// The service is unbound even if the connection never came back. Both flags are cleared so
		// the next onStart binds again.
		if ( serviceBound || serviceBindPending )
		{
			unbindService( playbackConnection );
			serviceBound = false;
			serviceBindPending = false;
		}
		
		if ( audioServiceReceiver != null )
		{
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		
		if ( setRingtoneReceiver != null )
		{
			unregisterReceiver( setRingtoneReceiver );
			setRingtoneReceiver = null;
		}
		
		if ( playlistManagerReceiver != null )
		{
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}

		// Nulling the title view makes the next refreshPlaybackState set the title again.
		trackTitleView = null;
		progressBar = null;
		
		// Also clears startProgressWhenReady, so a parked request does not carry over.
		hideRefreshProgress();
		
		ActivityHooks.onStop( this );
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}

	private void refreshListView( ListView listView )
	{
		if ( listView != null )
		{
			// The adapter is created once with the radio row layout. Later calls only give it the
			// new playlist.
			if ( getListAdapter() == null )
			{
				PlaylistAdapter adapter = new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio133019 );
				setListAdapter( adapter );
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if ( adapter != null )
					adapter.setPlaylist( playlist );
			}
			
			// Restores the scroll saved by savePosition. On first run both values default to 0,
			// which is the top of the list.
			final SharedPreferences prefs = getPreferences( MODE_PRIVATE );
	    	if ( prefs != null )
	    	{
	    		int index = prefs.getInt( "listIndex", 0 );
	    		int top = prefs.getInt( "listTop", 0 );
	    		
	    		getListView().setSelectionFromTop( index, top );
	    	}
		
			// Track 0 starts when the service is stopped, or when it is paused on a different
			// playlist. Paused on this playlist, nothing starts. The flag is cleared either way.
			if (( playlistSyncPending ) &&
				( playlist != null ) &&
				( audioService != null ))
			{
				boolean isSamePlaylist = playlist.isSameAs( audioService.getPlaylist() ); 
				if (( audioService.isStopped()) ||
					(( audioService.isPaused()) &&
					 ( !isSamePlaylist )))
					
							playTrack( 0 );
				
				playlistSyncPending = false;
			}
		}
	}
	
	private void setAsSound( final int position, int type )
	{
	    // Setting a sound needs mounted external storage.
	    if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState()))
	    {
			Playlist playlist = this.playlist;
			
			AudioItem selectedTrack = null;
			
			if ( playlist != null )
			{
		    	// An invalid index leaves selectedTrack null, and the error toast follows.
		    	if ( playlist.isValidIndex( position ))
		    		selectedTrack = playlist.getItem( position );
		    	if ( selectedTrack != null )
		    	{
			        // A live stream cannot become a sound, and the toast names the requested type.
			        if ( selectedTrack.getType().isLiveStream())
			        {
			        	Toast.makeText( this,
			        					getString( R.string.unable_to_set_live_stream, getTypeLabel( type )),
			        					Toast.LENGTH_LONG ).show();
			        }
			        else if ( !( isPhoneAvailable()) &&
			        			type == RingtoneManager.TYPE_RINGTONE )
			        	Toast.makeText( this,
			        					R.string.unable_to_set_ringtone_on_wifi,
			        					Toast.LENGTH_LONG ).show();
			        else 
			        {
						// SetRingtoneService gets the item, the playlist folder and the
						// RingtoneManager type. Its result comes back as a broadcast to
						// SetRingtoneReceiver.
						final Intent setRingtoneIntent = new Intent( this, SetRingtoneService.class );
						setRingtoneIntent.putExtra( "com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", selectedTrack );
						setRingtoneIntent.putExtra( "com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra( "com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", type );
							
						startService( setRingtoneIntent );
			        }
		    	}
		    	else
		    	{
	        		Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
		    	}
			}
			else
			{
	    		Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
	    }
	    else
	    {
	    	Toast.makeText( this,
	    					getString( R.string.unable_to_set_no_external_storage, getTypeLabel( type )),
	    					Toast.LENGTH_LONG ).show();
	    }
	}
	
	private void loadPlaylist( long maxAge )
	{
		// Asks the manager to load the station's JSON playlist file, passing maxAge in
		// milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent loadIntent = new Intent( "com.synetix.ssinter.Radio133019.PlaylistManager.action.LOAD", null,
												 this, Radio133019_PlaylistManager.class );
		loadIntent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133019_playlist.json" );
		loadIntent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
		startService( loadIntent );
	}
	
	private void setShuffleMode( final PlaylistMode mode,
								 final String message )
	{
		// The mode is set on this screen's playlist and on the service's playlist, which may be a
		// different instance. It is then stored under PLAYLIST_MODE in the shared AudioActivity
		// preferences.
		if ( playlist != null )
			playlist.setPlaylistMode( mode );
		
		Playlist audioServicePlaylist = null; 
		if ( audioService != null )
			audioServicePlaylist = audioService.getPlaylist();
    	
		if ( audioServicePlaylist != null )
			audioServicePlaylist.setPlaylistMode( mode );
		
		SharedPreferences prefs = getSharedPreferences( "com.synetix.ssinter.AudioActivity", MODE_PRIVATE );
	    if ( prefs != null )
	    {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if ( editor != null )
	    	{
		    	editor.putString( "PLAYLIST_MODE", mode.name());
		    	editor.commit();
	    	}
	    }
		
		// Menu entries pass null, so only taps on the shuffle indicator show a message.
		if (( message != null ) &&
			( message.length() > 0 ))
			showMessage( message );
	}
	
	private void setRepeatMode( RepeatMode mode,
							    String message )
	{
		// Service, playlist and the REPEAT_MODE preference are updated in the same way as for
		// shuffle.
		if ( audioService != null )
			audioService.setRepeatMode(mode);
    	
		if ( playlist != null )
			playlist.setRepeatMode( mode );
		
		SharedPreferences prefs = getSharedPreferences( "com.synetix.ssinter.AudioActivity", MODE_PRIVATE );
	    if ( prefs != null )
	    {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if ( editor != null )
	    	{
		    	editor.putString( "REPEAT_MODE", mode.name());
		    	editor.commit();
	    	}
	    }
	    
	    if (( message != null ) &&
			( message.length() > 0 ))
			showMessage( message );
	}
	
	private void showMessage( final String message )
	{
		if (( message != null ) &&
			( message.length() > 0 ))
		{
			// The toast is created empty on first use. Later calls just replace its text.
			if ( toast == null )
		  		toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
		  		
	  		if ( toast != null )
	  		{
  				toast.setText( message );
  				toast.show();
	  		}
		}
	}
	
	private void updatePlayButtons( boolean isPlaying )
	{
		// Pause shows only when the player is playing and holds this station's playlist. Otherwise
		// play shows. For example, while another station plays, this screen shows play.
		boolean showing = ((( isPlaying ) &&
							( isPlaylistPlaying())) ? true : false );

		if ( playButton == null )
			playButton = (ImageButton)findViewById( R.id.play );
		
		if ( playButton != null )
		{
			if ( showing )
				playButton.setVisibility( View.GONE );
			else
				playButton.setVisibility( View.VISIBLE );
		}
		
		if ( pauseButton == null )
			pauseButton = (ImageButton)findViewById( R.id.pause );
		
		if ( pauseButton != null )
		{
			if ( showing )
				pauseButton.setVisibility( View.VISIBLE );
			else
				pauseButton.setVisibility( View.GONE );
		}
	}
	
	private void playTrack( int position )
	{
		// The current index is set before the play intent, so the service syncs to the tapped row.
		// The same position is also read from the adapter.
		if ( playlist != null )
			playlist.setCurrentIndex( position );
		
		final AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (( audioItem != null ) &&
			( audioService != null ))
		{
			audioService.setPlaylist( playlist );
			audioService.syncPlaylist();
			// Auto-advance is turned off for a track chosen by hand.
			audioService.setAutoAdvance( false );
			
			final Intent intent = new Intent( audioService.getPlayAction(), null,
											  this, audioService.getClass());
			intent.putExtra( "com.synetix.ssinter.extra.TRACK_INDEX", position );
			startService(intent);
			
			// Clearing the title view makes refreshPlaybackState write the new track's title.
			trackTitleView = null;
			
			// If the service is not yet bound, the play intent itself is used to bind. The state
			// then refreshes when the connection arrives.
			if ( !serviceBound )
			{
				serviceBindPending = true;
    	        bindService( intent, playbackConnection, Context.BIND_AUTO_CREATE );
			}
			else
				refreshPlaybackState();
		}
	}

	// Hands the new playlist to the audio service, keeping the current track if it is still there
	private void syncPlaylist( final Playlist newPlaylist )
	{
		if (( audioService != null ) &&
			( newPlaylist != null ))
		{
			final Playlist servicePlaylist = audioService.getPlaylist();
			if ( servicePlaylist != null )
			{
				Playlist.prepare();
				// If the service already holds this exact playlist object, the index search is
				// skipped.
				if ( !servicePlaylist.equals( this.playlist ))
				{
					// A different station's playlist is left in the service, and nothing is handed
					// over.
					if ( !servicePlaylist.isSameAs( newPlaylist ))
						return;
					
					// The stored index is kept only while it still points at the item the service
					// is playing. Otherwise the item is searched for by identity, then by URI. If
					// it is not found, index stays -1 and the current index is left unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (( index == -1 ) ||
						( !AudioItem.isSame( servicePlaylist.getItem( index ),
										audioService.getCurrentItem())))
					{
						AudioItem item = audioService.getCurrentItem();
						if ( item != null )
						{
							index = newPlaylist.indexOf( item );
							if ( index == -1 )
								index = newPlaylist.indexOfUri( item.getUri());
						}
						else
							index = -1;
					}
					
					// Index -1, or any other invalid value, leaves the new playlist's current
					// index as it was.
					if ( newPlaylist.isValidIndex( index ))
						newPlaylist.setCurrentIndex( index );
				}
				// The new list takes over the player's state before it is handed to the service.
				newPlaylist.setPlayerState( audioService.getState());
			}
			
			audioService.setPlaylist( newPlaylist );
			audioService.syncPlaylist();
		}
	}
	
	private String getTypeLabel( int type )
	{
		String label = null;
		
		// Only the three RingtoneManager types have labels. Any other value throws
		// IllegalArgumentException, and the callers in this class pass only those three.
		switch ( type )
		{
		case	RingtoneManager.TYPE_RINGTONE:
			label = getString( R.string.ringtone );
			break;
		case	RingtoneManager.TYPE_NOTIFICATION:
			label = getString( R.string.notification_sound );
			break;
		case	RingtoneManager.TYPE_ALARM:
			label = getString( R.string.alarm_sound );
			break;
		default:
			throw( new IllegalArgumentException( "Invalid type: " + type ));
		}
		
		return label;
	}
	
	private void setCurrentTime( String currentTime )
	{
		if ( timeCurrentView == null )
			timeCurrentView = (TextView)findViewById( R.id.time_current );
		
		if ( timeCurrentView != null )
			timeCurrentView.setText(currentTime);
	}

	private void setTrackTitle( String title )
	{
		// statusText is updated even when the view is missing, so the saved title stays current.
		statusText = title;
		if ( trackTitleView == null )
			trackTitleView = (TextView)findViewById( R.id.track_title );
    	if ( trackTitleView != null )
    		trackTitleView.setText( title );
	}
	
	final void expandPlaylist()
	{
		// The playlist shell is passed to the manager through its static setter, and the resource
		// array ids go as extras. The manager saves after expanding and answers with
		// PLAYLIST_EXPANDED.
		Intent intent = new Intent( "com.synetix.ssinter.Radio133019.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio133019_PlaylistManager.class );
	
		Playlist expandedPlaylist = new PlaylistExpander( this )
											.setName( "Radio133019/radio_playlist_516726_554039_133019" )
											.setFillMode( PlaylistFillMode.AUTOMATIC )
											.setPlaylistMode( getPlaylistMode()) 
											.setRepeatMode( RepeatMode.OFF ) 
											.setOwner( this.getClass().getName())
											.build();
		if ( expandedPlaylist != null )
		{
			Radio133019_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133019_track_files );
			intent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133019_track_titles );
			intent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133019_track_descriptions );
			intent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133019_track_types );

			intent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133019_playlist.json" );
			intent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
	
			startService(intent);

			showRefreshProgress();
		}
		else
		{
    		Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
    		
    		refreshListView( getListView());
		}
	}
	
	final PlaylistMode getPlaylistMode()
	{
		// The stored preference comes first. Then this screen's playlist, then the service, then
		// SEQUENTIAL.
		PlaylistMode mode = PodcastPreferences.getPlaylistMode( this );
		
		if ( mode == null )
		{
			if ( playlist != null )
				mode = playlist.getPlaylistMode();
			else if ( audioService != null )
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
	}
	
	private void savePosition()
	{
		// Stores the first visible row and its top edge in pixels. For example, row 12 scrolled 30
		// px up saves index 12 and top -30, which setSelectionFromTop restores exactly.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		
		SharedPreferences prefs = getPreferences( MODE_PRIVATE );
    	if ( prefs != null )
    	{
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if ( editor != null )
	    	{
	    		editor.putInt( "listIndex", index );
	    		editor.putInt( "listTop", top );
	    		
	    		// Player state and current track are written only when there is a playlist.
	    		if ( playlist != null )
	    		{
	    			editor.putString( "playerState", playlist.getPlayerState().name());
	    			editor.putInt( "currentTrack", playlist.getCurrentIndex());
	    		}
	    		
	        	editor.commit();
	    	}
    	}
	}
	
	final boolean isPlaylistPlaying()
	{
		// True whenever the service holds a playlist that isSameAs this one, even if it is stopped
		// or paused.
		return (( audioService != null ) &&
				( playlist != null ) &&
				( playlist.isSameAs( audioService.getPlaylist())));
	}
	
	private boolean isPhoneAvailable()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
		
	    return ( telephonyManager == null ||
	    		 telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ); // assume a phone when the service is missing
	}
	
	private Intent createShareIntent()
	{
       	String message = "";
       	
       	// The share text comes from the player's now-playing text and URI when it has a track.
       	// Otherwise it comes from the playlist's current item. If both are empty, the station name
       	// is used.
       	if ( audioService != null &&
       		 audioService.hasCurrentTrack())
   		{
      		String title = audioService.getNowPlayingText();
           	// The no_track placeholder is never shared as a title.
           	if (( title != null ) &&
               	( title.length() > 0 ) &&
               	( !title.equals( getString( R.string.no_track ))))
           		message = getString( R.string.listening_to, title );
               		
           	AudioItem item = audioService.getCurrentItem();
           	if ( item != null )
           	{
           		if ( item.showsUri())
           		{
           			if ( message.length() > 0 )
           				message += " ";
           			message += item.getUri();
           		}
           	}
       	}
       	else if ( playlist != null &&
       			  playlist.getCurrentIndex() != -1 )
       	{
       		AudioItem item = playlist.getCurrentItem();
       		message = describeItem( item );
       	}
       	
       	if ( message.length() == 0 )
			message = getString( R.string.listening_to, ActionBarHelper.getStationName( this, themeId ));
       	
		Intent intent = new Intent( android.content.Intent.ACTION_SEND );
		intent.setType( "text/plain" );
									
		intent.putExtra( android.content.Intent.EXTRA_TEXT, message);
		
		return intent;
	}

	// Show the "refresh" progress bar
	
	private void showRefreshProgress()
	{
		// Without the menu item, the request is parked until onCreateOptionsMenu can show it.
		if ( refreshMenuItem != null )
		{
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}
	
	// Hide the "refresh" progress bar
	
	final void hideRefreshProgress()
	{
		if ( refreshMenuItem != null )
		{
			refreshMenuItem.setActionView( null );
		}
		
		startProgressWhenReady = false;
	}
	
	final void refreshPlaybackState()
	{
		// Nothing updates unless the service is bound and holds this playlist.
		if (( audioService != null ) &&
			( isPlaylistPlaying() ))
		{
			if ( audioService.hasCurrentTrack())
			{
	        	if ( trackTitleView == null )
	        		setTrackTitle( audioService.getNowPlayingText() );
				
	    		// -1 means the player has no position, shown as 0:00.
	    		int msec = audioService.getPosition();
	    		if ( msec != -1 )
					setCurrentTime( TimeFormatter.format(msec));
				else
					setCurrentTime( "0:00" );

	        	if ( audioService.isPlaying() && timeCurrentView != null )
	        	{
	            	// Schedules positionUpdater, which reposts itself every second while playing.
	            	timeCurrentView.postDelayed( positionUpdater, 1000L );
	            }
			}
			else
        		setCurrentTime( "0:00" );
        	
        	updatePlayButtons( audioService.isPlaying() );
		}
	}
	
	final void savePlaylist()
	{
		Intent savePlaylistIntent = new Intent( "com.synetix.ssinter.Radio133019.PlaylistManager.action.SAVE", null, this, Radio133019_PlaylistManager.class );
		
		savePlaylistIntent.putExtra( "com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133019_playlist.json" );
		// The playlist is given to the manager's static slot before the SAVE intent, so the
		// service saves this list.
		Radio133019_PlaylistManager.setCurrentPlaylist(playlist);
		startService( savePlaylistIntent );
	}
	
	private boolean isCachedFile( String uri )
	{
		return ( audioCacheService != null ) &&
			   ( uri != null ) &&
			   ( uri.length() > 0 ) &&
			   new File( audioCacheService.getFilePath( uri )).exists();
	}
	
	private void startProgressTimer()
	{
		// While progress runs the time stops blinking and shows, once the time view has been
		// looked up.
		if (( progressTimer != null ) &&
			( timeCurrentView != null ))
		{
			progressTimer.stop();
			timeCurrentView.setVisibility( View.VISIBLE );
		}
	}
	
	private void stopProgressTimer()
	{
		// While progress stands still (paused), the time blinks.
		if ( progressTimer != null )
			progressTimer.start();
	}
	
	private void resetProgress()
	{
		// The seek bar is found on demand, because it is null after onStop.
		if ( progressBar == null )
			progressBar = (SeekBar)findViewById( R.id.seekbar );
		
		if ( progressBar != null )
			progressBar.setProgress( 0 );
		setCurrentTime( "0:00" );
	}
	
	// Track info hooks: the lookup has ended; new details open scrolled to the top; no item is
	// pending any more, so none is saved for recreation.
	void clearTrackInfoTask()
	{
		infoTask = null;
	}
	
	void prepareTrackInfo()
	{
		trackInfoScrollY = 0;
		if ( trackInfoView != null )
		{
			View scrollView = trackInfoView.findViewById( R.id.scrollview );
			if ( scrollView != null )
				scrollView.scrollTo( 0, 0 );
		}
	}
	
	void clearPendingTrackInfo()
	{
		pendingTrack = null;
	}
	
	/**
	 * Reacts to the player's broadcasts while the player holds this screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
    {
		final Radio133019 activity;
		
		public AudioServiceReceiver( Radio133019 activity )
		{
			super();
			
			this.activity = activity;
		}
    	
    	@Override
		public void onReceive( Context context,
							   Intent intent )
		{
			final Radio133019 activity = this.activity;
			
			String action = intent.getAction();
			
			// Broadcasts are ignored while the service holds another station's playlist.
			if ( activity.isPlaylistPlaying())
    		{
    			if ( "com.synetix.ssinter.broadcast.STATE_CHANGED".equals( action ))
    			{
    				// The state extra is a PlayerState name, converted with valueOf.
    				String state = intent.getStringExtra( "com.synetix.ssinter.extra.STATE" );
    				int playerType = intent.getIntExtra( "com.synetix.ssinter.extra.PLAYER_TYPE", 0 );

    		    	switch ( PlayerState.valueOf( state ))
    		    	{
    		    	// Preparing shows the pause button and a steady 0:00 with the seek bar at the
    		    	// start.
    		    	case	Preparing:
    		    		if ( activity.audioService != null )
    		    			activity.setTrackTitle( activity.audioService.getNowPlayingText());
    		    		activity.updatePlayButtons( true );
    		    		activity.startProgressTimer();
    		    		if ( activity.progressBar != null )
    		    			activity.progressBar.setProgress( 0 );
    		    		activity.setCurrentTime( "0:00" );
    		    		break;
    		    	// Stopped resets progress and shows play. The title is blanked unless it is
    		    	// the no_track text.
    		    	case	Stopped:
    		    		activity.resetProgress();
    		    		activity.updatePlayButtons( false );
    		    		activity.startProgressTimer();
    		    		if (( activity.statusText != null ) &&
    		    			(! activity.statusText.equals( activity.getString( R.string.no_track ))))
    		    		{
    		    			activity.setTrackTitle( "" );
    		    		}
    		    		break;
    		    	case	Playing:
    		    		activity.refreshPlaybackState();
    		    		activity.updatePlayButtons( true );
    		    		activity.startProgressTimer();
    		    		break;
    		    	// Paused shows play and starts the elapsed time blinking.
    		    	case	Paused:
    		    		activity.updatePlayButtons( false );
    		    		activity.stopProgressTimer();
                    	break;
    		    	default:
    		    		break;
    		    	}
	
    		    	// The list redraws after every state change.
    		    	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        			if ( adapter != null )
        				adapter.notifyDataSetChanged();
    			}
    			else if ( "com.synetix.ssinter.broadcast.POSITION_CHANGED".equals( action ))
    	    	{
                	if ( activity.progressBar != null )
                	{
            			// The position is in milliseconds. It drives the seek bar and the
            			// formatted time.
            			int msec = intent.getIntExtra( "com.synetix.ssinter.extra.SEEK_POSITION", 0 );
                		activity.progressBar.setProgress( msec );
                		activity.setCurrentTime( TimeFormatter.format(msec));
                	}
                	else
                	{
                		int msec = intent.getIntExtra( "com.synetix.ssinter.extra.SEEK_POSITION", 0 );
	                    activity.setCurrentTime( TimeFormatter.format(msec));
                	}
    	    	}
    			else if ( "com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ))
    			{
            		String title = intent.getStringExtra( "com.synetix.ssinter.extra.NOW_PLAYING_TEXT" );
            		// An empty text becomes no_track. While the service is stopped, a real title
            		// is blanked unless the screen already shows no_track.
            		if (( title != null ) &&
            			( title.length() != 0 ))
            		{
    		    		if (( activity.audioService != null ) &&
    		    			( activity.audioService.getState() == PlayerState.Stopped ) &&
    		    			( activity.statusText != null ) &&
    		    			(! activity.statusText.equals( activity.getString( R.string.no_track ))))
    		    			title = "";
            		}
            		else
            			title = activity.getString( R.string.no_track );
                		
            		activity.setTrackTitle( title );
    			}
    			else if ( "com.synetix.ssinter.broadcast.TRACK_CHANGED".equals( action ))
    	    	{
    	    	}
    			else if ( "com.synetix.ssinter.broadcast.ERROR".equals( action ))
    			{
    				String error = intent.getStringExtra( "com.synetix.ssinter.extra.ERROR_MESSAGE" );
    				// An error message replaces the title. A missing one changes nothing.
    				if ( error != null )
    					activity.setTrackTitle( error );
    			}
    		}
		}
    }
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
		Radio133019 activity;
		
    	@Override
		public void onReceive( Context context,
							   Intent intent )
		{
		}
    }
    
	public class SetRingtoneReceiver extends BroadcastReceiver
    {
		final Radio133019 activity;
    	
    	public SetRingtoneReceiver( Radio133019 activity )
    	{
			super();
			
			this.activity = activity;
    	}
    	
    	@Override
		public void onReceive( Context context,
							   Intent intent )
		{
			final String action = intent.getAction();
			
			if ( "com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals( action ))
		    {
		    }
			else if ( "com.synetix.ssinter.SetRingtoneService.ERROR".equals( action ))
		    {
		    } 
		}
    }
    
	public class PlaylistManagerReceiver extends BroadcastReceiver
    {
		final Radio133019 activity;
    	
    	public PlaylistManagerReceiver( Radio133019 activity )
    	{
			super();
			
			this.activity = activity;
    	}
    	
    	@Override
		public void onReceive( Context context,
							   Intent intent )
		{
			final Radio133019 activity = this.activity;
			
			final String action = intent.getAction();
			
			if ( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ))
		    {
				// the service only follows the new playlist if it was already playing ours
				boolean updateService = !(( activity.audioService == null ) ||
										  (( activity.audioService.getPlaylist() != null ) &&
										   ( !activity.audioService.getPlaylist().isSameAs( activity.playlist ))));
				
				// A loaded list always starts with repeat off, and its order mode comes from
				// getPlaylistMode.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode mode = activity.getPlaylistMode();
				
				Playlist playlist = Radio133019_PlaylistManager.getCurrentPlaylist();
				if ( playlist != null )
				{
					activity.playlist = playlist;
					
					activity.playlist.setRepeatMode( repeatMode );
					
					activity.playlist.setPlaylistMode( mode );
				
					// The new list goes to the service only if the service held this station's
					// list. It then goes to the adapter and is saved back through the manager.
					activity.syncPlaylist( activity.playlist );

					activity.refreshListView( activity.getListView());
				
					activity.savePlaylist();
					
					if ( updateService )
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					
					activity.refreshPlaybackState();
					
	    			// refreshPlaybackState does not make the time blink, so for a paused service
	    			// stopProgressTimer starts the blinking here.
	    			if (( activity.audioService != null ) &&
	    				( activity.isPlaylistPlaying()) &&
	    				( activity.audioService.getState() == PlayerState.Paused ))
	    			{
	    				activity.stopProgressTimer();
	    			}
				}
		    }
			else if ( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ))
		    {
				// With nothing loaded, the list is expanded from the resource arrays instead.
				activity.expandPlaylist();
		    }
			else if ( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ))
		    {
				// This is handled like PLAYLIST_LOADED, except nothing is saved here. The expand
				// intent already asked the manager to save.
				boolean updateService = !(( activity.audioService == null ) ||
										  (( activity.audioService.getPlaylist() != null ) &&
										   ( !activity.audioService.getPlaylist().isSameAs( activity.playlist ))));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode mode = activity.getPlaylistMode();
				
				Playlist playlist = Radio133019_PlaylistManager.getCurrentPlaylist();
				if ( playlist != null )
				{
					activity.playlist = playlist;
					
					activity.playlist.setRepeatMode( repeatMode );
					
					activity.playlist.setPlaylistMode( mode );
				
					activity.syncPlaylist( activity.playlist );

					activity.refreshListView( activity.getListView());
				
					if ( updateService )
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				}

	    		// Progress is hidden even when the manager returned no playlist.
	    		activity.hideRefreshProgress();
		    }
			else if ( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ))
		    {
		    }
			else if ( "com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.ERROR".equals( action ))
		    {
				final String status = intent.getStringExtra( "com.synetix.ssinter.PlaylistManager.extra.STATUS" );
				if ( status != null )
				{
    				// Only ERROR_EXPANDING hides the progress. Other statuses are ignored.
    				switch ( PlaylistStatus.valueOf( status ))
    				{
    				case	ERROR_EXPANDING:
    					activity.hideRefreshProgress();
    					break;
    				default:
    					break;
    				}
				}
		    }
		}
    }

	// Helpers of the screen. They are nested because several of their targets are private.
	
	/** The cache-sync task slot onStop and the cache connection cancel; nothing starts one. */
	abstract static class PlaylistLoadTask extends AsyncTask<Object, Integer, Object>
	{
	}
	
	/** Takes the bound player, shows its state and settles which playlist it holds. */
	static final class PlaybackServiceConnection implements ServiceConnection
	{
		final Radio133019 activity;
		
		PlaybackServiceConnection( Radio133019 activity )
		{
			this.activity = activity;
		}
		
		public void onServiceConnected( ComponentName name, IBinder binder )
		{
			final Radio133019 activity = this.activity;
			
			// The binder is a ServiceBinder, and its service is taken as the AudioService.
			activity.audioService = (AudioService)((ServiceBinder)binder).getService();
			activity.serviceBound = true;
			// A service paused on this playlist makes the time blink, because refreshPlaybackState
			// leaves it steady.
			activity.refreshPlaybackState();
			// paused on this playlist: the time blinks
			if (( activity.isPlaylistPlaying()) &&
				( activity.audioService.getState() == PlayerState.Paused ))
				activity.stopProgressTimer();
			
			// A service with no playlist or an empty one gets this screen's playlist.
			if ( activity.playlist != null )
			{
				// A service with no playlist gets this one. One with this station's playlist keeps
				// its own instance, which the screen adopts; another station's is left alone.
				Playlist list = activity.audioService.getPlaylist();
				if (( list != null ) &&
					( list.size() != 0 ))
				{
					if ( activity.playlist.isSameAs( list ))
					{
						activity.playlist = list;
						activity.audioService.syncPlaylist();
						activity.audioService.setClientTag( styleHelper );
						PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
						if ( adapter != null )
							adapter.setPlaylist( list );
					}
				}
				else
				{
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.syncPlaylist();
					activity.audioService.setClientTag( styleHelper );
				}
				
				// the same auto-start rule as refreshListView, once the service is bound
				if ( activity.playlistSyncPending )
				{
					if (( activity.audioService.isStopped()) ||
						(( activity.audioService.isPaused()) &&
						 ( !activity.playlist.isSameAs( activity.audioService.getPlaylist()))))
						activity.playTrack( 0 );
					activity.playlistSyncPending = false;
				}
			}
		}
		
		public void onServiceDisconnected( ComponentName name )
		{
			// audioService keeps the last service
			activity.serviceBound = false;
		}
	}
	
	/** Switches a bound cache service to this station's cache file. */
	static final class CacheServiceConnection implements ServiceConnection
	{
		final Radio133019 activity;
		
		CacheServiceConnection( Radio133019 activity )
		{
			this.activity = activity;
		}
		
		public void onServiceConnected( ComponentName name, IBinder binder )
		{
			activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
			activity.cacheServiceBound = true;
			// Each bind switches the service to this station's cache file.
			activity.audioCacheService.switchCache( "Radio133019_cache.dat" );
		}
		
		public void onServiceDisconnected( ComponentName name )
		{
			activity.cacheServiceBound = false;
			if ( activity.loadTask != null )
			{
				activity.loadTask.cancel( true );
				activity.loadTask = null;
			}
		}
	}
	
	/** Each run flips the elapsed time between shown and hidden; the progress timer repeats it. */
	static final class ProgressTimerListener implements Runnable
	{
		final Radio133019 activity;
		
		boolean blinkOn;
		
		ProgressTimerListener( Radio133019 activity )
		{
			this.activity = activity;
		}
		
		public void run()
		{
			if ( activity.timeCurrentView != null )
			{
				// blinkOn starts false, so the first run hides the time and the next shows it.
				activity.timeCurrentView.setVisibility( blinkOn ? View.VISIBLE : View.INVISIBLE );
				blinkOn = !blinkOn;
			}
		}
	}
	
	/** Shows the player's position, again every second while it plays. */
	static final class PositionUpdater implements Runnable
	{
		final Radio133019 activity;
		
		PositionUpdater( Radio133019 activity )
		{
			this.activity = activity;
		}
		
		public void run()
		{
			final Radio133019 activity = this.activity;
			
			if ( activity.audioService != null )
			{
				int msec = activity.audioService.getPosition();
				if ( msec != -1 )
					activity.setCurrentTime( TimeFormatter.format( msec ));
				else
					activity.setCurrentTime( "0:00" );
				
				// The seek bar carries the repost, or the time view when there is none.
				View view = activity.timeCurrentView;
				if ( activity.progressBar != null )
				{
					activity.progressBar.setProgress( msec );
					view = activity.progressBar;
				}
				if ( activity.audioService.isPlaying() && view != null )
					view.postDelayed( activity.positionUpdater, 1000L );
			}
		}
	}
	
	/** OK on the track info dialog. */
	static final class TrackInfoOkListener implements DialogInterface.OnClickListener
	{
		final Radio133019 activity;
		
		TrackInfoOkListener( Radio133019 activity )
		{
			this.activity = activity;
		}
		
		public void onClick( DialogInterface dialog, int which )
		{
			activity.showingTrackInfo = false;
		}
	}
	
	/** Backing out of the track info dialog. */
	static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
	{
		final Radio133019 activity;
		
		TrackInfoCancelListener( Radio133019 activity )
		{
			this.activity = activity;
		}
		
		public void onCancel( DialogInterface dialog )
		{
			activity.showingTrackInfo = false;
		}
	}
	
	/** Cancelling the "getting track info" dialog stops the lookup. */
	static final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
	{
		final Radio133019 activity;
		
		TrackInfoProgressCancelListener( Radio133019 activity )
		{
			this.activity = activity;
		}
		
		public void onCancel( DialogInterface dialog )
		{
			if ( activity.infoTask != null )
			{
				activity.infoTask.cancel( true );
				activity.clearPendingTrackInfo();
				activity.clearTrackInfoTask();
				activity.removeDialog( 3 );
			}
		}
	}
	
	/** Scrolls the track info to the offset saved with it, read when it runs. */
	static final class ScrollRestoreRunnable implements Runnable
	{
		final Radio133019 activity;
		
		final ScrollView scrollView;
		
		ScrollRestoreRunnable( Radio133019 activity, ScrollView scrollView )
		{
			this.activity = activity;
			this.scrollView = scrollView;
		}
		
		public void run()
		{
			scrollView.scrollTo( 0, activity.trackInfoScrollY );
		}
	}
	
	/** Fills the track info from a live stream's status and shows it in place of dialog 3. */
	static final class StreamInfoCallback implements MetadataListener
	{
		final Radio133019 activity;
		
		final AudioItem item;
		
		StreamInfoCallback( Radio133019 activity, AudioItem item )
		{
			this.activity = activity;
			this.item = item;
		}
		
		@Override
		public void onMetadata( StreamMetadata metadata )
		{
			final Radio133019 activity = this.activity;
			
			// The progress dialog and task are cleared before the result is applied.
			activity.removeDialog( 3 );
			activity.clearTrackInfoTask();
			// The shared empty result counts as no result: title only.
			if (( metadata != null ) &&
				( metadata != StreamMetadata.empty()))
			{
				// For example, title "Station" and song "Song" become Station, a blank line, then
				// Song. An empty song title leaves just the item title.
				String separator = System.getProperty( "line.separator" );
				
				activity.trackInfoTitle = item.getTitle();
				if ( metadata.getSongTitle().length() > 0 )
					activity.trackInfoTitle += separator + separator + metadata.getSongTitle();
				
				// A non-zero status reads as online. The listener counts and bitrate follow on
				// separate lines.
				activity.trackInfoShoutcast = activity.getString( metadata.getStatus() != 0 ?
											  	  R.string.metadata_status_online : R.string.metadata_status_offline )
					+ separator + activity.getString( R.string.metadata_current_listeners,
													  metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ separator + activity.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ separator + activity.getString( R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ separator + activity.getString( R.string.metadata_bitrate, metadata.getBitrate());
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
				activity.trackInfoShoutcast = "";
			}
			
			// a stream has no artist, album or year
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
			activity.trackInfoDescription = item.getDescription();
			activity.prepareTrackInfo();
			
			activity.showingTrackInfo = true;
			// The pending item is cleared before dialog 2 is shown, so a later recreation does not
			// start another lookup.
			activity.clearPendingTrackInfo();
			activity.showDialog( 2 );
		}
	}
	
	/** Fills the track info from a track's tags and shows it in place of dialog 3. */
	static final class TrackInfoCallback implements TrackInfoListener
	{
		final Radio133019 activity;
		
		final AudioItem item;
		
		TrackInfoCallback( Radio133019 activity, AudioItem item )
		{
			this.activity = activity;
			this.item = item;
		}
		
		@Override
		public void onTrackInfo( TrackInfo info )
		{
			final Radio133019 activity = this.activity;
			
			activity.removeDialog( 3 );
			activity.clearTrackInfoTask();
			// The title always comes from the item, never from the tags.
			activity.trackInfoTitle = item.getTitle();
			// Without tags, artist, album and year are blanked.
			if ( info != null )
			{
				activity.trackInfoArtist = info.getArtist();
				activity.trackInfoAlbum = info.getAlbum();
				activity.trackInfoYear = info.getYear();
			}
			else
			{
				activity.trackInfoArtist = "";
				activity.trackInfoAlbum = "";
				activity.trackInfoYear = "";
			}
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.getDescription();
			activity.prepareTrackInfo();
			
			activity.showingTrackInfo = true;
			activity.clearPendingTrackInfo();
			activity.showDialog( 2 );
		}
	}
	
	/** Posted when the bundled track cannot be opened: shows its title and description only. */
	static final class TrackInfoErrorRunnable implements Runnable
	{
		final Radio133019 activity;
		
		final AudioItem item;
		
		TrackInfoErrorRunnable( Radio133019 activity, AudioItem item )
		{
			this.activity = activity;
			this.item = item;
		}
		
		public void run()
		{
			final Radio133019 activity = this.activity;
			
			// Dialog 3 and the lookup state are cleared before dialog 2 is shown with only title
			// and description.
			activity.removeDialog( 3 );
			activity.clearTrackInfoTask();
			activity.clearPendingTrackInfo();
			
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.getDescription();
			activity.prepareTrackInfo();
			
			activity.showingTrackInfo = true;
			activity.showDialog( 2 );
		}
	}
	
	/** Posted when dialog 3 has no track to look up. */
	static final class NoTrackSelectedRunnable implements Runnable
	{
		final Radio133019 activity;
		
		NoTrackSelectedRunnable( Radio133019 activity )
		{
			this.activity = activity;
		}
		
		public void run()
		{
			// The progress dialog is removed and a toast reports that no details can be shown.
			activity.removeDialog( 3 );
			Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
		}
	}
}
