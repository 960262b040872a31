// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: a loaded splash ad. Its
// view is blank. Once the view is attached to a window the ad reports onSplashAdShow, and after
// a short display time onSplashAdClose, both on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public final class CSJSplashAd {

    /** How long the blank splash stays up, in ms. */
    private static final long SHOW_TIME_MS = 2000;
    /** closeType reported when the display time has run out (not skipped by the user). */
    private static final int CLOSE_TYPE_TIME_OVER = 2;

    private final Context context;
    private final Handler handler;
    private SplashAdListener listener;
    private View splashView;
    private boolean shown;
    private boolean closed;

    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            if (closed) return;
            closed = true;
            if (listener != null) listener.onSplashAdClose(CSJSplashAd.this, CLOSE_TYPE_TIME_OVER);
        }
    };

    CSJSplashAd(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /** The ad's view, made on first call; the same view every later call. */
    public View getSplashView() {
        if (splashView == null) {
            splashView = new View(context);
            splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (shown) return;
                    shown = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSplashAdShow(CSJSplashAd.this);
                        }
                    });
                    handler.postDelayed(closeTask, SHOW_TIME_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The screen holding the ad is gone: nothing is left to close.
                    handler.removeCallbacks(closeTask);
                }
            });
        }
        return splashView;
    }
}
