/*
 * Runs a single background worker that loads list thumbnails one at a time, oldest operation
 * first. Callers offer operations from any thread; run, on its own thread, blocks on the queue,
 * requeues work while the activity reports it is offline, executes each request, stores the bitmap
 * on its video record and then updates the matching row on the UI thread if it is visible. The
 * loop's only break is on the STOP request.
 */
package fr.zenletec.android.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import fr.zenletec.android.R;
import fr.zenletec.android.activity.BaseActivity;
import fr.zenletec.android.api.VideoRecord;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public final class DownloadManager implements Runnable {

    private final static String TAG = "LCP-DownloadManager";

    private BaseActivity activity;

    private Handler downloadHandler;

    private ListView videoRecordListView;

    /**
     * Unbounded priority queue ordered by creation time; 10 is only the initial capacity, so offer
     * never blocks or refuses.
     */
    private BlockingQueue<DownloadOperation> queue = new PriorityBlockingQueue<DownloadOperation>(10, new Comparator<DownloadOperation>() {
        @Override
        public int compare(DownloadOperation lhs, DownloadOperation rhs) {

            // Reduces the long difference to -1, 0 or 1, so an operation created at 1000 ms sorts
            // before one created at 1200 ms.
            if (lhs.getCreateTime() - rhs.getCreateTime() > 0) {
                return 1;
            } else if (lhs.getCreateTime() - rhs.getCreateTime() < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    });

    private static final int CHECK_NETWORK_TIME_IN_SECONDS = 5;

    public DownloadManager(BaseActivity activity, ListView listView, Handler downloadHandler) {
        this.activity = activity;
        videoRecordListView = listView;
        this.downloadHandler = downloadHandler;
    }

    public void addOperation(DownloadOperation operation) {

        Log.d(TAG, "Offered operation with time: " + System.currentTimeMillis() + ". Create time is : " + operation.getCreateTime());

        queue.offer(operation);
    }

    public void run() {
        DownloadPictureRequest request;

        // Interrupts do not end this loop: both catch blocks only log or ignore them.
        while (true) {

            try {
                Log.d(TAG, "Try to download picture for record");

                // Blocks until an operation is queued, then takes the one with the earliest create
                // time.
                final DownloadOperation operation = queue.take();
                request = operation.getRequest();


                if (DownloadPictureRequest.STOP.equals(operation.getRequest())) {
                    Log.d(TAG, "Stop request received. Create time is " + operation.getCreateTime());
                    break;
                } else {
                    Log.d(TAG, "Usual request received. Create time is " + operation.getCreateTime());
                    // The offline wait keeps the operation's create time, so on requeue it regains
                    // its place by age and is often taken again first; if the sleep is
                    // interrupted, the requeue is skipped and the request runs at once.
                    if (!activity.isOnline()) {
                        try {
                            Log.d(TAG, "LCP-DownloadManager. Not online");
                            // Waits 5 s (5 * 1000 ms), then puts the operation back and takes the
                            // next one.
                            Thread.sleep(CHECK_NETWORK_TIME_IN_SECONDS * 1000);
                            queue.offer(operation);
                            continue;
                        } catch (InterruptedException e) {

                        }
                    }
                }

                // Operations without a video record are dropped here without being requeued.
                if (request.getVideoRecord() != null) {
                    // Runs on this worker thread and may download and decode the picture before
                    // returning.
                    request.execute();

                    final int index = request.getIndex();
                    final Bitmap bitmap = request.getBitmap();

                    if (bitmap != null) {

                        VideoRecord videoRecord = request.getVideoRecord();
                        videoRecord.setThumbnailSmallBitmap(bitmap);

                        // The list is read and changed on the UI thread only.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                int first = videoRecordListView.getFirstVisiblePosition();
                                int last = videoRecordListView.getLastVisiblePosition();

                                // Only on-screen rows exist as children: with first visible
                                // position 10 and index 12, the row is child 2.
                                if (index >= first && index <= last) {
                                    View convertView = videoRecordListView.getChildAt(index - first);
                                    ImageView videoRecordImage = (ImageView) convertView.findViewById(R.id.video_record_image);
                                    ProgressBar videoRecordProgressBar = (ProgressBar) convertView.findViewById(R.id.video_record_progress_bar);
                                    videoRecordImage.setImageBitmap(bitmap);
                                    videoRecordImage.setVisibility(View.VISIBLE);
                                    videoRecordProgressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        // It is requeued behind the operations offered since, and the worker waits
                        // 5 s before the next one, as when offline, rather than take it again at
                        // once.
                        operation.setCreateTime(System.currentTimeMillis());
                        queue.offer(operation);
                        Thread.sleep(CHECK_NETWORK_TIME_IN_SECONDS * 1000);
                    }
                }



            } catch (InterruptedException e) {
                Log.d(TAG, "Queue take method was interrupted");
            }



        }
    }
}
