// Stand-in for the UniversalVideoView library (com.universalvideoview.UniversalVideoView):
// a small working video view on the platform VideoView, with the members the app calls.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        /**
         * Nothing in this stub calls onScaleChange, since it has no fullscreen switch, whereas the
         * library calls it when its view enters or leaves fullscreen.
         */
        void onScaleChange(boolean isFullscreen);

        void a(MediaPlayer mediaPlayer);

        void b(MediaPlayer mediaPlayer);

        void c(MediaPlayer mediaPlayer);

        void d(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback callback;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer mediaPlayer;
    private boolean started = false;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (started && callback != null) {
                    callback.b(mp);
                }
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.c(mp);
                } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    callback.d(mp);
                }
                return false;
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setMediaController(UniversalMediaController controller) {
        controller.videoView = this;
    }

    public void a() {
        start();
        started = true;
        if (mediaPlayer != null && callback != null) {
            callback.b(mediaPlayer);
        }
    }

    public void b() {
        pause();
        started = false;
        if (mediaPlayer != null && callback != null) {
            callback.a(mediaPlayer);
        }
    }

    public boolean c() {
        return isPlaying();
    }

    public void e() {
        stopPlayback();
        started = false;
    }

    public void a(int ms) {
        seekTo(ms);
    }
}
