/*
 * Shows the recorder's files in a grid with three tabs: normal videos (type 0), locked videos
 * (type 1) and images (type 5). onCreate builds the grid and tab buttons, then starts one
 * background task per type. Each task hands its list back on the main thread through a
 * LoadFileListener, which stores it in the matching field. showType records the selected tab, so a
 * finished list reaches the adapter at once only if its tab is showing; otherwise the tab handlers
 * push the stored list later.
 */
package com.tw.ixnovia.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.tw.ixnovia.R;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.ui.adapter.DvrFileAdapter;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.widget.BionRecyclerView;
import com.tw.ixnovia.widget.DividerGridItemDecoration;
import com.tw.ixnovia.widget.MyRadioButton;
import com.tw.ixnovia.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class FileActivity extends BaseActivity {

    private static final String TAG = "FileActivity";
    BionRecyclerView mFileItemView;

    /**
     * These stay null until their task delivers a non-null list. While a list is null, clicking
     * its tab changes showType but leaves the adapter's contents unchanged.
     */
    List<String> mVideoDatas= null;
    List<String> mLockDatas = null;
    List<String> mPhotoDatas = null;

    VerticalViewPager mFileViewPager;
    MyRadioButton rb_video;
    MyRadioButton rb_lock;
    MyRadioButton rb_image;

    private DvrFileAdapter mAdapter;
    /**
     * Selected tab, using the same type codes passed to loadDatas (0 video, 1 locked, 5 image). It
     * starts at 0 because init checks the video tab.
     */
    int showType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        init();
        loadDatas();
    }

    /**
     * The three tasks run at the same time and may finish in any order. Each callback reads
     * showType when it completes, so a list that arrives after the user switched tabs is kept but
     * not displayed.
     */
    private void loadDatas() {
        loadDatas task = new loadDatas(0);
        task.setLoadFileListener(new LoadFileListener() {
            @Override
            public void onLoadFileCompleted(List<String> result, int type) {
                mVideoDatas = result;
                if(mVideoDatas != null && showType == 0){
                    mAdapter.updateData(mVideoDatas, showType);
                }
            }
        });
        task.execute();
        loadDatas task1 = new loadDatas(1);
        task1.setLoadFileListener(new LoadFileListener() {
            @Override
            public void onLoadFileCompleted(List<String> result, int type) {
                mLockDatas = result;
                if(mLockDatas != null && showType == 1){
                    mAdapter.updateData(mLockDatas, showType);
                }
            }
        });
        task1.execute();
        loadDatas task2 = new loadDatas(5);
        task2.setLoadFileListener(new LoadFileListener() {
            @Override
            public void onLoadFileCompleted(List<String> result, int type) {
                mPhotoDatas = result;
                if(mPhotoDatas != null && showType == 5){
                    mAdapter.updateData(mPhotoDatas, showType);
                }
            }
        });
        task2.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        mFileItemView = findViewById(R.id.videoRV);
        mFileItemView.setHasFixedSize(true);
        // Keeps up to 24 off-screen item views so that scrolling back does not rebind them.
        mFileItemView.setItemViewCacheSize(24);
        mAdapter = new DvrFileAdapter(this);
        // Example: an 800x1280 portrait screen gets two columns, a 2000x600 screen has a ratio
        // above 2 and gets four, and a 1280x800 screen falls through to three.
        GridLayoutManager mLayoutManager;
        //判断屏幕宽高比 宽小于高则为两列 宽高比大于2为四列 默认为三列
        if (Utils.getInstance().getScreenWidth(this) < Utils.getInstance().getScreenHight(this)){
            mLayoutManager = new GridLayoutManager(this, 2);
        }else if (Utils.getInstance().getScreenWidth(this) / Utils.getInstance().getScreenHight(this) > 2){
            mLayoutManager = new GridLayoutManager(this, 4);
        }else {
            mLayoutManager = new GridLayoutManager(this, 3);//参数int spanCount 每行显示的个数
        }
        mFileItemView.setLayoutManager(mLayoutManager);
        mFileItemView.setAdapter(mAdapter);
        mFileItemView.addItemDecoration(new DividerGridItemDecoration(this));
        //让RecyclerView获取焦点
        mFileItemView.setFocusable(true);
        rb_video = findViewById(R.id.rb_video);
        rb_video.setText(getResources().getTextArray(R.array.file_one_tab)[0]);
        rb_video.setChecked(true);
        rb_lock = findViewById(R.id.rb_lock);
        rb_lock.setText(getResources().getTextArray(R.array.file_one_tab)[1]);
        rb_image = findViewById(R.id.rb_image);
        rb_image.setText(getResources().getTextArray(R.array.file_one_tab)[2]);
        // In alone mode the locked-video tab is hidden, but loadDatas still loads its list.
        if (DVRApplication.getInstance().getAloneMode()){
            rb_lock.setVisibility(View.GONE);
        }
    }

    /**
     * Each tab handler sets showType before updating, so a later task callback for the same type
     * also displays. A null list means that task has not delivered yet.
     */
    public void onClick_video(View v) {
        showType = 0;
        rb_video.setChecked(true);
        if(mVideoDatas != null)
            mAdapter.updateData(mVideoDatas, showType);
    }

    public void onClick_lock(View v) {
        showType = 1;
        rb_lock.setChecked(true);
        if(mLockDatas != null)
            mAdapter.updateData(mLockDatas, showType);
    }

    public void onClick_image(View v) {
        showType = 5;
        rb_image.setChecked(true);
        if(mPhotoDatas != null)
            mAdapter.updateData(mPhotoDatas, showType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoDatas = null;
        mLockDatas = null;
        mPhotoDatas = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Callback through which loadDatas returns its list. It is called on the main thread from
     * onPostExecute, and only with a non-null result.
     */
    public interface LoadFileListener{
        void onLoadFileCompleted(List<String> result, int type);
    }

    /**
     * Loads the file list for one type off the main thread. Datas starts as an empty list, so
     * every size() <= 0 guard passes on a fresh task. An AsyncTask instance runs only once, so
     * each task fetches at most once.
     */
    public static class loadDatas extends AsyncTask<Void, Void, List<String>> {

        int type = 0;
        List<String> Datas = new ArrayList<>();

        private LoadFileListener mLoadFileListener;

        public loadDatas(int type){
            this.type = type;
        }

        public void setLoadFileListener(LoadFileListener loadFileListener) {
            mLoadFileListener = loadFileListener;
        }

        @Override
        protected List<String> doInBackground(Void... v) {
            // The video source depends on the device checks and on the tvd type from
            // DVRApplication. For example, a QZ device with tvd type 6 reads getVideoFiles(2), and
            // a ZX device with type 3 reads getVideoFiles(1). When no check or case matches, Datas
            // stays empty and the callback still fires with no items.
            if(type == 0){
                if (Utils.isT100_TP9951()){
                    Datas = FileUtils.getVideoFiles(0);
                }else if (Utils.isQZ()){
                    switch (DVRApplication.getInstance().getTvdtype()){
                        case 5:
                            if(Datas != null && Datas.size() <= 0)
                                Datas = FileUtils.getVideoFiles(1);
                            break;
                        case 6:
                            if(Datas != null && Datas.size() <= 0)
                                Datas = FileUtils.getVideoFiles(2);
                            break;
                        case 7:
                            if(Datas != null && Datas.size() <= 0)
                                Datas = FileUtils.getVideoFiles(3);
                            break;
                        case 9:
                            if(Datas != null && Datas.size() <= 0)
                                Datas = FileUtils.getVideoFiles(0);
                            break;
                    }
                }else if (Utils.isZX()){
                    switch (DVRApplication.getInstance().getTvdtype()){
                        case 1:
                            Datas = FileUtils.getVideoFiles(0);
                            break;
                        case 2:
                            if(Datas != null && Datas.size() <= 0)
                                Datas = FileUtils.getVideoFiles(2);
                            break;
                        case 3:
                            if(Datas != null && Datas.size() <= 0)
                                Datas = FileUtils.getVideoFiles(1);
                            break;
                    }
                }
            }else if(type == 1){
                if(Datas != null && Datas.size() <= 0)
                    Datas = FileUtils.getLockVideoFiles(); // 紧急锁存视频
            }else if(type == 5){
                if(Datas != null && Datas.size() <= 0)
                    Datas = FileUtils.getImageFileList(); // 图片文件
            }
            return Datas;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // A null result from FileUtils skips the callback, which leaves the activity's field
            // null for that tab.
            if (result != null && mLoadFileListener != null) {
                mLoadFileListener.onLoadFileCompleted(result, type);
            }
        }
    }
}
