// Stand-in for the UniversalVideoView library's controller (com.universalvideoview.UniversalMediaController):
// it shows the video's title and plays or pauses its video view when tapped.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class UniversalMediaController extends TextView {
    UniversalVideoView videoView;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                if (videoView.c()) {
                    videoView.b();
                } else {
                    videoView.a();
                }
            }
        });
    }

    public void setTitle(String title) {
        setText(title);
    }
}
