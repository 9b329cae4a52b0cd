/*
 * Plays a recorded video file full-screen on a TextureView through a MediaPlayer, then steps
 * through the other videos of the same folder, wrapping at both ends and advancing when a file
 * completes. The first path comes from the launching intent and is prepared on the UI thread in
 * onCreate. Later files are prepared on worker threads and handed back to the UI thread, and
 * isSwitchingVideo blocks start, pause, seek and further switches until that hand-back. A
 * main-looper handler refreshes the progress display once a second while playing and hides the
 * control bar three seconds after the last interaction. Audio focus is requested in onResume and
 * abandoned in onPause, and long presses on the four camera labels scale the video view so one
 * region fills it, with the next long press restoring it.
 */
package com.tw.ixnovia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.ixnovia.R;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.util.toast.XToast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own TextureView surface listener and as click and long-click listener; onClick
 * switches on the playback control ids and onLongClick on the four camera labels.
 */
public class VideoThirdActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "VideoThirdActivity";
    private TWCS mTWCS;
    private MediaPlayer mMediaPlayer;
    private TextureView mTextureView;
    private LinearLayout mVideoUI;

    /**
     * True while the user drags the seek bar; MSG_HIDE_UI leaves the controls visible then, and
     * releasing the bar schedules a fresh hide.
     */
    private boolean mProgressTracking;

    /**
     * Both codes are always removed before being re-sent, so at most one hide and one progress
     * message are pending at a time.
     */
    private static final int MSG_HIDE_UI = 0xff01;
    private static final int MSG_SHOW_PROGRESS = 0xff02;

    private TextView mRecordFrontHintTxt;
    private TextView mRecordLeftHintTxt;
    private TextView mRecordRightHintTxt;
    private TextView mRecordRearHintTxt;

    // 当前视频路径
    private String mCurrentVideoPath;
    
    // 视频列表和当前播放位置
    private List<String> mVideoList;
    //当前播放位置
    private int mCurrentPosition;
    // 防抖变量
    private boolean isSwitchingVideo = false;
    /**
     * Set only when a transient focus loss paused active playback, so a later focus gain resumes
     * just that case and not a pause the user chose.
     */
    private boolean mPausedByTransientLossOfFocus;
    /**
     * Bound to the main looper, so every message here is handled on the UI thread whichever thread
     * sends it; onCreate also registers this handler with TWCS.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_UI:
                    // Hides the control bar unless the seek bar is being dragged; in that case
                    // onStopTrackingTouch schedules another hide.
                    if (!mProgressTracking)
                        mVideoUI.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_PROGRESS:
                    // Self-rescheduling refresh that re-posts itself only while playing, so pause
                    // (which removes it) or the end of playback stops the loop and start restarts
                    // it.
                    if (isPlaying()) {
                        int duration = mMediaPlayer.getDuration();
                        int position = mMediaPlayer.getCurrentPosition();

                        // 如果duration为0或负数，重新获取
                        if(duration <= 0) {
                            duration = mMediaPlayer.getDuration();
                            // 如果仍然无法获取准确的duration，尝试使用MediaMetadataRetriever
                            if (duration <= 0 && mCurrentVideoPath != null) {
                                // The metadata fallback returns -1 when it cannot read the file;
                                // integer division turns that into 0 seconds, and the clamp below
                                // makes the progress max 0.
                                duration = getVideoDuration(mCurrentVideoPath);
                            }
                        }

                        // 毫秒转换为秒
                        int seconds = duration / 1000;

                        // 确保duration和position不为负数
                        if(duration < 0) duration = 0;
                        if(position < 0) position = 0;

                        // Example: a duration of 3725000 ms gives 3725 s, 62 min and 1 h, which
                        // the modulo steps reduce to 1 h 2 min 5 s, shown as 1:02:05; durations
                        // under an hour use m:ss only.
                        int mins = seconds / 60;
                        int hours = mins / 60;

                        seconds %= 60;
                        mins %= 60;
                        hours %= 24;

                        if (hours == 0) {
                            ((TextView) findViewById(R.id.totaltime)).setText(String.format(Locale.US,"%d:%02d", mins, seconds));
                        } else {
                            ((TextView) findViewById(R.id.totaltime)).setText(String.format(Locale.US,"%d:%02d:%02d", hours, mins, seconds));
                        }

                        // The position gets the same split, e.g. 65000 ms gives 65 s and 1 min,
                        // shown as 1:05.
                        seconds = position / 1000;
                        mins = seconds / 60;
                        hours = mins / 60;

                        seconds %= 60;
                        mins %= 60;
                        hours %= 24;

                        if (hours == 0) {
                            ((TextView) findViewById(R.id.currenttime)).setText(String.format(Locale.US,"%d:%02d", mins, seconds));
                        } else {
                            ((TextView) findViewById(R.id.currenttime)).setText(String.format(Locale.US,"%d:%02d:%02d", hours, mins, seconds));
                        }

                        ((ProgressBar) findViewById(R.id.progress)).setMax(duration);
                        ((ProgressBar) findViewById(R.id.progress)).setProgress(position);

                        // Re-posts one second later, replacing any pending refresh so repeated
                        // start calls never run two loops.
                        mHandler.removeMessages(MSG_SHOW_PROGRESS);
                        mHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
                    }
                    break;
                case 515:
                    // 静音状态：arg1最高位为1表示静音
                    mute = (msg.arg1 & 0x80000000) != 0;
                    break;
            }
        }
    };

    private AudioManager mAudioManager = null;
    boolean mute;

    /**
     * A transient loss, including one that allows ducking, pauses only if playing and marks the
     * pause so AUDIOFOCUS_GAIN resumes it. A permanent loss pauses and clears the mark, so a later
     * gain leaves playback paused.
     */
    private AudioManager.OnAudioFocusChangeListener mAFChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mPausedByTransientLossOfFocus) {
                        mPausedByTransientLossOfFocus = false;
                        start();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    mPausedByTransientLossOfFocus = false;
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (isPlaying()) {
                        mPausedByTransientLossOfFocus = true;
                        pause();
                    }
                    break;
            }

        }
    };
    private View video_view;

    /**
     * Resets the player and loads the path synchronously, blocking the calling thread until it is
     * prepared. Returns 0 on success, or -1, -2, -3 or -4 for an illegal argument, illegal state,
     * I/O error or any other exception; callers only test for non-zero.
     */
    private int prepare(Context context, String path) {
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();

            return 0;
        } catch (IllegalArgumentException e) {
            return -1;
        } catch (IllegalStateException e) {
            return -2;
        } catch (IOException e) {
            return -3;
        } catch (Exception e) {
            return -4;
        }
    }

    /**
     * Returns early while a switch is in flight, because the player is then being reset or
     * prepared on a worker thread. Otherwise it starts playback, runs the progress refresh
     * immediately and sets the pp drawable level to 1 while playing and 0 otherwise.
     */
    private void start() {
        if (isSwitchingVideo) return;
        // start playback
        mMediaPlayer.start();

        // update UI according to play-status
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

        ((ImageView) findViewById(R.id.pp)).getDrawable().setLevel(isPlaying() ? 1 : 0);
    }

    /**
     * Dropped during a switch, like start and pause; the position in milliseconds is passed
     * straight to the player.
     */
    private void seekTo(int pos) {
        if (isSwitchingVideo) return;
        mMediaPlayer.seekTo(pos);
    }

    /**
     * Removing the pending progress message ends the refresh loop, and the pp drawable level then
     * reads 0 because the player has paused.
     */
    private void pause() {
        if (isSwitchingVideo) return;
        // pause playback
        mMediaPlayer.pause();

        // update UI according to play-status
        mHandler.removeMessages(MSG_SHOW_PROGRESS);

        ((ImageView) findViewById(R.id.pp)).getDrawable().setLevel(isPlaying() ? 1 : 0);
    }

    private boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * 获取视频时长（毫秒） - 使用MediaMetadataRetriever
     */
    private int getVideoDuration(String videoPath) {
        // Opens a separate retriever on the file and parses the duration key as milliseconds. Any
        // failure, including a missing key or a non-numeric value, leads to -1, and the retriever
        // is released whenever it was created.
        MediaMetadataRetriever retriever = null;
        try {
            XLog.i(TAG, "getVideoDuration: " + videoPath);
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);

            // 获取视频时长
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null) {
                return Integer.parseInt(durationStr);
            }
        } catch (Exception e) {
            XLog.e(TAG, "Error getting video duration: " + e.getMessage());
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // 忽略释放异常
                }
            }
        }
        return -1;
    }

    /**
     * Seeks 3 s back, and ffwd below seeks 5 s ahead; both go through seekTo, so they are ignored
     * during a switch.
     */
    private void rew() {
        int pos = mMediaPlayer.getCurrentPosition() - 3 * 1000;
        seekTo(pos);
    }

    private void ffwd() {
        int pos = mMediaPlayer.getCurrentPosition() + 5 * 1000;
        seekTo(pos);
    }

    private static final boolean DBG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature and fullscreen flags come before setContentView, because
        // requestWindowFeature must be called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_third);

        // onDestroy removes the handler by the same TAG and closes the connection.
        mTWCS = TWCS.open();
        if (mTWCS != null) {
            mTWCS.addHandler(TAG, mHandler);
        }

        mVideoUI = findViewById(R.id.video_ui);
        mRecordFrontHintTxt = findViewById(R.id.recordFrontHintTxt);
        mRecordFrontHintTxt.setOnClickListener(this);
        mRecordFrontHintTxt.setOnLongClickListener(this);
        mRecordRearHintTxt = findViewById(R.id.recordRearHintTxt);
        mRecordRearHintTxt.setOnClickListener(this);
        mRecordRearHintTxt.setOnLongClickListener(this);
        mRecordLeftHintTxt = findViewById(R.id.recordLeftHintTxt);
        mRecordLeftHintTxt.setOnClickListener(this);
        mRecordLeftHintTxt.setOnLongClickListener(this);
        mRecordRightHintTxt = findViewById(R.id.recordRightHintTxt);
        mRecordRightHintTxt.setOnClickListener(this);
        mRecordRightHintTxt.setOnLongClickListener(this);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer = null;
        }
        // A new player for this activity; the completion listener chains into playNextVideo, so
        // playback runs through the folder and wraps back to its first file.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNextVideo();
            }
        });

        // The player gets its surface only when the TextureView reports it available, which can
        // happen after the prepare and start below.
        mTextureView = findViewById(R.id.surfaceView);
        mTextureView.setSurfaceTextureListener(this);
        video_view = findViewById(R.id.video_view);

        // Stored so the progress handler's metadata fallback can read the file; playVideoAsync
        // replaces it on each switch.
        mCurrentVideoPath = getIntent().getExtras().getString("path");

        ((SeekBar) findViewById(R.id.progress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Releasing the bar restarts the 3 s hide timer that MSG_HIDE_UI skipped while
            // tracking.
            public void onStopTrackingTouch(SeekBar seekBar) {
                mProgressTracking = false;

                mHandler.removeMessages(MSG_HIDE_UI);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_UI, 3000);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                mProgressTracking = true;
            }

            // Only user drags seek; the refresh loop's setProgress calls also arrive here, but
            // with fromUser false, and are ignored.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    seekTo(progress);
            }
        });

        // The first file is prepared on the UI thread. If that fails, the damaged-file toast is
        // shown and the activity closes before start, audio setup or list loading.
        if (prepare(this, getIntent().getExtras().getString("path")) != 0) {
            XToast.getInstance().Text(getString(R.string.error_file_damage)).show();
            finish();
            return;
        }

        start();

        // For DVR type 1, the name after the last slash (slash included) is checked for f before
        // b, and two messages are queued on mHandler at 50 ms and 100 ms; a name with neither
        // letter queues nothing.
        if (DVRPreference.getInstance().getDVRType() == 1) {
            String path = getIntent().getExtras().getString("path");
            String fileName = path.substring(path.lastIndexOf("/"));
            if (fileName.contains("f")) {
                mHandler.sendEmptyMessageDelayed(151, 50);
                mHandler.sendEmptyMessageDelayed(149, 100);
            } else if (fileName.contains("b")) {
                mHandler.sendEmptyMessageDelayed(151, 50);
                mHandler.sendEmptyMessageDelayed(148, 100);
            }
        }

        // Controls are visible at launch and hide after 3 s unless the user interacts.
        mHandler.removeMessages(MSG_HIDE_UI);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_UI, 3000);
        // Fetched here because onResume, which runs after onCreate, requests focus through it.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // 异步初始化视频列表

        initVideoListAsync();

        changViewSize(video_view);
    }

    /**
     * 初始化视频列表
     */
    private void initVideoList() {
        // 获取当前视频所在文件夹的所有视频文件
        mVideoList = FileUtils.getVideoFilesByPath(getIntent().getExtras().getString("path"));
        // When the list is null the position is left unchanged. Otherwise it takes the launch
        // path's index, or 0 when the path is absent; e.g. a list [a, b, c] launched from b gives
        // position 1.
        if (mVideoList != null) {
            // 找到当前视频在列表中的位置
            int currentIndex = mVideoList.indexOf(getIntent().getExtras().getString("path"));
            mCurrentPosition = currentIndex != -1 ? currentIndex : 0;
        }
    }
    
    /**
     * 异步初始化视频列表
     */
    private void initVideoListAsync() {
        // Scans the folder off the UI thread and assigns mVideoList from this worker; next and
        // previous rescan on their own if the list is still null or empty when pressed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initVideoList();
            }
        }).start();
    }

    /**
     * 播放上一个视频
     */
    private void playPreviousVideo() {
        // If the list is not loaded yet, it is scanned on a worker and the step happens on the UI
        // thread; an empty result shows a short toast instead.
        if (mVideoList == null || mVideoList.isEmpty()) {
            // 重新获取视频列表
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initVideoList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVideoList != null && !mVideoList.isEmpty()) {
                                mCurrentPosition--;
                                if (mCurrentPosition < 0) {
                                    mCurrentPosition = mVideoList.size() - 1;
                                }
                                playVideoAsync(mCurrentPosition);
                            } else {
                                Toast.makeText(VideoThirdActivity.this, "没有更多视频", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
            return;
        }
        
        // Wraps to the end: with 5 videos, position 0 becomes -1 and then 4.
        mCurrentPosition--;
        if (mCurrentPosition < 0) {
            mCurrentPosition = mVideoList.size() - 1;
        }
        playVideoAsync(mCurrentPosition);
    }
    
    /**
     * 播放下一个视频
     */
    private void playNextVideo() {
        if (mVideoList == null || mVideoList.isEmpty()) {
            // 重新获取视频列表
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initVideoList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVideoList != null && !mVideoList.isEmpty()) {
                                mCurrentPosition++;
                                if (mCurrentPosition >= mVideoList.size()) {
                                    mCurrentPosition = 0;
                                }
                                playVideoAsync(mCurrentPosition);
                            } else {
                                Toast.makeText(VideoThirdActivity.this, "没有更多视频", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
            return;
        }
        
        // Wraps to the start: with 5 videos, position 4 becomes 5 and then 0.
        mCurrentPosition++;
        if (mCurrentPosition >= mVideoList.size()) {
            mCurrentPosition = 0;
        }
        playVideoAsync(mCurrentPosition);
    }
    
    /**
     * 异步播放指定位置的视频
     */
    private void playVideoAsync(int position) {
        // 防抖：如果正在切换视频，则忽略新的请求
        if (isSwitchingVideo) {
            return;
        }
        
        // A missing list or an out-of-range position is rejected before the switch flag is set, so
        // it cannot block later requests.
        if (mVideoList == null || position < 0 || position >= mVideoList.size()) {
            return;
        }

        // Set before the stop and reset below and cleared only in the UI-thread callback, so
        // further next or previous requests, and start, seek and pause, are dropped until the
        // worker's prepare result has been handled.
        isSwitchingVideo = true;

        // The path is both the worker's input and the new mCurrentVideoPath, so the duration
        // fallback reads the file now loading.
        final String videoPath = mCurrentVideoPath = mVideoList.get(position);

        // 停止前一个视频的播放
        if (mMediaPlayer != null) {
            // Stopping on the UI thread ends the old playback at once; exceptions from a player in
            // an unsuitable state are ignored, because prepare resets it again.
            try {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            } catch (Exception e) {
                // 忽略异常
            }
        }
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare blocks this worker and not the UI thread; its result is handed back
                // through runOnUiThread, where all further player calls are made.
                final int prepareResult = prepare(VideoThirdActivity.this, videoPath);
                
                // 在主线程中处理结果
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy has released the player.
                        if (mMediaPlayer == null) {
                            return;
                        }
                        // 无论成功失败，都重置防抖标志 (first, or the request for the next file is dropped)
                        isSwitchingVideo = false;
                        // A failed file shows the damaged-file toast and moves on to the next one
                        // in the list.
                        if (prepareResult != 0) {
                            XToast.getInstance().Text(getString(R.string.error_file_damage)).show();
                            // 如果加载失败，尝试播放下一个视频
                            playNextVideo();
                        } else {
                            start();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(MSG_SHOW_PROGRESS);

        // The field is set to null after release, and playVideoAsync's UI callback checks for that
        // before touching the player.
        mMediaPlayer.release();
        mMediaPlayer = null;

        if (mTWCS != null) {
            mTWCS.removeHandler(TAG);
            mTWCS.close();

            mTWCS = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Focus is given up and playback paused when the activity leaves the foreground; onResume
        // requests focus again and restarts.
        mAudioManager.abandonAudioFocus(mAFChangeListener);
        if (isPlaying())
            pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Request audio focus for playback
            mAudioManager.requestAudioFocus(mAFChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            XLog.e(e.getMessage());
        }
        // Restarts playback after returning; on first launch onCreate has already started it, so
        // this is skipped while playing.
        if (!isPlaying()) {
            start();
        }
        super.onResume();
    }

    /**
     * Toggles according to the player's current state; both paths are ignored during a switch.
     */
    private void pp() {
        if (isPlaying()) {
            pause();
        }
        else {
            start();
        }
    }

    /**
     * Every click, whether its id is handled or not, re-shows the controls and restarts the 3 s
     * hide timer.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pp:
                pp();
                break;
            case R.id.next_video:
                playNextVideo();
                break;
            case R.id.prev_video:
                playPreviousVideo();
                break;
            case R.id.rew:
                rew();
                break;
            case R.id.ffwd:
                ffwd();
                break;
            case R.id.back:
                finish();
                break;
            // Opens the home screen in a new task without finishing this activity, so onPause then
            // pauses playback.
            case R.id.home:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            default:
                break;
        }
        mVideoUI.setVisibility(View.VISIBLE);

        mHandler.removeMessages(MSG_HIDE_UI);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_UI, 3000);
    }

    /**
     * Wraps the TextureView's SurfaceTexture in a Surface for the player; errors are ignored and
     * leave playback without output.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(new Surface(surface));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Detaches the player before the texture goes away; returning true lets the TextureView
     * release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            if (mMediaPlayer != null)
                mMediaPlayer.setSurface(null);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Records the applied zoom so zoom360View can reverse it: -1 before any zoom, 1 to 4 for
     * front, rear, left and right, and 0 after a restore.
     */
    private int zoomFlag = -1;

    /**
     * ScaleAnimation takes fromX, toX, fromY and toY, then pivots as fractions of the view. With
     * four cameras both axes double about the top-left corner, so that quarter fills the view.
     * With arrangement 1 only the height doubles about the top (top half); otherwise only the
     * width doubles about the left edge (left half).
     */
    private void zoomFrontView(View view) {
        setPreviewFlag(0);
        zoomFlag = 1;
        ScaleAnimation scaleAnimation = null;
        if (DVRApplication.getInstance().isFourCamera()) {
            scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (Utils.getInstance().getPerspectiveArrangement() == 1) {
            scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        startAnimation(view, scaleAnimation);
    }

    /**
     * Mirror of zoomFrontView: with four cameras it scales about the top-right corner, with
     * arrangement 1 the height doubles about the bottom edge, and otherwise the width doubles
     * about the right edge.
     */
    private void zoomRearView(View view) {
        setPreviewFlag(1);
        zoomFlag = 2;
        ScaleAnimation scaleAnimation = null;
        if (DVRApplication.getInstance().isFourCamera()) {
            scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (Utils.getInstance().getPerspectiveArrangement() == 1) {
            scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        } else {
            scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        startAnimation(view, scaleAnimation);
    }

    /**
     * Doubles both axes about the bottom-left corner, so that quarter fills the view.
     */
    private void zoomLeftView(View view) {
        setPreviewFlag(2);
        zoomFlag = 3;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        startAnimation(view, scaleAnimation);
    }

    /**
     * Doubles both axes about the bottom-right corner, so that quarter fills the view.
     */
    private void zoomRightView(View view) {
        setPreviewFlag(3);
        zoomFlag = 4;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        startAnimation(view, scaleAnimation);
    }

    private void startAnimation(View view, ScaleAnimation scaleAnimation) {
        startAnimation(view, scaleAnimation, true);
    }

    /**
     * fillAfter keeps the scaled state after the animation ends, and that is what holds the zoom;
     * a false isAnimation applies the change at once with duration 0.
     */
    private void startAnimation(View view, ScaleAnimation scaleAnimation, boolean isAnimation) {
        scaleAnimation.setDuration(isAnimation ? 500 : 0);//设置动画持续时间

        scaleAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态

        scaleAnimation.setRepeatCount(0);//-1无限循环

        view.startAnimation(scaleAnimation);
    }

    /**
     * isShow360 is false only after a restore (flag 4); any region zoom sets it true, so the next
     * long press on any label restores instead of zooming.
     */
    private void setPreviewFlag(int flag) {
        if (flag == 4) {
            isShow360 = false;
        } else {
            isShow360 = true;
        }
    }

    /**
     * Reverses the recorded scale at once, about the same pivot as the zoom; a zoomFlag with no
     * case here, such as -1 or 0, applies no animation. zoomFlag is then reset to 0 and message
     * 150 is queued for 150 ms later.
     */
    private void zoom360View(View view) {
        setPreviewFlag(4);
        ScaleAnimation scaleAnimation = null;
        switch (zoomFlag) {
            case 1:// 前
                if (DVRApplication.getInstance().isFourCamera()) {
                    scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                } else {
                    scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                }
                break;
            case 2:// 后
                if (DVRApplication.getInstance().isFourCamera()) {
                    scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                } else {
                    scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                }
                break;
            case 3:// 左
                scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                break;
            case 4:// 右
                scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                break;
            case 5:// 中
                scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                break;
            default:
                break;
        }
        if (scaleAnimation != null) {
            startAnimation(view, scaleAnimation, false);
        }
        zoomFlag = 0;
        mHandler.sendEmptyMessageDelayed(150, 150);
    }

    private MotionEvent mEvent = null;

    /**
     * The first long press zooms the label's region and the next one restores. The mapping depends
     * on camera count and arrangement; e.g. with two cameras and arrangement 1, the rear label
     * zooms the top half and the left label the bottom half, and the right label zooms rear
     * whenever there are not four cameras.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.recordFrontHintTxt:
                if (isShow360) {
                    zoom360View(mTextureView);
                } else {
                    zoomFrontView(mTextureView);
                }

                break;
            case R.id.recordRearHintTxt:
                if (isShow360) {
                    zoom360View(mTextureView);
                } else {
                    if (DVRApplication.getInstance().isTwoCamera() && Utils.getInstance().getPerspectiveArrangement() == 1) {
                        zoomFrontView(mTextureView);
                    } else {
                        zoomRearView(mTextureView);
                    }
                }

                break;
            case R.id.recordLeftHintTxt:
                if (isShow360) {
                    zoom360View(mTextureView);
                } else {
                    if (DVRApplication.getInstance().isFourCamera()) {
                        zoomLeftView(mTextureView);
                    } else if (DVRApplication.getInstance().isTwoCamera() && Utils.getInstance().getPerspectiveArrangement() == 1) {
                        zoomRearView(mTextureView);
                    } else {
                        zoomFrontView(mTextureView);
                    }
                }
                break;
            case R.id.recordRightHintTxt:
                if (isShow360) {
                    zoom360View(mTextureView);
                } else {
                    if (DVRApplication.getInstance().isFourCamera()) {
                        zoomRightView(mTextureView);
                    } else if (DVRApplication.getInstance().isTwoCamera() && Utils.getInstance().getPerspectiveArrangement() == 1) {
                        zoomRearView(mTextureView);
                    } else {
                        zoomRearView(mTextureView);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the long press unconsumed, so the view may still deliver a click
        // to onClick, which re-shows the controls.
        return false;
    }

    /**
     * Starts false, so the first long press zooms a region.
     */
    private boolean isShow360 = false;
}
