/*
 * Shows a list of file paths as rows with each file's name, and acts on a tapped or long-pressed
 * row. A tap opens the file in a video screen or an image screen, chosen by the current data type.
 * A long press asks for confirmation, deletes the file on a background thread, then removes its
 * path from the list on the UI thread. The list, the context and the data type are static, so
 * every adapter instance and every holder's listeners share them. The latest updateData call
 * decides both the rows and which screen a tap opens.
 */
package com.tw.ixnovia.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tw.ixnovia.R;
import com.tw.ixnovia.ui.activity.ImageActivity;
import com.tw.ixnovia.ui.activity.VideoThirdActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DvrFileAdapter extends RecyclerView.Adapter<DvrFileAdapter.VideoFileViewHolder> {

    /**
     * Replaced by reference in updateData, not copied, so removals made after a delete also change
     * the list the caller passed in.
     */
    private static List<String> mInfos = new ArrayList<>();
    /**
     * Set by the most recently built adapter. It is used to inflate rows, start screens and build
     * dialogs, and delete casts it to Activity.
     */
    private static Context mContext;
    // 0-4: video files, 5: photo files
    public static int showDataType = 1;

    public DvrFileAdapter(Context context) {
        mContext = context;
    }

    /**
     * A type of 0 to 4 makes taps open the video screen, and 5 makes them open the image screen;
     * for example, updateData(paths, 5) turns every tap into an image view.
     */
    public void updateData(List<String> data, int type) {
        mInfos = data;
        notifyDataSetChanged();
        showDataType = type;
    }

    @Override
    public VideoFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_file, parent, false);
        return new VideoFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoFileViewHolder holder, int position) {
        // Only the last path segment is shown, so "/sdcard/DVR/a.mp4" appears as "a.mp4".
        String path = mInfos.get(position);
        File file = new File(path);
        holder.nameTV.setText(file.getName());
    }

    @Override
    public int getItemCount() {
        // A null list passed to updateData yields zero rows instead of a crash.
        return mInfos == null ? 0 : mInfos.size();
    }

    public class VideoFileViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbIV;
        TextView nameTV;
        View view;

        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                delete();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        };

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types 0 to 4 share one branch. Any value other than 0 to 5 makes a tap do
                // nothing.
                switch (showDataType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        String path = mInfos.get(getAdapterPosition());
                        Intent intent = new Intent(mContext, VideoThirdActivity.class);
                        // NEW_TASK lets the screen start even when mContext is not an Activity
                        // context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The video screen gets the path as a plain extra and the image screen
                        // gets it inside a Bundle, both under the key "path".
                        intent.putExtra("path",path);
                        mContext.startActivity(intent);
                        break;
                    case 5:
                        path = mInfos.get(getAdapterPosition());
                        Intent intent2 = new Intent(mContext, ImageActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        intent2.putExtras(bundle);
                        mContext.startActivity(intent2);
                        break;
                }
            }
        };

        VideoFileViewHolder(View view) {
            super(view);
            this.view = view;
            thumbIV = view.findViewById(R.id.imageThumb);
            nameTV = view.findViewById(R.id.imageName);
            // The listeners are attached once per holder and read getAdapterPosition when the
            // event happens, so a recycled holder acts on the row it currently shows.
            this.view.setOnClickListener(mOnClickListener);
            this.view.setOnLongClickListener(onLongClickListener);
        }

        private void delete() {
            // The pressed row's file, read now on the UI thread: the list and the row's position
            // may change before the user confirms or the thread runs.
            String path = mInfos.get(getAdapterPosition());
            // The dialog has only a confirm button; closing it any other way leaves the file and
            // the list unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.delete_file));
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // delete the file off the UI thread, then update the list on it
                            new Thread(()->{
                                File file = new File(path);
                                if (file.exists()) {
                                    // The result of delete is not checked, so the row is removed
                                    // from the list even if the file stays on disk.
                                    file.delete();
                                }
                                ((Activity)mContext).runOnUiThread(()->{
                                    // Removed by its path, wherever it now is in the list.
                                    mInfos.remove(path);
                                    // A full refresh is used, so every visible row is rebound
                                    // after the removal.
                                    DvrFileAdapter.this.notifyDataSetChanged();
                                });
                            }).start();
                        }
                    }).start();
                }
            });
            builder.show();
        }
    }
}
