/*
 * Shared activity base: onCreate reads the music and unlock flags, prepares the click sound and
 * binds MusicService, and the connection stores the service and resumes playback when music is on.
 * onResume and onPause then drive that service, with skipNextPause letting one pause pass during
 * in-app navigation. onDestroy releases the binding and any connectivity subscription.
 */
package app.activities.callbacks;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalterix.pytch.R;
import com.dalterix.pytch.services.MusicService;

import io.reactivex.disposables.Disposable;

/**
 * Base of every screen: binds the background music, pauses it when the app leaves the foreground
 * and plays the click sound on button clicks.
 */
public class BaseMusicActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Music switched on, read from prefs_music_on on every screen's creation.
     */
    public static boolean musicEnabled = true;

    /**
     * Set before in-app navigation so the next onPause keeps the music playing; onPause clears it.
     */
    public static boolean skipNextPause = false;

    /**
     * The screens use this as the prefs_game_unlocked flag.
     */
    public boolean musicMuted;

    //Bound music service, null until the binding connects
    public MusicService musicService;

    /**
     * Sound played when clicking on buttons
     */
    public SoundPool soundPool;
    public int clickSoundId;

    /**
     * The screen's connectivity subscription, if it has one; disposed when the screen is destroyed
     */
    public Disposable connectivity;

    public final ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = ((MusicService.LocalBinder) binder).getService();
            // bindService connects asynchronously, so a screen's first onResume may find no
            // service; resuming here covers that case.
            if (musicEnabled) musicService.resumePlayback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service's process dies, not on unbindService, so later lifecycle calls
            // skip the dead service.
            musicService = null;
        }
    };


    //================================== Level curve ==================================


    /**
     * Runs at which a level starts: each level needs three times the runs of the one before, so
     * level 3 starts at 100 and level 4 at 300.
     * @param level Level
     * @return Runs that reach the level
     */
    public static long levelToRuns(long level) {
        // Example: level 5 gives 100 * 3^2 = 900; below level 3 the exponent is negative, so level
        // 2 gives 33 and level 1 gives 11 after the cast truncates.
        return (long) (100 * Math.pow(3, level - 3));
    }

    /**
     * Level reached with the given runs, the inverse of levelToRuns; level 1 starts at 0 runs.
     * @param runs Total runs
     * @return Level
     */
    public static long dpToLevel(long runs) {
        // Climbs while the next level's threshold is reached: for 350 runs, levels 2, 3 and 4 need
        // 33, 100 and 300 and level 5 needs 900, so it returns 4; 0 to 32 runs give 1.
        long level = 1;
        while (levelToRuns(level + 1) <= runs) level++;
        return level;
    }


    //================================== Android lifecycle overrides ==================================


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
        musicEnabled = prefs.getBoolean(getString(R.string.prefs_music_on), true);
        musicMuted = prefs.getBoolean(getString(R.string.prefs_game_unlocked), false);

        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        clickSoundId = soundPool.load(this, R.raw.click1, 1);

        // BIND_AUTO_CREATE starts the service when needed; each screen holds its own binding,
        // matched by the unbind in onDestroy.
        bindService(new Intent(this, MusicService.class), musicConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicEnabled && musicService != null) musicService.resumePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Opening another screen of the app keeps music playing only when the caller set
        // skipNextPause first; any other pause pauses it.
        if (!skipNextPause && musicService != null) musicService.pausePlayback();
        // Cleared on every pause, even with no service bound, so the flag covers one transition
        // only.
        skipNextPause = false;
    }

    @Override
    public void onDestroy() {
        unbindService(musicConnection);
        if (connectivity != null) connectivity.dispose();
        super.onDestroy();
    }


    //================================== Button click listeners ==================================


    /**
     * Plays the click sound; screens call this first from their own onClick
     * @param view Clicked view
     */
    @Override
    public void onClick(View view) {
        soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 0.0f);
    }
}
