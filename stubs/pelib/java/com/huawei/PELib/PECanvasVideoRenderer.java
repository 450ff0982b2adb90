// Stand-in for the player SDK's (libPELib) Java type of the same name: the CANVAS render path.
// The stand-in library decodes nothing, so a frame is a plain black fill of the surface.
package com.huawei.PELib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public class PECanvasVideoRenderer {
    private final SurfaceHolder holder;

    public PECanvasVideoRenderer(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void Render() {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
