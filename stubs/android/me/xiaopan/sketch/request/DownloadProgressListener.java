// Stand-in for Sketch's me.xiaopan.sketch.request.DownloadProgressListener: bytes of an image downloaded so far.
package me.xiaopan.sketch.request;

public interface DownloadProgressListener {
    void onUpdateDownloadProgress(int totalLength, int completedLength);
}
