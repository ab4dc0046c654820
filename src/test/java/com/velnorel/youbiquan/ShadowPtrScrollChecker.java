package com.velnorel.youbiquan;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

/**
 * Lets a frame's time pass between two steps of the pull-to-refresh indicator's scroll (ultra-ptr's
 * ScrollChecker), as it does on a device. Each step posts the next one at once; a step that moves
 * the indicator asks for a frame, which holds the next step back until the clock runs on, but a
 * step that moves nothing asks for none, so under the paused looper the next step ran at the same
 * instant, moved nothing again, and idling the looper never ended. Registered in
 * robolectric.properties.
 */
@Implements(className = "in.srain.cube.views.ptr.PtrFrameLayout$ScrollChecker", isInAndroidSdk = false)
public class ShadowPtrScrollChecker {
    private static final Duration FRAME = Duration.ofMillis(16);

    @RealObject
    private Runnable checker;
    private long lastStep = -1;

    @Implementation
    protected void run() {
        if (SystemClock.uptimeMillis() == lastStep) {
            ShadowSystemClock.advanceBy(FRAME);
        }
        lastStep = SystemClock.uptimeMillis();
        reflector(CheckerReflector.class, checker).run();
    }

    @ForType(className = "in.srain.cube.views.ptr.PtrFrameLayout$ScrollChecker")
    interface CheckerReflector {
        @Direct
        void run();
    }
}
