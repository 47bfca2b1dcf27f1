/*
 * Plays an item's video in a VideoView and lets the user switch between an inline 16:9 box and
 * fullscreen landscape. It must run inside VideoVipActivity, whose fullscreen container it borrows
 * and resizes. A VideoControllerView anchored on the video container shows playback controls. The
 * MediaPlayerControl methods at the end forward to the VideoView, and toggleFullScreen flips
 * mIsFullScreen through goFullscreen. Touches on the container show or hide the controller, and
 * while fullscreen they also re-hide the system bars and the action bar.
 */
package dk.beldelin.app.fragments.vip;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.vip.VideoVipActivity;
import dk.beldelin.app.dialogs.AlertDialog;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.vip.VideoVip;
import dk.beldelin.app.views.VideoControllerView;

public class VipVideoFragment extends BaseVipFragment implements VideoControllerView.MediaPlayerControl, View.OnTouchListener, View.OnSystemUiVisibilityChangeListener {

    public static final String TAG = VipVideoFragment.class.getSimpleName();
    public VideoView mVideoView;
    public View mFullscreenContainer;
    public FrameLayout mVideoContainer;
    public VideoControllerView mController;
    /**
     * Records which of the two layouts goFullscreen last applied; onTouch and toggleFullScreen
     * both read it.
     */
    public boolean mIsFullScreen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layoutView = (FrameLayout) inflater.inflate(R.layout.fragment_vip_video, container, false);
        mVideoContainer = (FrameLayout) layoutView.findViewById(R.id.videoContainer);
        mVideoView = (VideoView) layoutView.findViewById(R.id.videoView);
        mVideoContainer.setOnTouchListener(this);
        mController = new VideoControllerView(getActivity());
        mController.setAnchorView(mVideoContainer);
        mController.setMediaPlayer(this);
        // This cast makes the fragment usable only inside VideoVipActivity; any other host
        // activity throws ClassCastException here.
        VideoVipActivity activity = (VideoVipActivity) getActivity();
        mFullscreenContainer = activity.mFullscreenContainer;
        mFullscreenContainer.setOnSystemUiVisibilityChangeListener(this);
        int displayWidth = Helper.getDisplayWidth(getActivity());
        // Integer division runs before the multiply: a 1080 px width gives 1080 / 16 = 67, then 67
        // * 9 = 603, instead of 607.5.
        int displayHeight = displayWidth / 16 * 9;
        mFullscreenContainer.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, displayHeight));
        return layoutView;
    }

    @Override
    public void onDataReady(Object data) {
        VideoVip video = (VideoVip) data;
        // A video that is not encoded is never loaded; a dialog tells the user instead.
        if (video.video.encoded) {
            mVideoView.setVideoURI(Uri.parse(video.streamUrl));
            mVideoView.requestFocus();
            mVideoView.start();
        } else {
            AlertDialog.newInstance(getStringSafe(R.string.vip_video_notencoded)).show(getChildFragmentManager(), "AlertDialog");
        }
    }

    // ----------------------------------------------------------------------------
    // Fullscreen video
    // ----------------------------------------------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press toggles the controller. Other actions are still consumed, so the
        // rest of the gesture stays with this view.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (mController.mShowing) {
            // In fullscreen, hiding the controls also re-hides the navigation bar, status bar and
            // action bar, which a touch on the screen can bring back.
            if (mIsFullScreen) {
                mFullscreenContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                getActionBar().hide();
            }
            mController.hide();
        } else {
            mController.show(3000);
        }
        return true;
    }

    public void goFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mFullscreenContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getActionBar().hide();
            // Reuses the existing params. onCreateView installed RelativeLayout.LayoutParams on
            // this container, so the cast holds.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFullscreenContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0);
            mFullscreenContainer.setLayoutParams(layoutParams);
            mIsFullScreen = true;
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mFullscreenContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getActionBar().show();
            int screenWidth = Helper.getDisplayWidth(getActivity());
            // Uses the same 16:9 rule as onCreateView, so leaving fullscreen restores the inline
            // box.
            int videoHeight = screenWidth / 16 * 9;
            mFullscreenContainer.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, videoHeight));
            mIsFullScreen = false;
        }
    }

    // ----------------------------------------------------------------------------
    // VideoControllerView.MediaPlayerControl Implementation
    // ----------------------------------------------------------------------------

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public int getDuration() {
        return mVideoView.getDuration();
    }

    /**
     * Switches to whichever layout is not current, judged only by mIsFullScreen.
     */
    public void toggleFullScreen() {
        goFullscreen(!mIsFullScreen);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

}
