// Stand-in for Sketch's me.xiaopan.sketch.request.DisplayListener: told how a display request goes.
package me.xiaopan.sketch.request;

public interface DisplayListener {
    void onStarted();

    void onCompleted(ImageFrom imageFrom, String imageUri);

    void onError(ErrorCause errorCause);

    void onCanceled(CancelCause cancelCause);
}
