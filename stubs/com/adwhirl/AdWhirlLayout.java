package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AdWhirl SDK's banner slot. AdWhirl is an ad-mediation service and is not
 * rebuilt: this slot keeps its maximum size and shows whatever view a ViewAdRunnable hands it, and
 * with no ad network to rotate, it logs what it is asked to rotate or roll over.
 */
public class AdWhirlLayout extends RelativeLayout {
    static final String TAG = "AdWhirl SDK";

    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    /** Makes the given view the one the slot shows. */
    public static class ViewAdRunnable implements Runnable {
        private final AdWhirlLayout layout;
        private final ViewGroup nextView;

        public ViewAdRunnable(AdWhirlLayout layout, ViewGroup nextView) {
            this.layout = layout;
            this.nextView = nextView;
        }

        public void run() {
            layout.removeAllViews();
            layout.addView(nextView);
        }
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public AdWhirlManager adWhirlManager = new AdWhirlManager();

    private final String key;
    private int maxWidth;
    private int maxHeight;
    private AdWhirlInterface adWhirlInterface;

    public AdWhirlLayout(Activity context, String key) {
        super(context);
        this.key = key;
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
        this.adWhirlInterface = adWhirlInterface;
    }

    public void rollover() {
        Log.i(TAG, "Rollover to the next network for " + key + " (none configured)");
    }

    public void rotateThreadedDelayed() {
        Log.i(TAG, "Rotation scheduled for " + key + " (no network to rotate)");
    }
}
