package com.jalralor.quanmi.manager;

import android.text.TextUtils;

import com.jalralor.quanmi.event.UploadStatusChangedEvent;
import com.jalralor.quanmi.network.Server;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 图片上传管理器
 */
public class UploadManager {

    private static final String TAG = "UploadManager";

    /** 最多允许上传任务的数量 */
    private static final int MAX_TASKS_ALLOWED = 3;

    /**
     * 上传图片的线程优先级
     */
    private static class LowPriorityThreadFactory implements ThreadFactory {

        /**
         * Every upload thread runs at minimum priority, so uploads yield the CPU to other work.
         */
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

    private static LowPriorityThreadFactory sThreadFactory = new LowPriorityThreadFactory();
    /**
     * Created lazily on the first schedule and recreated after stopUploading() has shut it down.
     */
    private static ScheduledThreadPoolExecutor sUploadThreadPool = null;
    /**
     * A path's entry lives from scheduling until its task finishes or is stopped; isScheduled,
     * isUploading and getUploadProgress read it.
     */
    private static Map<String, UploadTask> sUploadTaskMap = new ConcurrentHashMap<String, UploadTask>();
    /**
     * Futures are kept per path so stopUploading(path) can cancel a single upload.
     */
    private static Map<String, Future<?>> sUploadTaskFutureMap = new ConcurrentHashMap<String, Future<?>>();

    /**
     * 图片对应的远程URL
     */
    private static class RemotePhoto {
        public String remoteUrl;
        public int uploadStatus;
    }

    /**
     *  存放待上传图片的上传状态，键是图片的磁盘路径，值包含上传状态和远程图片的URL.
     *  如果上传失败，远程URL为null.
     */
    private static Map<String, RemotePhoto> sUploadStatusMap = new ConcurrentHashMap<String, RemotePhoto>();

    /**
     * 安排上传
     */
    public static void scheduleUpload(String path) {
        // A zero delay runs the upload as soon as a pool thread is free.
        scheduleUploadDelay(path, 0);
    }

    public static void scheduleUploadDelay(String path, int delayMillis) {
        scheduleUploadDelay(path, delayMillis, null);
    }

    /**
     * A null or empty path is ignored silently. The optional callback runs on the caller's thread
     * right after scheduling, not after the upload finishes.
     */
    public static void scheduleUploadDelay(String path, int delayMillis, Runnable task) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("file://")) {
                UploadTask uploadTask = new UploadTask(path);
                sUploadTaskMap.put(path, uploadTask);
                // The status entry is written before scheduling, so the task always finds it.
                RemotePhoto remotePhoto = new RemotePhoto();
                remotePhoto.uploadStatus = Status.INIT;
                sUploadStatusMap.put(path, remotePhoto);
                try {
                    if (sUploadThreadPool == null || sUploadThreadPool.isShutdown()) {
                        // The core size of 3 caps concurrent uploads; further tasks wait in the
                        // pool's queue.
                        sUploadThreadPool = new ScheduledThreadPoolExecutor(MAX_TASKS_ALLOWED, sThreadFactory);
                    }
                    sUploadTaskFutureMap.put(path, sUploadThreadPool.schedule(uploadTask,
                            delayMillis, TimeUnit.MILLISECONDS));
                    if (task != null) {
                        task.run();
                    }
                } catch (RejectedExecutionException e) {
                    // The entry is marked FAILED. The task stays in sUploadTaskMap and the
                    // callback is not run.
                    setUploadStatus(path, Status.FAILED, null);
                }
            } else {
                // 如果不是本地路径，就直接标记为上传成功
                RemotePhoto remotePhoto = new RemotePhoto();
                // Remote paths need no upload, so the path itself becomes the remote URL returned
                // by getUploadPhotos.
                remotePhoto.uploadStatus = Status.SUCCEED;
                remotePhoto.remoteUrl = path;
                sUploadStatusMap.put(path, remotePhoto);

                if (task != null) {
                    task.run();
                }
            }
        }
    }

    /**
     * Only statuses are cleared; tasks still running later find no entry, so setUploadStatus just
     * posts the event.
     */
    public static void clearUploadMap() {
        sUploadStatusMap.clear();
    }

    public static boolean isScheduled(String path) {
        return sUploadTaskMap.get(path) != null;
    }

    public static boolean isUploading(String path) {
        UploadTask uploadTask = sUploadTaskMap.get(path);
        // True from the moment run begins until the task removes itself on completion; false
        // afterwards.
        return uploadTask != null ? uploadTask.hasBeenStarted() : false;
    }

    public static int getUploadProgress(String path) {
        UploadTask uploadTask = sUploadTaskMap.get(path);
        // Returns 0 for any path with no live task, including finished uploads.
        return uploadTask != null ? uploadTask.getUploadProgress() : 0;
    }

    public static void stopUploading(String path) {
        Future<?> uploadTaskFuture = sUploadTaskFutureMap.get(path);
        if (uploadTaskFuture != null) {
            // Passing true interrupts the upload if it is already running.
            uploadTaskFuture.cancel(true);
        }

        sUploadTaskMap.remove(path);
        sUploadTaskFutureMap.remove(path);
        // Removing the status entry drops the path from the aggregate checks; a cancelled task's
        // later status updates only post events.
        sUploadStatusMap.remove(path);
    }

    public static void stopUploading() {
        try {
            if (sUploadThreadPool != null) {
                // shutdownNow interrupts running uploads and drops queued ones; the wait is
                // bounded at two seconds.
                sUploadThreadPool.shutdownNow();
                sUploadThreadPool.awaitTermination(2000, TimeUnit.MILLISECONDS);
            }

            // 清空上传状态
            sUploadStatusMap.clear();
        } catch (Exception e) {
            // ignore
        } finally {
            sUploadTaskMap.clear();
            sUploadTaskFutureMap.clear();
        }
    }

    /**
     * An empty map yields true; any entry still in INIT or UPLOADING, or succeeded without a URL,
     * yields false.
     */
    public static boolean isAllPhotosUploadSucceed() {
        for (RemotePhoto photo : sUploadStatusMap.values()) {
            if (photo.uploadStatus != Status.SUCCEED || TextUtils.isEmpty(photo.remoteUrl)) {
                return false;
            }
        }
        return true;
    }

    public static boolean havePhotosFailedToUpload() {
        for (RemotePhoto photo : sUploadStatusMap.values()) {
            if (photo.uploadStatus == Status.FAILED) {
                return true;
            }
        }
        return false;
    }

    /**
     * URLs come out in the map's iteration order, not the order the photos were scheduled.
     */
    public static List<String> getUploadPhotos() {
        List<String> results = new ArrayList<String>();
        for (RemotePhoto photo : sUploadStatusMap.values()) {
            if (photo.uploadStatus == Status.SUCCEED && !TextUtils.isEmpty(photo.remoteUrl)) {
                results.add(photo.remoteUrl);
            }
        }
        return results;
    }

    private static class UploadTask implements Runnable {

        private String mFilePath;
        /**
         * Progress events are only sent once the percentage reaches this value.
         */
        private int mNextProgressToShow = 1;
        private boolean mStarted = false;
        private long mByteUploaded;
        private long mByteTotal;

        private UploadProgressListener mListener = new UploadProgressListener() {
            @Override
            public void newProgress(long uploadedBytes, long totalBytes) {
                mByteUploaded = uploadedBytes;
                mByteTotal = totalBytes;
                if (getUploadProgress() >= mNextProgressToShow) {
                    notifyUploadProgressUpdated();
                }
            }
        };

        public UploadTask(String path) {
            mFilePath = path;
        }

        @Override
        public void run() {
            // Set before any status change, so isUploading turns true even while the status is
            // still INIT.
            mStarted = true;
            try {
                setUploadStatus(mFilePath, Status.UPLOADING, null);
                String result = Server.uploadPic(mFilePath);
                setUploadStatus(mFilePath, Status.SUCCEED, result);
            } catch (Throwable e) {
                setUploadStatus(mFilePath, Status.FAILED, null);
            } finally {
                // Runs whether the upload succeeded or failed, so isScheduled turns false once the
                // task ends.
                sUploadTaskMap.remove(mFilePath);
                sUploadTaskFutureMap.remove(mFilePath);
            }
        }

        public boolean hasBeenStarted() {
            return mStarted;
        }

        public void notifyUploadProgressUpdated() {
        }

        public int getUploadProgress() {
            // Integer division happens before rounding, e.g. 512 of 2048 bytes gives 51200/2048 =
            // 25, and 1 of 3 gives 100/3 = 33. A total of zero or less gives 0, and the result is
            // capped at 100.
            return mByteTotal <= 0 ? 0 : Math.min(100, Math.round(mByteUploaded * 100 / mByteTotal));
        }
    }

    public interface UploadProgressListener {
        public void newProgress(long uploadedBytes, long totalBytes);
    }

    public static class Status {
        public static final int INIT = 0;
        public static final int PENDING = 1;
        public static final int UPLOADING = 2;
        public static final int SUCCEED = 3;
        public static final int FAILED = 4;
    }

    /**
     * The event is posted even when the path has no status entry, and it is posted on the calling
     * thread, which is a pool thread for running tasks.
     */
    public static void setUploadStatus(String path, int uploadStatus, String remoteUrl) {
        RemotePhoto remotePhoto = sUploadStatusMap.get(path);
        if (remotePhoto != null) {
            remotePhoto.uploadStatus = uploadStatus;
            remotePhoto.remoteUrl = remoteUrl;
        }
        EventBus.getDefault().post(new UploadStatusChangedEvent(path, uploadStatus));
    }
}
