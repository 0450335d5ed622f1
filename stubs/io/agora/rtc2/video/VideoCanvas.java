// Stand-in for the Agora RTC SDK (io.agora.rtc2.video.VideoCanvas): the view a uid's video renders to.
package io.agora.rtc2.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.uid = uid;
    }
}
