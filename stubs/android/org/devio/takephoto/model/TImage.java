// Stand-in for TakePhoto's org.devio.takephoto.model.TImage: paths of a taken photo and of its compressed copy.
package org.devio.takephoto.model;

public class TImage {
    private final String originalPath;
    private String compressPath;
    private boolean compressed;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
        compressed = compressPath != null;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
