/*
 * Fills the reportages list using one row layout for every record. Each row shows a thumbnail,
 * taken from the cache or queued for download once per index through picturesMap and manager, plus
 * the title and the brief description. onCreate keeps the list view from the base controller, and
 * invalidate uses it to refresh the adapter and redraw, so invalidate needs onCreate to have run
 * first. Records keep the order they arrive in.
 */
package fr.zenletec.android.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenletec.android.R;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.service.DownloadOperation;
import fr.zenletec.android.service.DownloadPictureRequest;

import java.io.File;
import java.util.List;

public class ReportagesBodyController extends BodyController {

    /**
     * Null until onCreate assigns it.
     */
    private ListView videoRecordListView;
    private final File cacheDir;

    public ReportagesBodyController(BaseActivity context, View bodyLayout) {
        super(context, bodyLayout);
        cacheDir = context.getCacheDir();
    }

    @Override
    protected View getVideoRecordView(final int video_record_index, int itemViewType, View convertView, ViewGroup parent) {

        VideoRecord video_record = getVideoRecord(video_record_index);
        Log.d(BaseActivity.TAG, "index" + video_record_index + ", type " + video_record.getType());

        // itemViewType is ignored: every row uses reportage_record, so any recycled view fits.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.reportage_record, parent, false);
        }

        ImageView videoRecordImage = (ImageView) convertView.findViewById(R.id.video_record_image);
        ProgressBar videoRecordProgressBar = (ProgressBar) convertView.findViewById(R.id.video_record_progress_bar);
        TextView videoRecordTitle = (TextView) convertView.findViewById(R.id.video_record_title);
        TextView videoRecordDescription = (TextView) convertView.findViewById(R.id.video_record_description);

        // Cleared so a recycled row does not keep the previous record's picture while this one
        // loads.
        videoRecordImage.setImageDrawable(null);
        // See if it has been downloaded already
        Bitmap bitmap = video_record.getThumbnailSmallBitmap(cacheDir);
        if (bitmap == null) {
            videoRecordImage.setVisibility(View.GONE);
            videoRecordProgressBar.setVisibility(View.VISIBLE);
            // The null value marks the index as queued; later calls for a row whose picture is
            // still missing skip the download.
            if (!picturesMap.containsKey(video_record_index)) {
                picturesMap.put(video_record_index, null);
                manager.addOperation(new DownloadOperation(new DownloadPictureRequest(video_record.getThumbnailSmall(),
                        cacheDir, video_record_index, video_record)));
            }
        } else {
            videoRecordImage.setImageBitmap(bitmap);
            videoRecordImage.setVisibility(View.VISIBLE);
            videoRecordProgressBar.setVisibility(View.GONE);
        }

        videoRecordTitle.setText(video_record.getTitle());
        videoRecordDescription.setText(video_record.getBriefDescription());

        return convertView;
    }

    @Override
    public void invalidate() {
        // The adapter is told the data changed, then the list is asked to lay out again and
        // redraw.
        videoRecordListAdapter.notifyDataSetChanged();
        videoRecordListView.requestLayout();
        videoRecordListView.invalidate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        videoRecordListView = getVideoRecordListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected void sortVideoRecords(List<VideoRecord> video_record_list) {
	}

}
