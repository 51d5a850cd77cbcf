/*
 * Plays one DVD's video in a VideoView and reports played time to the server. On resume the URL is
 * fetched if not yet known; seekAndStart then attaches a MediaController, which also loads the
 * video with a Basic Authorization header. Once the player is prepared, a one-second Timer adds
 * playing time to playedMillis and reports about every 30 seconds through recordPlayTime, with a
 * final report on destroy. These reports share playedMillis, lastReportedMillis and
 * lastReportTime, and each report decision is made under the fragment's lock. onPause saves the
 * position and paused state that resumePlayback restores.
 */
package com.garbetra.profitly.android.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.garbetra.profitly.android.model.Dvd;
import com.garbetra.profitly.android.rest.Url;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.springframework.util.support.Base64;

public class DvdVideoFragment extends ProfitlyFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    VideoView videoView;

    ProgressBar progressBar;

    Dvd dvd;

    View rootView;

    /**
     * Rebuilt whenever its context is not the current activity; each rebuild also reloads the
     * video.
     */
    private MediaController mediaController;
    private Uri videoUri;
    /**
     * Set only in onPrepared; until then the timer task does nothing, so counting starts with the
     * first prepared playback.
     */
    private MediaPlayer mediaPlayer;
    /**
     * savedPosition and wasPaused are captured in onPause and used by resumePlayback to seek back
     * and to decide whether to start.
     */
    private int savedPosition;
    private boolean wasPaused;
    private boolean compatibilityWarningShown = false;

    /**
     * One id per fragment instance, sent with every playback report this instance makes.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private Timer playbackTimer;

    /**
     * playedMillis grows by 1000 per timer tick while playing; lastReportedMillis and
     * lastReportTime hold what the last report covered and when it ran, and lastReportTime stays
     * null until the first report.
     */
    private long playedMillis = 0;
    private long lastReportedMillis = 0;
    private Long lastReportTime = null;

    /**
     * Runs once a second on the Timer's own thread, not on the main thread.
     */
    class PlaybackTimerTask extends TimerTask {
        @Override
        public void run() {
            if(mediaPlayer != null) {
                try {
                    // Only whether the player is playing at the moment of the tick counts, so time
                    // is counted in whole seconds; isPlaying throws IllegalStateException once the
                    // player is released, which the catch absorbs.
                    if(mediaPlayer.isPlaying())
                        playedMillis += 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Taking the fragment's lock stops a tick from checking and reporting at the same
                // time as the final report in onDestroy.
                synchronized (DvdVideoFragment.this) {
                    if(shouldReport())
                        recordPlayTime();
                }
            }
        }

        // Report roughly every 30 seconds while playing, and once more for time played since the last report
        private boolean shouldReport() {
            long now = new Date().getTime();
            boolean reportBasedOnTime = false;
            try {
                // The limit is strict: with playback running, 29,301 ms since the last report
                // returns true and 29,300 ms returns false; the first tick that finds playback
                // with no earlier report sends one at once.
                reportBasedOnTime = mediaPlayer.isPlaying() && (lastReportTime == null || (now - lastReportTime) > 29300);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Covers a player that has stopped or paused: if played time has grown since the last
            // report and the window has passed, one more report is sent; afterwards playedMillis
            // equals lastReportedMillis, so this stays false until playback resumes.
            boolean reportBasedOnLastReportTime = lastReportTime != null && (now - lastReportTime) > 29300 && playedMillis > lastReportedMillis;
            return reportBasedOnTime || reportBasedOnLastReportTime;
        }
    }

    private void startPlaybackTimer() {
        // A second onPrepared, for example after a reload, keeps the timer already running; the
        // first tick comes after one second, then one tick every second.
        if(playbackTimer == null) {
            TimerTask task = new PlaybackTimerTask();
            playbackTimer = new Timer();
            playbackTimer.schedule(task, 1000, 1000);
        }
    }

    private void stopPlaybackTimer()
    {
        // cancel stops later ticks but lets a tick already running finish; the field is cleared
        // because a cancelled Timer cannot be scheduled again, so startPlaybackTimer must create a
        // new one.
        if(playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer.purge();
            playbackTimer = null;
        }
    }

    private void attachMediaController() {
        // Rebuilt when the activity has changed, because the old controller is tied to its
        // context. The video is reloaded each time this happens. Nothing is built before the URL
        // is known, so a tap while it is fetched leaves the loading to the fetch.
        if(isAdded() && videoUri != null && (mediaController == null || mediaController.getContext() != getActivity())) {
            mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            // The listeners are set again on each rebuild, so onPrepared for the reloaded video
            // hides the spinner and keeps the timer going.
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            loadVideoWithAuth(videoUri);
        }
    }

    private void resumePlayback() {
        // A current position of 0 falls back to the position saved in onPause; for example, a
        // saved position of 42,000 ms with the view at 0 seeks to 42,000. Playback starts only if
        // it was not paused before.
        if(videoUri != null)
            seekAndStart(videoView.getCurrentPosition() == 0 ? savedPosition : videoView.getCurrentPosition(), !wasPaused);
        else {
            // With no URL yet, the spinner stays visible until onPrepared, onError or a failed
            // fetch hides it.
            showProgress(true);
            fetchVideoUrl();
        }
        warnIfKnownIssues();
    }

    private void loadVideoWithAuth(Uri videoUri) {
        // setVideoURI(Uri, Map) is looked up by reflection so that an Authorization header can be sent
        try {
            Method method = videoView.getClass().getMethod("setVideoURI", Uri.class, Map.class);
            // The username and password are joined as user:password and Base64-encoded from UTF-8
            // bytes for the Basic scheme.
            String authValue = profitly.getUsername() + ":" + profitly.getPassword();
            String encoded = Base64.encodeBytes(authValue.getBytes(StandardCharsets.UTF_8));
            Map<String, String> headers = new HashMap<>(1);
            headers.put("Authorization", "Basic " + encoded);
            // Any failure, including the two-argument setVideoURI not being found, is only logged,
            // and no video source is set in that case.
            method.invoke(videoView, videoUri, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordPlayTime() {
        // For example, 90,000 ms played of a 600,000 ms video gives 90,000 × 10,000 / 600,000 =
        // 1500, meaning 15.00%; the played seconds are truncated, so 90,999 ms is sent as 90. Any
        // exception, such as a zero duration in the division, is logged and the send is skipped.
        try {
            // percentage scaled by 100 to keep two decimal places
            Long percentage = playedMillis * 10000 / mediaPlayer.getDuration();
            profitly.reportPlayback(dvd, sessionId, playedMillis / 1000, percentage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Updated even when the send failed, so shouldReport waits for another full window before
        // trying again rather than retrying on each tick.
        lastReportedMillis = playedMillis;
        lastReportTime = (new Date()).getTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer stops first; a tick already running finishes its report before this one
        // checks, so the same time is not reported twice.
        stopPlaybackTimer();
        // Sends only when time has been played since the last report; for example, 95,000 ms
        // played against 90,000 reported sends the running total of 95 seconds.
        synchronized (this) {
            if(playedMillis > lastReportedMillis)
                recordPlayTime();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // wasPaused keeps a pause made by the user from turning into autoplay when the fragment
        // resumes.
        savedPosition = videoView.getCurrentPosition();
        wasPaused = !videoView.isPlaying();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        setVideoMode(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setVideoMode(false);
    }

    void fetchVideoUrl() {
        Url url = profitly.getDvdUrl(dvd);
        // A null Url ends loading with a toast; otherwise the link is parsed and played from the
        // start.
        if (url != null) {
            setVideoUrlAndPlay(url.getLink());
        } else {
            showToast("Could not load dvd.");
            showProgress(false);
        }
    }

    void setupView() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed, but only ACTION_DOWN acts. A missing controller, or one
                // tied to another activity, is rebuilt, which reloads the video; a finishing
                // activity or a controller already attached to a window is ignored; otherwise the
                // controller is shown and failures are only logged.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(mediaController == null || getActivity() == null || mediaController.getContext() != getActivity())  {
                        attachMediaController();
                    } else if (getActivity().isFinishing() || mediaController.isAttachedToWindow()) {
                        // ignore
                    } else {
                        try {
                            mediaController.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        });

        setTitle(dvd.getLabel());
        setVideoMode(true);
        setBackTitle(backTitle);
    }

    void setVideoUrlAndPlay(String videoUrl) {
        // Starts at 0 rather than savedPosition because this path runs after a fresh URL fetch.
        videoUri = Uri.parse(videoUrl);
        seekAndStart(0, true);
    }

    void seekAndStart(int time, boolean start) {
        // Runs first so that a new controller and video source exist before the seek and start;
        // when the controller is still valid it does nothing and only the seek and start take
        // effect.
        attachMediaController();
        videoView.seekTo(time);
        if(start) videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so VideoView shows no error dialog and
        // onCompletion is not called; counting stops, but time already counted is still reported
        // in onDestroy.
        showProgress(false);
        stopPlaybackTimer();
        profitly.resetSession();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Kept for the timer task and for recordPlayTime, which reads the duration from it.
        this.mediaPlayer = mediaPlayer;
        showProgress(false);
        startPlaybackTimer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setupView();
        super.onActivityCreated(savedInstanceState);
    }

    void showToast(String text) {
        // Skipped when there is no activity or it is finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            final Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, -150);
            toast.show();

            // Show the toast a second time so it stays visible longer
            new Handler().postDelayed(new Runnable() {
                // toast was created before the delay, so the repeat shows the same text and
                // position.
                @Override
                public void run() {
                    toast.show();
                }
            }, 2500);
        }
    }

    void showProgress(boolean show) {
        if(show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    void warnIfKnownIssues() {
        // The flag is set before the release check, so each fragment instance checks once and
        // later resumes never warn again. The match is on the exact release string.
        if(!compatibilityWarningShown) {
            compatibilityWarningShown = true;
            String release = Build.VERSION.RELEASE;
            if (release.equals("4.4.3") || release.equals("4.4.4")) {
                showToast("Video has known issues in Android " + release);
            }
        }
    }
}
