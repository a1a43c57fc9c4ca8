/*
 * Pairs a picture request with the time that sets its place in the download queue; the time starts
 * at construction and is reset when a failed download is requeued behind newer operations.
 */
package fr.zenletec.android.service;

public class DownloadOperation {

    private final DownloadPictureRequest request;

    private long createTime;

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public DownloadPictureRequest getRequest() {
        return request;
    }

    public long getCreateTime() {
        return createTime;
    }


    public DownloadOperation(DownloadPictureRequest downloadRequest) {
        request = downloadRequest;
        createTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "DownloadOperation{" +
                "request=" + request +
                ", createTime=" + createTime +
                '}';
    }
}
