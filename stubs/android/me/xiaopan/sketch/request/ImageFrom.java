// Stand-in for Sketch's me.xiaopan.sketch.request.ImageFrom: where a displayed image came from.
package me.xiaopan.sketch.request;

public enum ImageFrom {
    NETWORK, DISK_CACHE, MEMORY_CACHE
}
