// Stand-in for Sketch's me.xiaopan.sketch.request.ErrorCause: why an image could not be displayed.
package me.xiaopan.sketch.request;

public enum ErrorCause {
    IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
}
