/*
 * Keeps recordings downloading in the background by driving a VodDownLoader, copying each
 * download's state into the local database and telling the rest of the app about changes. Requests
 * arrive as broadcasts handled by LiveReceiver (add, delete, begin, stop, refresh) and are passed
 * to the loader. The loader reports back through the OnDownloadListener callbacks, which look up
 * the LiveVod row by download id, rewrite its status and save it. Every request and callback ends
 * in notifyData, which copies the loader's whole list into VodDownEntity objects and broadcasts
 * it. The loader is created in onCreate before the receiver is registered, and it is released in
 * onDestroy.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.solvito.tiku.util.Utils;
import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;
import com.gensee.rtlib.ChatResource;
import com.gensee.utils.GenseeLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台下载服务
 */
public class LiveDownloadService extends Service implements
        VodDownLoader.OnDownloadListener {

    private LiveReceiver receiver;
	private DatabaseUtil baseUtil;
    /**
     * Created in onCreate and set to null in onDestroy; every receiver branch and notifyData use
     * it, so they depend on it being set between those two calls.
     */
    private VodDownLoader mVodDownLoader;
    private static final String TAG = "DownloadService";

    private IntentFilter filter;

    /**
     * Set by onDLPrepare to the id of the download being prepared.
     */
    private String currentVodId;
    /**
     * 时间单位：1000ms=1s
     */
    private static final int DURTIME = 2000;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
		// Created before the loader because every download callback reads and writes rows through
		// it.
		baseUtil = new DatabaseUtil(this);
        ChatResource.initChatResource(this);
        // The service passes itself as the listener, so the loader's prepare, start, progress,
        // stop, finish and error events come back to the onDL methods below.
        mVodDownLoader = VodDownLoader.instance(this, this, null);

        // Turned on here and again before each user-started download in download().
        mVodDownLoader.setAutoDownloadNext(true);

        // When the service is created, download is called again for every entry left in START,
        // BEGIN, WAIT or DENY status; entries in any other status are left as they are.
        List<VodDownLoadEntity> downloadList = mVodDownLoader.getDownloadList();
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).getnStatus() == VodDownLoadStatus.START
                    .getStatus()
                    || downloadList.get(i).getnStatus() == VodDownLoadStatus.BEGIN
                    .getStatus()
                    || downloadList.get(i).getnStatus() == VodDownLoadStatus.WAIT
                    .getStatus()
                    || downloadList.get(i).getnStatus() == VodDownLoadStatus.DENY
                    .getStatus()) {
                mVodDownLoader.download(downloadList.get(i).getDownLoadId());
            }
        }

        // 注册录制件列表刷新
        receiver = new LiveReceiver();
        // LiveReceiver handles only these five actions, so any action added to the receiver must
        // also be added to this filter.
        filter = new IntentFilter();
        filter.addAction(MYVOD_ADD_ACTION);
        filter.addAction(MYVOD_DEL_ACTION);
        filter.addAction(MYVOD_DOWN_ACTION);
        filter.addAction(MYVOD_STOP_ACTION);
        filter.addAction(MYVOD_NOTIFY_ACTION);
        Utils.registerReceiver(this, receiver, filter);

    }

    @Override
    public void onDLFinish(String downLoadId, String localPath) {

        // Looks up the stored row by the loader's download id, marks it FINISH (the status number
        // stored as text) and records where the file was saved, then writes the row back under the
        // same id.
        LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		vodBean.status=VodDownLoadStatus.FINISH.getStatus()+"";
		vodBean.localPath=localPath;
        baseUtil.UpdateVodId(vodBean, downLoadId);
        notifyData(5);
        Log.v("LiveLoad","vodBean.status -- "+vodBean.status+", localPath= "+localPath);
    }

    @Override
    public void onDLPosition(String downLoadId, int nPercent) {

        // Sends the full list on every progress event without touching the database row, so the
        // stored status keeps whatever the last start or prepare callback wrote.
        notifyData(6);
    }

    @Override
    public void onDLPrepare(String downLoadId) {
        GenseeLog.i(TAG, "onDLPrepare downLoadId = " + downLoadId);
        currentVodId = downLoadId;
        LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		// Writes the fixed text "100" rather than a VodDownLoadStatus value.
		vodBean.status="100";
		baseUtil.UpdateVodId(vodBean,downLoadId);
        notifyData(7);
    }

    @Override
    public void onDLStart(String downLoadId) {
        GenseeLog.i(TAG, "onDLStart downLoadId = " + downLoadId);


        LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		vodBean.status=VodDownLoadStatus.START.getStatus()+"";
		baseUtil.UpdateVodId(vodBean, downLoadId);
        notifyData(8);
    }

    @Override
    public void onDLStop(String downLoadId) {


        LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
        // The STOP status and the broadcast are skipped when the stored status is the empty
        // string.
        if (!"".equals(vodBean.status)) {
			vodBean.status=VodDownLoadStatus.STOP.getStatus()+"";
			baseUtil.UpdateVodId(vodBean, downLoadId);
            notifyData(9);
        }
    }

    @Override
    public void onDLError(String downLoadId, int errorCode) {

        LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		// errorCode is not stored; the row only gets the FAILED status.
		vodBean.status=VodDownLoadStatus.FAILED.getStatus()+"";
		baseUtil.UpdateVodId(vodBean, downLoadId);
        notifyData(10);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the loader is released, so no later broadcast
        // reaches a handler that would use the nulled loader.
        unregisterReceiver(receiver);
        mVodDownLoader.release();
        mVodDownLoader = null;
        super.onDestroy();
    }

    /**
     * 启动下载
     */
    private void download(String vodId) {
        mVodDownLoader.setAutoDownloadNext(true);
        // Download requests from this service are serialized on the service instance.
        synchronized (this) {
            int nRet = mVodDownLoader.download(vodId);
            // download returns a result code; codes 1, 3, 4, 5 and 6 each show a short message to
            // the user, and any other code shows nothing.
            switch (nRet) {
                case 1:
                    Toast.makeText(this, "录制件已在下载队列中", DURTIME).show();
                    break;
                case 3:
                    Toast.makeText(this, "SD卡异常", DURTIME).show();
                    break;
                case 5:
                    Toast.makeText(this, "传入参数为空", DURTIME).show();
                    break;
                case 4:
                    Toast.makeText(this, "目标不存在", DURTIME).show();
                    break;
                case 6:
                    Toast.makeText(this, "下载地址为空", DURTIME).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static counter sent with every list broadcast; the post-increment means the first broadcast
     * carries 0, and the count keeps going if the service is created again in the same process.
     */
    private static int index = 0;

    /**
     * The receiver tells requests apart only by these action strings; notifyData broadcasts under
     * a different action, so the service never receives its own list updates.
     */
    private static final String MYVOD_ADD_ACTION = "com.solvito.WTKgongkao.tiku.live.vod.add";
    private static final String MYVOD_DEL_ACTION = "com.solvito.WTKgongkao.tiku.live.vod.delete";
    private static final String MYVOD_DOWN_ACTION = "com.solvito.WTKgongkao.tiku.live.vod.begin";
    private static final String MYVOD_STOP_ACTION = "com.solvito.WTKgongkao.tiku.live.vod.stop";
    private static final String MYVOD_NOTIFY_ACTION = "com.solvito.WTKgongkao.tiku.live.vod.notifylist.service";

    protected class LiveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
			Log.v("LiveLoad","action: "+action);

            // ADD goes through download() so the result code is reported to the user, while DOWN
            // calls the loader directly and reports nothing but the refreshed list.
            if (MYVOD_ADD_ACTION.equals(action)) {


                String vodId = intent
                        .getStringExtra("vodId");
                download(vodId);
            } else if (MYVOD_DEL_ACTION.equals(action)) {


               
                // Takes the ids from the "vodlist" string list extra; no database rows are changed
                // here.
                mVodDownLoader
                        .delete(intent
                                .getStringArrayListExtra("vodlist"));
                notifyData(1);//修改我的文件列表
            } else if (MYVOD_DOWN_ACTION.equals(action)) {


                mVodDownLoader.download(intent
                        .getStringExtra("vodId"));
                notifyData(2);
            } else if (MYVOD_STOP_ACTION.equals(action)) {

                // The id comes from the "vodId" extra, the same key that ADD and DOWN use.
                mVodDownLoader.stop(intent
                        .getStringExtra("vodId"));
                notifyData(3);
            } else if (MYVOD_NOTIFY_ACTION.equals(action)) {

                // Only sends the current list, so a screen can ask for the state without changing
                // anything.
                notifyData(4);
            }
        }
    }

    /**
     * Builds the broadcast list from the loader each time rather than from the database, so it
     * carries the loader's own status and percent. flag changes behavior only when it is 5, where
     * the list size and each nickname are logged; otherwise it only tells callers apart.
     */
    private void notifyData(int flag) {
        List<VodDownLoadEntity> downloadList = mVodDownLoader.getDownloadList();
        List<VodDownEntity> downlist = new ArrayList<>();

        if(flag==5){
            Log.v("LiveLoad","downloadList : "+downloadList.size());
            for(int i=0;i<downloadList.size();i++){
                Log.v("LiveLoadDownload","downloadList : "+downloadList.get(i).getNickName());
            }
        }
        // Copies five fields from each entry into a VodDownEntity, in the loader's order, so the
        // list can travel in the intent as a Serializable ArrayList.
        for (int i = 0; i < downloadList.size(); i++) {
            VodDownEntity entity = new VodDownEntity();
            entity.status = downloadList.get(i).getnStatus();
            entity.vodSubject = downloadList.get(i).getVodSubject();
            entity.percent = downloadList.get(i).getnPercent();
            entity.downloadId = downloadList.get(i).getDownLoadId();
            entity.length = downloadList.get(i).getnLength();
            downlist.add(entity);
        }
        Intent intent = new Intent("com.solvito.WTKgongkao.tiku.live.vod.notifyWTKlist");
        intent.putExtra("vodentity", (Serializable) downlist);
        intent.putExtra("index", index++);
        sendBroadcast(intent);
    }
}
