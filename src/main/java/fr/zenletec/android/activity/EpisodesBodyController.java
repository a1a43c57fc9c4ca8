/*
 * Turns each record of the episodes screen into a list row. A fresh row is inflated from the
 * show-description layout or the episode layout according to its type, then filled with thumbnail,
 * title, time and description. A missing thumbnail shows a spinner and queues one download per
 * position through the inherited manager. Records keep the order they were given because sorting
 * does nothing.
 */
package fr.zenletec.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenletec.android.R;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.service.DownloadOperation;
import fr.zenletec.android.service.DownloadPictureRequest;

import java.io.File;
import java.util.List;

public class EpisodesBodyController extends BodyController {

    private final static String TAG = "LCP-EpisodesBodyController";
    /**
     * Directory where thumbnails are looked up and where download requests store them.
     */
    private final File cacheDir;
    
    public EpisodesBodyController(BaseActivity activity, View body) {
        super(activity, body);
        cacheDir = activity.getCacheDir();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected View getVideoRecordView(int position, int type, View convertView, ViewGroup parent) {
        VideoRecord videoRecord = getVideoRecord(position);
        // Recycled views are reused as they are; only a missing view is inflated, chosen by row
        // type.
        if (convertView == null) {
            switch(type) {
                case LIST_ITEM_FIRST:
                    convertView = activity.getLayoutInflater().inflate(R.layout.showdesc_record, parent, false);
                    break;
                case LIST_ITEM_OTHER:
                    convertView = activity.getLayoutInflater().inflate(R.layout.episode_record, parent, false);
                    break;
                default:
                    break;
            }
        }
        ImageView videoRecordImage = (ImageView) convertView.findViewById(R.id.video_record_image);
        ProgressBar videoRecordProgressBar = (ProgressBar) convertView.findViewById(R.id.video_record_progress_bar);
        TextView videoRecordTitle = (TextView) convertView.findViewById(R.id.video_record_title);
        TextView videoRecordTime = (TextView) convertView.findViewById(R.id.video_record_time);
        TextView videoRecordDescription = (TextView) convertView.findViewById(R.id.video_record_description);
        // Clears any picture left from the record this recycled view showed before.
        videoRecordImage.setImageDrawable(null);
        Bitmap bitmap = videoRecord.getThumbnailSmallBitmap(cacheDir);
        if (bitmap == null) {
            videoRecordImage.setVisibility(View.GONE);
            videoRecordProgressBar.setVisibility(View.VISIBLE);
            // The null placeholder marks the position as requested, so rebinding the row while the
            // download runs does not queue a second one; clearing the map allows a new request.
            if (!picturesMap.containsKey(position)) {
                picturesMap.put(position, null);
                DownloadOperation operation = new DownloadOperation(new DownloadPictureRequest(videoRecord.getThumbnailSmall(), cacheDir, position, videoRecord));
                manager.addOperation(operation);
            }
        } else {
            videoRecordImage.setImageBitmap(bitmap);
            videoRecordImage.setVisibility(View.VISIBLE);
            videoRecordProgressBar.setVisibility(View.GONE);
        }
        // Title and time are null-checked so a layout without those views still binds.
        if (videoRecordTitle != null) {
            videoRecordTitle.setText(videoRecord.getTitle());
        }
        // A show row gets its long description and an episode row its brief one; any other type
        // leaves the text as it was.
        if (videoRecord.getType().equals(VideoType.RECORD_SHOW)) {
            videoRecordDescription.setText(videoRecord.getLongDescription());
        } else if (videoRecord.getType().equals(VideoType.RECORD_EPISODE)) {
            videoRecordDescription.setText(videoRecord.getBriefDescription());
        }
        if (videoRecordTime != null) {
            videoRecordTime.setText(videoRecord.getTime());
        }
        return convertView;
    }


    /**
     * Keeps the caller's order: the show first, then the episodes as storage returned them.
     */
    @Override
    protected void sortVideoRecords(List<VideoRecord> newVideoRecordList) {
        // Nothing to sort.
    }
}
