/*
 * Wraps the platform video view so a script can load, play and seek a video and hear about its
 * lifecycle as named events. The constructor registers the view as its own prepared, completion
 * and error listener. Each callback forwards to eventHandler.OnEvent with viewId and the event
 * name given to the matching setter, and stays silent while that name is null. The MediaPlayer
 * handed to onPrepared is kept so volume and subtitle calls can reach it. setSource drops it
 * again, so those calls act on the player only between a prepare and the next source change.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import unnamed.AppUtils;
import unnamed.DebugFlags;
import unnamed.SubtitleListener;

public class VideoViewIF extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener, IBase
{
  public static String logTag = "Nxt"; 
  public String viewId;
  @Override
  public void SetId( String id ) { viewId = id; }

  public IEvent eventHandler;

  private String options;
  private boolean prepared = false;

  private float leftVolume = 0.5f;
  private float rightVolume = 0.5f;

  private String completionEventName;
  private String errorEventName;
  private String preparedEventName;

  public String subtitleEventName;
  
  private MediaPlayer player;

  private Context m_context;

  public VideoViewIF( Context context, IEvent script, String options )
  {
    super(context);
    m_context = context;
    // Options are lowercased once, so the substring test for "controls" below ignores case.
    this.options = options.toLowerCase();
    this.eventHandler = script;

    setOnPreparedListener(this);
    setOnCompletionListener(this);
    setOnErrorListener(this);

    // Any options string containing "controls" attaches a media controller anchored to this view;
    // without it there are no on-screen playback controls.
    if (this.options.indexOf("controls") >= 0) 
    {
      MediaController controller = new MediaController(m_context);
      controller.setAnchorView(this);
      controller.setMediaPlayer(this);
      setMediaController(controller);
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) 
  {
    if( DebugFlags.enabled ) Log.d(logTag,"Video prepared");

    prepared = true;
    player = mp;

    // Volumes set before the player was ready are applied here, so setVolumes may be called at any
    // time; each channel defaults to 0.5.
    mp.setVolume( leftVolume, rightVolume );

    if( preparedEventName != null )
    {
      eventHandler.OnEvent(viewId, preparedEventName,"");
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) 
  {
    if( DebugFlags.enabled ) Log.d(logTag,"Video complete");
    
    if( completionEventName != null )
    {
      eventHandler.OnEvent(viewId,completionEventName,"");
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) 
  {
    if( DebugFlags.enabled ) Log.d(logTag,"Video error =" + what );

    if( errorEventName != null )
    {
      eventHandler.OnEvent(viewId,errorEventName,"");
    }

    // Returning true marks the error as handled, so the player does not go on to call onCompletion
    // for it.
    return true;
  }

  public final void setSource( String path ) 
  {
    // A path with no leading slash and no colon is taken to be an APK asset. For .mp4 such a path
    // is reported through OnError, but resolution and loading still go ahead.
    if( path.toLowerCase().contains(".mp4") && !path.startsWith("/") && !path.contains(":") )
    { 
      eventHandler.OnError(".mp4 files cannot be played from APK assets, they must be extracted first");
    }

    String source = AppUtils.resolvePath(path, IOIOScript.basePath);

    // Set false while loading and set true when loaded; the old player is released
    prepared = false;
    player = null;

    // Set the video source
    setVideoURI( Uri.parse(source) );
  }

  public final void play()             { start(); }
  public final void pausePlayback()    { pause(); }
  public final void resetToStart()     { pause(); seekTo(0); }
  /**
   * Seconds become whole milliseconds by truncation, e.g. 2.5 gives seekTo(2500) and 0.0009 gives
   * 0.
   */
  public final void seekToSeconds(float seconds) { seekTo((int)(seconds*1000f)); }

  public final void setCompletionEventName(String name) { completionEventName = name; }
  public final void setErrorEventName(String name)      { errorEventName = name; }
  public final void setPreparedEventName(String name)   { preparedEventName = name; }

  public final float getDurationSeconds()   { return getDuration()/1000f; }
  public final float getCurrentPositionSeconds() { return getCurrentPosition()/1000f; }
  public final boolean isPrepared()  { return prepared; }
  public final boolean isVideoPlaying()   { return isPlaying(); }

  public final void setVolumes( float left, float right )
  {
    leftVolume = left;
    rightVolume = right;

    // Before onPrepared there is no player, so the values are only stored here and are applied
    // when preparation completes.
    if( player != null )
    {
      player.setVolume( leftVolume, rightVolume );   
    }
  }

  public final void setExtra(String value) { subtitleEventName = value; }

  private static int findTextTrack( int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo )
  {
    for( int i = 0; i < trackInfo.length; i++ )
    {
      if( trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT )
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Does nothing until onPrepared has stored a player. After that it adds the SubRip source,
   * selects the first timed-text track found and routes timed text to a SubtitleListener, logging
   * any failure instead of throwing.
   */
  public final void addSubtitles( String subsSource )
  {
    MediaPlayer mp = player;
    try
    {
      if( mp != null )
      {
        mp.addTimedTextSource( subsSource, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP );
        int idx = findTextTrack( MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mp.getTrackInfo() );
        if( idx >= 0 )
        {
          mp.selectTrack( idx );
        }
        else
        {
          if( DebugFlags.enabled ) Log.d(logTag, "Cannot find text track!");         
        }
        mp.setOnTimedTextListener( new SubtitleListener(this) );
      }
    } 
    catch( Exception ex )
    {
      Log.e(logTag, "Failed to add subtitiles!", ex);
    }
  }
}
