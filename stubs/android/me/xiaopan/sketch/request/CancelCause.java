// Stand-in for Sketch's me.xiaopan.sketch.request.CancelCause: why a display request stopped before it finished.
package me.xiaopan.sketch.request;

public enum CancelCause {
    /** The view was given another image, went away, or loading was stopped. */
    CANCELED
}
