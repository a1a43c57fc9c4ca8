package fr.zenletec.android.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import fr.zenletec.android.R;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.service.DownloadManager;
import fr.zenletec.android.service.DownloadOperation;
import fr.zenletec.android.service.DownloadPictureRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A body controller contains all the logic for displaying a particular content
 * in the base activity. This abstract class handles basic functionalities such
 * as creating a video record view. See subclasses for precise examples.
 * 
 */
public abstract class BodyController {
	/**
	 * Lifecycle: onCreate must run before any other method that touches the list view, the
	 * pictures map, the handler or the manager. All of these stay null until then.
	 */
	private static final String TAG = "LCP-BodyController";
	
	public interface OnVideoRecordClickListener {
		public void onClick(int i, VideoRecord videoRecord);
		public void onLongClick(int i, VideoRecord videoRecord);
	}

	public static final int LIST_ITEM_FIRST = 0;
	public static final int LIST_ITEM_OTHER = 1;
	/**
	 * Final so the adapter always reads the same instance. Adapter reads lock on this list itself.
	 */
	protected final List<VideoRecord> videoRecordList = new ArrayList<VideoRecord>();
	protected Map<Integer, Bitmap> picturesMap;
	protected final BaseActivity activity;
	protected final View body;
	protected ListView videoRecordListView;
	private Handler downloadHandler;
	private HandlerThread ht;
	protected DownloadManager manager;
	
	/**
	 * VideoRecord list adapter
	 */
	protected BaseAdapter videoRecordListAdapter;

	public ListView getVideoRecordListView() {
		return videoRecordListView;
	}
	
    public synchronized void clearPicturesMap() {
    	picturesMap.clear();
    }

	/**
	 * Constructor
	 * @param activity the owner activity of the current body
	 * @param body the view of the current body
	 */
	public BodyController(BaseActivity activity, View body) {
		this.activity = activity;
		this.body = body;

		videoRecordListAdapter = new BaseAdapter() {

			public int getCount() {
				synchronized (videoRecordList) {
					return videoRecordList.size();
				}
			}

			public VideoRecord getItem(int position) {
				synchronized (videoRecordList) {
					return videoRecordList.get(position);
				}
			}

			public long getItemId(int position) {
				// Ids are positions, so they are not stable across a reorder by
				// setVideoRecordList.
				return position;
			}
			
			public int getItemViewType(int position) {
				// The first row has its own view type so it can use a different layout. Types must
				// stay 0 or 1 to match getViewTypeCount.
				return (position == 0 ? LIST_ITEM_FIRST : LIST_ITEM_OTHER);
			}

			public int getViewTypeCount() {
				return 2;
			}
			
			/**
			 * Use getVideoRecordView() method
			 * @param position position in the list
			 * @param convertView view
			 * @param parent parent view
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				return getVideoRecordView(position, getItemViewType(position), convertView, parent);
			}
		};
	}

	/**
	 * Set on click listener set to the given videoRecordListOnClickListener
	 */
	public void setOnVideoRecordClickListener(final OnVideoRecordClickListener listener) {
		videoRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				listener.onClick(i, getVideoRecord(i));
			}
		});
		
		videoRecordListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
				listener.onLongClick(i, getVideoRecord(i));
				// Returning true consumes the long press, so a normal click is not also delivered.
				return true;
			}
		});
	}

	/**
	 * Refresh the current view for displaying something else if necessary
	 */
	public void invalidate() {
		videoRecordListAdapter.notifyDataSetChanged();
		videoRecordListView.requestLayout();
		videoRecordListView.invalidate();
	}

	/**
	 * Returns the video record at the given position
	 * @param position the position of the video record to return
	 * @return the video record at the given position
	 */
	public final synchronized VideoRecord getVideoRecord(int position) {
		return (VideoRecord) videoRecordListAdapter.getItem(position);
	}

	/**
	 * Returns the count of video records
	 * @return the count of video records
	 */
	public final synchronized int getVideoRecordCount() {
		return videoRecordListAdapter.getCount();
	}

	/**
	 * Set video record list to the given videoRecordList and update video list
	 * 
	 * @param newVideoRecordList the videoRecordList to set
	 */
	public final synchronized void setVideoRecordList(
			List<VideoRecord> newVideoRecordList) {
		// Sorts the caller's list in place before copying it.
		sortVideoRecords(newVideoRecordList);
		videoRecordList.clear();
		videoRecordList.addAll(newVideoRecordList);
		// An adapter change notification is expected to happen on the main thread.
		videoRecordListAdapter.notifyDataSetChanged();
	}

	/**
	 * Sort video records following a given algorithm Subclasses must implement
	 * this method to give the proper sort logic
	 * 
	 * @param videoRecordList the video record list to sort
	 */
	protected abstract void sortVideoRecords(List<VideoRecord> videoRecordList);
	
	/**
	 * Get the view for the VideoRecordListAdapter to display
	 * 
	 * @param position position of the video record in the list
	 * @param convertView Used for view recycling, see {@link android.widget.Adapter#getView(int, View, ViewGroup) }
	 * @param parent See {@link android.widget.Adapter#getView(int, View, ViewGroup) }
	 * @param type the view type
	 * @return the view of the video record item
	 */
	protected abstract View getVideoRecordView(int position, int type, View convertView,
			ViewGroup parent);

	/**
	 * Called once to let the current body controller's init things
	 * 
	 */
	public void onCreate() {
		picturesMap = new HashMap<Integer, Bitmap>();
		videoRecordListView = (ListView) body.findViewById(R.id.video_record_list);
		videoRecordListView.setAdapter(videoRecordListAdapter);
		// Each controller owns one download thread, started here and stopped in onDestroy.
		ht = new HandlerThread("DownloadThread");
		ht.start();
		downloadHandler = new Handler(ht.getLooper());
		manager = new DownloadManager(activity, videoRecordListView, downloadHandler);
	}

	/**
	 * Called just before activity is destroyed
	 */
	public void onDestroy() {
		ht.getLooper().quit();
	}

	/**
	 * Called when activity resumes
	 * 
	 */
	public void onResume() {
		// Runs the manager on the download thread. onPause removes this pending post.
		downloadHandler.post(manager);
	}

	public void onPause() {
		
		Log.d(TAG, "BodyController, onPause method");
		// Bitmaps are released first, then the manager is told to stop and any pending run of it
		// is dropped.
		clearPicturesMap();
		DownloadOperation operation = new DownloadOperation(DownloadPictureRequest.STOP);
		operation.setCreateTime(0);
		manager.addOperation(operation);
		downloadHandler.removeCallbacks(manager);
	}

}
