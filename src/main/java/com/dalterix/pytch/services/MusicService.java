/*
 * Plays looping background music as a bound or started service. At creation it reads the stored
 * theme preference, picks a raw track named bgm_ plus an index, and prepares a MediaPlayer at a
 * fixed volume. A start command plays the track only when the static musicEnabled flag of
 * BaseMusicActivity is on. Clients bind through LocalBinder to reach the service and call the
 * volume, pause and resume methods, which share the single mediaPlayer field and skip their work
 * while it is null, as after an error or onDestroy.
 */
package com.dalterix.pytch.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import app.activities.callbacks.BaseMusicActivity;

import com.dalterix.pytch.R;

import java.util.Objects;

public class MusicService extends Service implements MediaPlayer.OnErrorListener {
    public final IBinder binder = new LocalBinder();
    public SharedPreferences preferences;
    public MediaPlayer mediaPlayer;
    /**
     * Playback offset in milliseconds, saved by pausePlayback and restored by resumePlayback.
     */
    public int pausePosition = 0;
    /**
     * Selects the raw resource bgm_<index>; it keeps its previous value when the stored theme
     * matches no case.
     */
    public int trackIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(getString(R.string.prefs_name), 0);
        preparePlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaPlayer != null && BaseMusicActivity.musicEnabled) mediaPlayer.start();
        // With START_NOT_STICKY, a service killed by the system is not recreated until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } finally {
                mediaPlayer = null;
            }
        }
        // Returning false reports the error as unhandled, so MediaPlayer goes on to call any
        // completion listener.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } finally {
                mediaPlayer = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void preparePlayer() {
        // An existing player is reset before the field is replaced by a newly created one.
        if (mediaPlayer != null) mediaPlayer.reset();

        // With no stored theme, the default string equals the second case exactly, so the index
        // becomes 1 (bgm_1); the two other listed themes both select 0.
        String theme = preferences.getString(getString(R.string.prefs_current_active_theme), "javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')");
        switch (theme) {
            case "javascript:lT('birds-dark-theme.svg', '#011339', '#003463', '#0b87bd', '#8b8422', '#aea62b', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#003463', '#FCE4C7', '#FFFFFF', '#424d21', '#DDDDDD', '#003463', '#011339', \"#00BDA6 #00BDD0 #8C73D0 #EBCF57 #EB57D2 #EB6A6A\", '#a67f49')":
                trackIndex = 0;
                break;
            case "javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')":
                trackIndex = 1;
                break;
            case "javascript:lT('birds-light-theme.svg', '#FFFFFF', '#FAF5CF', '#FBB315', '#E1D73A', '#C2B930', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#FCE4C7', '#161930', '#FFFFFF', '#424d21', '#FFFFFF', '#F7BE93', '#FFFFFF', \"#FD0 #FD0 #4ED #9F0 #9F0 #FF0\", '#d1b48c')":
                trackIndex = 0;
                break;
        }

        Resources res = getResources();
        String target = "bgm_" + trackIndex;
        Objects.requireNonNull(MusicService.class.getClassLoader()).getResourceAsStream("raw/");
        mediaPlayer = MediaPlayer.create(this, res.getIdentifier(target, "raw", getPackageName()));
        mediaPlayer.setOnErrorListener(this);

        final float volume = 90;
        // Maps the 0–100 volume onto a logarithmic gain: 1 - ln(100 - 90) / ln(100) = 1 - ln 10 /
        // ln 100 = 0.5, applied to both channels.
        final float log2 = (float) (1 - (Math.log(100 - volume) / Math.log(100)));
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true); // Set looping
            mediaPlayer.setVolume(log2, log2);
        }

        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Uses the same curve as preparePlayer: percent 0 gives 0, 90 gives 0.5 and 99 gives 1.
     */
    public void setVolume(int percent) {
        final float volume = percent;
        final float log2 = (float) (1 - Math.log(100 - volume) / Math.log(100));
        if (mediaPlayer != null)
            mediaPlayer.setVolume(log2, log2);
    }

    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The position is read after the pause so that resumePlayback restarts from the exact
            // point where sound stopped.
            pausePosition = mediaPlayer.getCurrentPosition();
        }
    }

    public void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // The seek comes before start so playback begins at the saved offset rather than at
            // the player's current position.
            mediaPlayer.seekTo(pausePosition);
            mediaPlayer.start();
        }
    }

    /**
     * Returned from onBind; a bound client calls getService to get this service instance and call
     * its methods directly.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
