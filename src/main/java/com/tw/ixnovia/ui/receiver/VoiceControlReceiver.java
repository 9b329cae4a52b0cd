/*
 * Turns voice command broadcasts into preview view changes for every registered
 * PreviewChangeListener. Only two actions are handled, and the "audioControl" extra picks the
 * index passed to voiceChangeView. Nothing happens when no listener is registered or the extra is
 * missing. Listeners are added through setReviewChangeListener and are never removed here.
 */
package com.tw.ixnovia.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.PreviewChangeListener;
import com.tw.ixnovia.util.log.XLog;

import java.util.ArrayList;
import java.util.List;

public class VoiceControlReceiver extends BroadcastReceiver {
    /**
     * Listeners are notified in registration order; one registered twice receives each command
     * twice.
     */
    private List<PreviewChangeListener> mPreviewChangeListener = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.percherry.roundadas.ALLROUND_LOOKING_3D".equals(intent.getAction()) || "com.percherry.roundadas.LOOK_AROUND_360_SPEECH".equals(intent.getAction())) {
            String audioControl = intent.getStringExtra("audioControl");
            XLog.i(audioControl);
            // The null check runs before the switch, so a missing extra never reaches the String
            // switch, which would throw a NullPointerException.
            if (mPreviewChangeListener.size() > 0 && audioControl != null) {
                switch (audioControl) {
                    case "rearView":
                        for (PreviewChangeListener pcl : mPreviewChangeListener) {
                            pcl.voiceChangeView(1);
                        }
                        break;
                    case "frontView":
                        for (PreviewChangeListener pcl : mPreviewChangeListener) {
                            pcl.voiceChangeView(0);
                        }
                        break;
                    case "leftView":
                        // Left and right commands are dropped unless the device reports four
                        // cameras; front and rear commands always go through.
                        if (DVRApplication.getInstance().isFourCamera()) {
                            for (PreviewChangeListener pcl : mPreviewChangeListener) {
                                pcl.voiceChangeView(2);
                            }
                        }
                        break;
                    case "rightView":
                        if (DVRApplication.getInstance().isFourCamera()) {
                            for (PreviewChangeListener pcl : mPreviewChangeListener) {
                                pcl.voiceChangeView(3);
                            }
                        }
                        break;
                    case "open360":
                    case "allView":
                        // When the app is in the background, open360 and allView first launch its
                        // entry activity. NEW_TASK is required because a receiver context has no
                        // activity task. Listeners get index 4 right after, without waiting for
                        // the activity to start.
                        if (!DVRApplication.getInstance().isAppForeground()) {
                            PackageManager manager = context.getPackageManager();
                            Intent LaunchIntent = manager.getLaunchIntentForPackage("com.tw.ixnovia");
                            LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(LaunchIntent);
                        }
                        for (PreviewChangeListener pcl : mPreviewChangeListener) {
                            pcl.voiceChangeView(4);
                        }
                        break;
                    case "close360":
                        // Index 6 lies outside the 0–4 range used by the other commands.
                        for (PreviewChangeListener pcl : mPreviewChangeListener) {
                            pcl.voiceChangeView(6);
                        }
                        break;
                }
            }
        }
    }

    /**
     * No duplicate check is made, so each call adds one more notification per command.
     */
    public void setReviewChangeListener(PreviewChangeListener previewChangeListener) {
        mPreviewChangeListener.add(previewChangeListener);
    }
}
