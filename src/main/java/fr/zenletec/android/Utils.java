package fr.zenletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import fr.zenletec.android.api.API;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;

/**
 * Builds the dialogs the screens share. Each is returned unshown.
 */
public class Utils {

  /**
   * A cancellable loading dialog, so that its caller can stop the work it waits for.
   */
  public static AlertDialog createLoadingDialog(Activity activity) {
    ProgressDialog dialog = new ProgressDialog(activity);
    dialog.setMessage(activity.getString(R.string.text_loading));
    dialog.setCancelable(true);
    return dialog;
  }

  public static AlertDialog createNoNetworkDialog(Activity activity) {
    return new AlertDialog.Builder(activity)
        .setMessage(R.string.title_no_network)
        .setPositiveButton(R.string.title_dialog_button_ok, null)
        .create();
  }

  /**
   * Lists the items of the record type's array: the first plays the record, the second opens its
   * details, opened from the previous record.
   */
  public static AlertDialog createContextDialog(final Activity activity, final API api,
      final VideoRecord record, final VideoRecord previous) {
    int items = record.getType().equals(VideoType.RECORD_EPISODE) ? R.array.dialog_context_episodes
        : record.getType().equals(VideoType.RECORD_REPORTAGE) ? R.array.dialog_context_reportages
        : R.array.dialog_context_default;
    return new AlertDialog.Builder(activity)
        .setTitle(record.getTitle())
        .setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
              activity.startActivity(IntentUtils.createPlayVideoIntent(
                  api.getAppropriateVideoUrl(record), record.getType()));
            } else {
              activity.startActivity(IntentUtils.createDetailsIntent(previous, record));
            }
          }
        })
        .setNegativeButton(R.string.dialog_cancel, null)
        .create();
  }
}
