/*
 * Builds a translucent control bar in code and runs it from two Runnables posted on the view
 * itself: mShowProgress rewrites the time each second while mShowing is true, and mFadeOut calls
 * hide. A host calls setAnchorView once to attach the view and setMediaPlayer to give it a player;
 * without a player, clicks and progress updates return early. show and hide both remove the
 * pending callbacks first, so repeated calls do not stack a second progress loop or keep an older
 * fade.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.beldelin.app.helpers.Helper;

import java.util.Locale;

/**
 * Media controls laid over the bottom of an anchor view: play/pause, the position as
 * "position / duration" and a fullscreen toggle. show(timeout) hides it again after the timeout.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener {

    /**
     * What the controller asks of the player; updateProgress feeds the position and duration to
     * formatTime, so they are read as milliseconds.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        boolean isPlaying();
        void toggleFullScreen();
    }

    public MediaPlayerControl mPlayer;
    public ViewGroup mAnchor;
    public TextView mPauseButton;
    public TextView mTime;
    public TextView mFullscreenButton;
    /**
     * Set by show and cleared by hide; mShowProgress reposts itself only while it is true.
     */
    public boolean mShowing;

    /**
     * Kept as one instance so show can remove a pending fade by reference before posting the new
     * timeout; only the latest timeout counts.
     */
    public final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    // Refreshes the position once a second while showing.
    public final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mShowing) {
                postDelayed(this, 1000);
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // ARGB: black at alpha 0x99, about 60% opaque, so the video stays partly visible under the
        // bar.
        bar.setBackgroundColor(0x99000000);

        mPauseButton = createControl(context);
        mPauseButton.setOnClickListener(this);
        bar.addView(mPauseButton);

        mTime = createControl(context);
        // Width 0 with weight 1 gives the time label all the space left between the two buttons,
        // which pushes the fullscreen toggle to the right edge.
        bar.addView(mTime, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mFullscreenButton = createControl(context);
        mFullscreenButton.setText(Helper.getSpannableIconString("f0b2", "", context));
        mFullscreenButton.setOnClickListener(this);
        bar.addView(mFullscreenButton);

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts GONE, so the bar takes no room and gets no clicks until show.
        setVisibility(GONE);
    }

    private TextView createControl(Context context) {
        TextView textView = new TextView(context);
        int padding = Helper.getPixelsFromDp(12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    /**
     * The controller is added over the anchor's bottom edge, hidden until show is called.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        mAnchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Shows the controls; a timeout above 0 hides them again after that many milliseconds.
     */
    public void show(int timeout) {
        mShowing = true;
        setVisibility(VISIBLE);
        updatePausePlay();
        // Removing before posting keeps a single progress loop; posting runs the first update on
        // the next looper pass rather than inside show.
        removeCallbacks(mShowProgress);
        post(mShowProgress);

        removeCallbacks(mFadeOut);
        // A timeout of 0 or less leaves the controls up until hide or a later show with a timeout.
        if (timeout > 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        mShowing = false;
        setVisibility(GONE);
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    @Override
    public void onClick(View v) {
        // Without a player a tap does nothing, not even restart the timeout.
        if (mPlayer == null) {
            return;
        }
        if (v == mPauseButton) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
        } else if (v == mFullscreenButton) {
            mPlayer.toggleFullScreen();
        }
        // Any use of the controls restarts the timeout.
        show(3000);
    }

    public void updatePausePlay() {
        // With no player the button shows the same icon as when paused.
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setText(Helper.getSpannableIconString(playing ? "f04c" : "f04b", "", getContext()));
    }

    public void updateProgress() {
        if (mPlayer == null) {
            return;
        }
        mTime.setText(String.format("%s / %s", formatTime(mPlayer.getCurrentPosition()), formatTime(mPlayer.getDuration())));
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour up. Negative values (unknown duration) show as
     * 0:00.
     */
    public static String formatTime(int timeMs) {
        // Example: 3725000 ms is 3725 s, so 5 seconds, 62 % 60 = 2 minutes and 1 hour, printed
        // 1:02:05; 65000 ms prints 1:05. Locale.US keeps ASCII digits whatever the device locale.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
