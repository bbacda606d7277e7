/*
 * Plays sound effects and music through one MediaPlayer per loaded sound, kept in a static table
 * of 46 slots addressed by the low 16 bits of an id. loadSound fills a slot, and play starts its
 * player when the sound option is on. setMusic only queues an id in nextMusic and stops, or marks
 * for fading, the current music. updateSound, called repeatedly, starts the queued music once none
 * is playing and steps fade volumes. currentMusic and nextMusic are shared by all methods, and
 * unload clears either one that names the removed sound.
 */
package draderel.whac;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class Sound
implements MediaPlayer.OnCompletionListener
{
    static final boolean ENABLE = true;
    static final boolean MUSIC_ENABLE = true;
    static final boolean VOLUME_ENABLE = true;

    // if true, sound is stopped before suspend
    static final boolean STOP_BEFORE_SUSPEND = true;

    static final boolean DEALLOCATE_MUSIC_PLAYER_ON_STOP = true;

    static final boolean SET_VOLUME_BEFORE_START = false;

    static final int EXPENDABLE_MUSIC_LEVEL = 0;
    static final int EXPENDABLE_SFX_LEVEL = 0;

    static final boolean DONT_INTERRUPT = false;

    static final boolean CAN_PLAY_SFX_DURING_MUSIC = true;

    // the low 16 bits of a sound id hold the index into the sound table
    static final int PRIORITY_MASK = ( -1 << 16 );
    /**
     * Example: id 0x00020005 gives index 5 through INDEX_MASK (0x0000FFFF); every lookup here
     * masks with INDEX_MASK and none reads the upper 16 bits.
     */
    static final int INDEX_MASK = ~PRIORITY_MASK;

    static final boolean BUG_SETLOOPCOUNT_IS_BUGGERED = false;
    static final boolean PREFETCH_ON_LOAD = false;

    static final boolean ALWAYS_REALLOCATE = false;
    static final boolean NEVER_REALLOCATE = false;
    static final boolean WAIT_FOR_STOP = true;

    // repeat forever
    static final int LOOP = 8;

    /**
     * UNLOAD_WHEN_STOPPED, FADE_OUT, FADE_IN, LOOP, REALLOCATE, IS_MUSIC, MUSIC_REPLACE_CURRENT,
     * MUSIC_NO_LOOP and INTERRUPT_CURRENT are distinct single bits (1, 2, 4, 8, 16, 32, 256, 512
     * and 1024), so any of them can be ORed into one flags value.
     */
    static final int UNLOAD_WHEN_STOPPED = 1;
    static final int FADE_OUT = 2;

    static final int REALLOCATE = 16;

    static final int MUSIC_PAUSE = 0;
    static final int MUSIC_NO_LOOP = 256 * 2;
    static final int MUSIC_REPLACE_CURRENT = 256;

    static final int IS_MUSIC = 32;

    static final int FADE_IN = 4;

    static final int INTERRUPT_CURRENT = 256 * 4;

    static final int MINIMIUM_INTERVAL = 0;

    /**
     * Content types index MIN_VOLUME, MAX_VOLUME and CONTENT_TYPE, so a contentType given to
     * loadSound must be 0 to 3 or getVolume throws when the sound is played.
     */
    static final int TYPE_AMR = 0;
    static final int TYPE_MIDI = 1;
    static final int TYPE_TONE = 2;
    static final int TYPE_WAV = 3;
    /**
     * Size of the sound table: an id whose low 16 bits are 46 or more makes loadSound, isLoaded,
     * play and stop throw ArrayIndexOutOfBoundsException; only unloadSound checks the bound.
     */
    static final int COUNT = 46;
    static final int ID_OFFSET = 50;

    static final int VOLUME_MIN_AMR = 30;
    static final int VOLUME_MIN_MIDI = 10;
    static final int VOLUME_MIN_TONE = 10;
    static final int VOLUME_MIN_WAV = 10;
    static final int VOLUME_MAX_AMR = 100;
    static final int VOLUME_MAX_MIDI = 100;
    static final int VOLUME_MAX_TONE = 100;
    static final int VOLUME_MAX_WAV = 100;

    // volume limits, indexed by content type
    private static final int[] MIN_VOLUME = { VOLUME_MIN_AMR, VOLUME_MIN_MIDI, VOLUME_MIN_TONE, VOLUME_MIN_WAV };
    private static final int[] MAX_VOLUME = { VOLUME_MAX_AMR, VOLUME_MAX_MIDI, VOLUME_MAX_TONE, VOLUME_MAX_WAV };

    private static final String[] CONTENT_TYPE = { "audio/amr", "audio/midi", "audio/x-tone-seq", "audio/x-wav" };
    private static Sound[] realizedSounds = null;

    private MediaPlayer mediaPlayer = null;
    private int playerVolumeLevel = 0;
    static final int VOLUME_STEPS = 1;
    /**
     * 1 * 100 / 20 = 5, so fading between 0 and a maximum of 100 takes 20 update() calls.
     */
    static final int FADE_STEP = ( VOLUME_STEPS * 100 / 20 );
    private static long lastTime = 0;

    // per-sound fields
    // id can be used to identify current sound playing, and when it finished playing, to identify the sound that just finished
    private int id = 0;
    private int contentType = -1;
    /**
     * Bit set of the flag constants; play() and setMusic() replace it whole, while fades,
     * unloadSound() and stop() set or clear single bits.
     */
    private int flags = 0;

    // global fields
    private static int currentMusic = -1;
    /**
     * Only setMusic() and unload() write this, so it stays set after updateMusic() starts the
     * music, which lets updateMusic() start it again once stop() or stopAll() has reset
     * currentMusic.
     */
    private static int nextMusic = -1;  // key to play next
    private static long musicWasLastPlaying = 0;

    private static SoundPool soundPool = null;
    private static Sound[] sounds = null;
    public static AudioManager audioManager = null;

    static
    {
        sounds = new Sound[ COUNT ];
    }

    private Sound( int id, MediaPlayer mediaPlayer, int contentType )
    {
        this.id = id;
        this.contentType = contentType;
        this.mediaPlayer = mediaPlayer;

        mediaPlayer.setOnCompletionListener( this );
    }

    static void debugPrintln( String text )
    {
        Debug.println( text );
    }

    /**
     * creates the player for the given raw resource and stores it at the index taken from id
     */
    static void loadSound( int id, int resourceId, int contentType )
    {
        int index = ( id & INDEX_MASK );
        MediaPlayer mediaPlayer = MediaPlayer.create( Screen.theActivity, resourceId );

        sounds[index] = new Sound( id, mediaPlayer, contentType );
    }

    static void unloadSound( int id, boolean force )
    {
        int index = ( id & INDEX_MASK );

        if ( index < sounds.length )
        {
            if ( sounds[ index ] != null )
            {
                // A playing sound is not cut off unless force is set; instead UNLOAD_WHEN_STOPPED
                // is set, and stop() performs the unload the next time it runs on this sound.
                if ( force || !sounds[ index ].isPlaying() )
                {
                    sounds[ index ].unload();
                }
                else
                {
                    sounds[ index ].flags |= UNLOAD_WHEN_STOPPED;
                }
            }

            debugPrintln( "Sound.unloadSound() id=" + id + ", index=" + index );
        }
    }

    static boolean isLoaded( int id )
    {
        int index = ( id & INDEX_MASK );

        return ( sounds[ index ] != null );
    }

    static void play( int sndId, int flags )
    {
        // option 0 is the sound option
        if ( Storage.isOptionOn( Storage.OPTION_SOUND ) )
        {
            debugPrintln( "Sound.play: sound " + ( sndId & INDEX_MASK ) );

            // Negative ids, such as -1, are dropped here, and an empty slot is skipped without
            // error.
            if ( sndId >= 0 )
            {
                int index = ( sndId & INDEX_MASK );

                if ( sounds[ index ] != null )
                {
                    sounds[ index ].play( flags );
                }
            }
        }
        else
        {
            debugPrintln( "Sound.play: sound " + ( sndId & INDEX_MASK ) + " (but sound is off)" );
        }
    }

    static void playSfx( int sndId, int flags )
    {
        play( sndId, flags );
    }

    static int getCurrentMusic()
    {
        return currentMusic;
    }
    /**
     * check if any sound is playing
     */
    static boolean isSoundPlaying()
    {
        boolean playing = false;

        if ( sounds != null )
        {
            for ( int i = 0; i < sounds.length; i++ )
            {
                if ( ( sounds[ i ] != null ) && ( sounds[ i ].isPlaying() ) )
                {
                    playing = true;
                    break;
                }
            }
        }

        return playing;
    }

    /**
     * check if any music is playing
     */
    static boolean isMusicPlaying()
    {
        boolean playing = false;

        if ( currentMusic >= 0 )
        {
            // The slot cannot be null here because unload() resets currentMusic before emptying
            // its slot.
            playing = ( sounds[ ( currentMusic & INDEX_MASK ) ].isPlaying() );
        }

        return playing;
    }

    /**
     * stop all sounds, including music
     */
    static void stopAll()
    {
        for ( int i = 0; i < sounds.length; i++ )
        {
            if ( sounds[ i ] != null )
            {
                sounds[ i ].stop();
            }
        }

        stop( getCurrentMusic() );
    }

    static void stop( int id )
    {
        if ( id >= 0 )
        {
            Sound sound = sounds[ ( id & INDEX_MASK ) ];

            if ( sound != null )
            {
                sound.stop();
            }
        }
    }

    private void unloadPlayer()
    {
        // Stopping first lets stop() reset currentMusic and honour UNLOAD_WHEN_STOPPED before the
        // player is released.
        if ( isPlaying() )
        {
            stop();
        }

        if ( mediaPlayer != null )
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void unload()
    {
        // Clears the queued and the current music so that updateMusic() never reads this slot once
        // it is null.
        if ( id == nextMusic )
        {
            nextMusic = -1;
        }

        if ( id == currentMusic )
        {
            currentMusic = -1;
        }

        unloadPlayer();

        sounds[ ( id & INDEX_MASK ) ] = null;
    }

    private void play( int flags )
    {
        try
        {
            boolean isMusic = ( ( flags & IS_MUSIC ) != 0 );

            // With FADE_IN the player starts silent and update() raises it by 5 per call;
            // otherwise it starts at the MAX_VOLUME for its type.
            setVolume( ( ( flags & FADE_IN ) != 0 ? 0 : Sound.getVolume( contentType ) ) );
            Screen.watchdog = 0;

            // Replaces every bit, so a pending UNLOAD_WHEN_STOPPED from unloadSound() is dropped
            // when the sound is played again.
            this.flags = flags;

            // A player that is already running is neither restarted nor given a new looping
            // setting, though its volume and flags were still reset above.
            if ( ( mediaPlayer != null ) && ( !mediaPlayer.isPlaying() ) )
            {
                mediaPlayer.setLooping( ( ( flags & LOOP ) != 0 ) );
                mediaPlayer.start();
            }

            if ( isMusic )
            {
                currentMusic = id;
            }
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();

            // make sure we know sound isn't playing
            stop();
        }
    }

    private boolean isPlaying()
    {
        return ( mediaPlayer != null ? mediaPlayer.isPlaying() : false );
    }

    private void stop()
    {
        debugPrintln( "Sound.stop: id " + id );

        if ( ( mediaPlayer != null ) && ( mediaPlayer.isPlaying() ) )
        {
            // Pause and rewind instead of MediaPlayer.stop(), which would require prepare() before
            // the next start(); play() calls start() directly.
            mediaPlayer.pause();
            mediaPlayer.seekTo( 0 );		// reset to begin
        }

        if ( ( flags & UNLOAD_WHEN_STOPPED ) != 0 )
        {
            // Cleared before unload() so that no later stop() on this object repeats the unload.
            this.flags &= ( ~UNLOAD_WHEN_STOPPED );
            unload();
        }

        if ( id == currentMusic )
        {
            currentMusic = -1;
        }
    }

    private static int getVolume( int contentType )
    {
        // Only the maximum is used, so each sound plays at its type's MAX_VOLUME, which is 100 for
        // all four types.
        return MAX_VOLUME[ contentType ];
    }

    ////////////////////////////////////////
    /// apply volume to all sounds
    static void applyVolume()
    {
        for ( int i = 0; i < sounds.length; i++ )
        {
            if ( sounds[ i ] != null )
            {
                applyVolume( sounds[ i ].id );
            }
        }

        applyVolume( currentMusic );
    }

    static void applyVolume( int id )
    {
        System.out.println( "applyVolume: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        if ( id >= 0 )
        {
            Sound sound = sounds[ ( id & INDEX_MASK ) ];

            if ( sound != null )
            {
                // Jumps straight to the maximum, so a sound in the middle of a fade continues its
                // fade from that level.
                sound.setVolume( getVolume( sound.contentType ) );
            }
        }
    }

    // level is a percentage, 0 to 100
    private void setVolume( int level )
    {
        System.out.println( "setVolume: " + level );

        this.playerVolumeLevel = level;
        float volume = (float)level / 100;

        Debug.println( "Sound.setVolume() Setting volume to: " + volume );
        if ( mediaPlayer != null )
        {
            mediaPlayer.setVolume( volume, volume );
        }
    }

    /////////////////////////////////////////
    /// fading mechanism

    static void fadeMusic()
    {
        if ( currentMusic >= 0 )
        {
            sounds[ currentMusic & INDEX_MASK ].flags |= FADE_OUT;
        }
    }

    private void update()
    {
        if ( ( flags & ( FADE_IN | FADE_OUT ) ) != 0 )
        {
            Debug.println( "Sound.update() FADING" );

            int level = 0;

            // If both FADE_IN and FADE_OUT are set, the fade in runs first, and the fade out
            // starts once the maximum is reached and FADE_IN is cleared.
            if ( ( flags & FADE_IN ) != 0 )
            {
                level = playerVolumeLevel + FADE_STEP;
                int max = Sound.getVolume( contentType );

                if ( level >= max )
                {
                    level = max;
                    flags &= ( ~FADE_IN );
                }
            }
            else
            {
                level = playerVolumeLevel - FADE_STEP;
                // Example: from 5 the step gives 0, so the sound is stopped; stop() rewinds it and
                // resets currentMusic if this was the music.
                if ( level <= 0 )
                {
                    stop();

                    // mark fading out as complete, so update() will not handle this sound object anymore
                    flags &= ( ~FADE_OUT );
                }
            }

            if ( level > 0 )
            {
                debugPrintln( "Sound.update: setting volume to: " + level );
                setVolume( level );
            }
        }
    }

    static void updateSound()
    {
        updateMusic();

        // The current music is updated by updateMusic() alone, once a call.
        for ( int index = 0; index < sounds.length; index++ )
        {
            // With no music, currentMusic is -1, and -1 & INDEX_MASK is 65535, which matches no
            // slot, so every loaded sound is updated.
            if ( ( sounds[ index ] != null ) && ( index != ( currentMusic & INDEX_MASK ) ) )
            {
                sounds[ index ].update();
            }
        }
    }

    ////////////////////
    /// music

    static void setMusic( int id, int flags )
    {
        if ( id >= 0 )
        {
            int index = ( id & INDEX_MASK );
            Sound music = sounds[ index ];

            if ( music != null )
            {
                // music loops unless no loop is requested
                if ( ( flags & MUSIC_NO_LOOP ) == 0 )
                {
                    flags |= Sound.LOOP;
                }

                // FADE_OUT in flags is meant for the music being replaced (tested below), so it is
                // stripped from the new music. Example: setMusic(id, FADE_OUT | FADE_IN) gives the
                // new music FADE_IN | LOOP | IS_MUSIC | REALLOCATE and fades the old one.
                music.flags = ( flags | IS_MUSIC | REALLOCATE ) & ( ~FADE_OUT );
                nextMusic = id;
                debugPrintln( "setMusic: id=" + id + ",index=" + index + ", preparing to play" );
            }
            else
            {
                debugPrintln( "setMusic: id=" + id + ", music is not loaded" );
                nextMusic = -1;
            }
        }
        else
        {
            debugPrintln( "setMusic: no music" );
            nextMusic = -1;
        }

        // Selecting the current music again leaves it playing untouched; an unloaded or negative
        // id still stops or fades the current music, because nextMusic is then -1.
        if ( ( currentMusic >= 0 ) && ( nextMusic != currentMusic ) )
        {
            if ( ( flags & FADE_OUT ) != 0 )
            {
                debugPrintln( "setMusic: fade current music" );
                sounds[ currentMusic & INDEX_MASK ].flags |= FADE_OUT;
            }
            else
            {
                debugPrintln( "setMusic: stop current music now!" );
                sounds[ currentMusic & INDEX_MASK ].stop();
            }
        }
    }

    private static void updateMusic()
    {
        if ( ( currentMusic != -1 ) || ( nextMusic != -1 ) )
        {
            if ( !isMusicPlaying() )
            {
                if ( Storage.isOptionOn( Storage.OPTION_SOUND ) && ( nextMusic >= 0 ) )
                {
                    // nextMusic names a loaded slot here, because unload() clears it before
                    // emptying the slot.
                    Sound music = sounds[ nextMusic & INDEX_MASK ];

                    // a finished music is only restarted if it loops
                    if ( ( currentMusic != nextMusic ) || ( ( music.flags & LOOP ) != 0 ) )
                    {
                        debugPrintln( "Sound.updateMusic() starting music" );
                        music.play( music.flags );
                    }
                }
            }
            else
            {
                // While the old music plays, its fade runs here; when a fade-out ends, stop()
                // resets currentMusic to -1, and the next call starts nextMusic.
                Sound music = sounds[ currentMusic & INDEX_MASK ];
                music.update();
            }
        }
    }

    static void onPaused()
    {
        lastTime=Screen.time;

        // All sounds are stopped, but nextMusic stays queued, so updateMusic() starts the music
        // again once updates resume and the sound option is on.
        if ( STOP_BEFORE_SUSPEND )
        {
            Sound.stopAll();
        }
    }

    @Override
    public void onCompletion( MediaPlayer mp )
    {
        Debug.println("Sound.onCompletion()");
        // Rewinding leaves a finished player ready for the next start(); it no longer reports
        // playing, so updateMusic() then decides by the LOOP bit whether to start it again.
        mediaPlayer.seekTo( 0 );
    }
}
