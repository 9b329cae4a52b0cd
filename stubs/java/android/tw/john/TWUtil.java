/*
 * Stand-in for the head unit's MCU channel (android.tw.john.TWUtil of the car's firmware), which
 * only exists on the device. A plain in-process replacement: open() always succeeds, messages that
 * a run injects with inject() reach the handlers of every started channel, the query writes answer
 * the values a run sets with setAnswer(), and every other write answers 0 and is recorded in
 * writes() (the shell commands the app sends, such as "rwrite /sys/..." and "sync").
 */
package android.tw.john;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TWUtil {
    private static final String TAG = "TWUtil";
    private static final List<TWUtil> sStarted = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> sAnswers = new HashMap<>();
    private static final List<String> sWrites = new CopyOnWriteArrayList<>();

    private final Map<String, Handler> mHandlers = new LinkedHashMap<>();

    public TWUtil() {
    }

    public TWUtil(int mode) {
    }

    public static TWUtil open(int mode, short[] ids, int flag) {
        TWUtil util = new TWUtil(mode);
        if (util.open(ids) != 0) {
            return null;
        }
        util.start();
        return util;
    }

    public int open(short[] ids) {
        return 0;
    }

    public void start() {
        if (!sStarted.contains(this)) {
            sStarted.add(this);
        }
    }

    public void stop() {
        sStarted.remove(this);
    }

    public void close() {
        stop();
        synchronized (mHandlers) {
            mHandlers.clear();
        }
    }

    public void close(boolean force) {
        close();
    }

    public void addHandler(String name, Handler handler) {
        synchronized (mHandlers) {
            mHandlers.put(name, handler);
        }
    }

    public void removeHandler(String name) {
        synchronized (mHandlers) {
            mHandlers.remove(name);
        }
    }

    public int write(int what) {
        return answer(what, 0, 0, null);
    }

    public int write(int what, int arg1) {
        return answer(what, arg1, 0, null);
    }

    public int write(int what, int arg1, int arg2) {
        return answer(what, arg1, arg2, null);
    }

    public int write(int what, int arg1, int arg2, String text) {
        return answer(what, arg1, arg2, text);
    }

    public int write(int what, int arg1, int arg2, byte[] data) {
        return answer(what, arg1, arg2, null);
    }

    private int answer(int what, int arg1, int arg2, String text) {
        Integer value = sAnswers.get(key(what, text));
        if (value != null) {
            return value;
        }
        String line = what + " " + arg1 + " " + arg2 + (text == null ? "" : " " + text);
        Log.i(TAG, "write " + line);
        sWrites.add(line);
        return 0;
    }

    private static String key(int what, String text) {
        return text == null ? String.valueOf(what) : what + ":" + text;
    }

    /** Sets what a query write answers, e.g. (0xfff3, "car_reverse\ntvd_type", 3) or (0xfff1, null, id). */
    public static void setAnswer(int what, String text, int value) {
        sAnswers.put(key(what, text), value);
    }

    /** Sends an MCU message to the handlers of every started channel. */
    public static void inject(int what, int arg1, int arg2, Object obj) {
        for (TWUtil util : sStarted) {
            List<Handler> handlers;
            synchronized (util.mHandlers) {
                handlers = new ArrayList<>(util.mHandlers.values());
            }
            for (Handler handler : handlers) {
                Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
            }
        }
    }

    /** The writes that were not queries, oldest first. */
    public static List<String> writes() {
        return sWrites;
    }
}
