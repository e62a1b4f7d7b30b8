package ee.syrenor.util;

import android.os.Handler;
import android.os.Looper;

import app.logging.Logger;

/**
 * Posts onTick(tickValue) on the main thread every interval ms, from a background thread, until
 * stopTicker() is called.
 */
public class Ticker {

    private TickListener listener;
    private volatile boolean stopped;
    private long interval;
    private Thread thread;
    private int tickValue;
    private Handler handler;
    private volatile boolean skipNext;
    private Logger log = Logger.getLogger(this);

    private void startThread() {
        handler = new Handler(Looper.getMainLooper());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Sleeps before the first tick, so the first onTick arrives one interval after
                    // startTicker. Thread.sleep, as the Robolectric host's SystemClock.sleep only
                    // moves its clock on and returns at once.
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        break;
                    }
                    // stopTicker() interrupts the sleep to end the thread; the stop flag is also
                    // checked after waking, and a tick already posted still runs.
                    if (stopped) break;
                    if (!skipNext) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onTick(tickValue);
                                }
                            }
                        });
                    }
                    // skipNextTick() suppresses exactly one tick; the flag is cleared whether or
                    // not it was set.
                    skipNext = false;
                }
            }
        });
        thread.start();
    }

    public void skipNextTick() {
        skipNext = true;
    }

    /**
     * Each call starts a new thread. A second call without stopTicker() leaves the earlier thread
     * still ticking.
     */
    public void startTicker(long interval, int tickValue, TickListener onTickListener) {
        this.interval = interval;
        this.tickValue = tickValue;
        this.listener = onTickListener;
        stopped = false;
        skipNext = false;
        startThread();
        log.debug("startTicker, interval: " + interval);
    }

    public void stopTicker() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
        log.debug("stopTicker");
    }

    public interface TickListener {
        void onTick(int tickValue);
    }
}
