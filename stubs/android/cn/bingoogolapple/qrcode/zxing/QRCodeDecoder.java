// Stand-in for BGAQRCode's cn.bingoogolapple.qrcode.zxing.QRCodeDecoder: decodes a QR code in a picture with zxing core.
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class QRCodeDecoder {
    private static final int MAX_SIDE = 800;

    static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    /** HINTS, with the picture taken as one clean, upright code. */
    private static final Map<DecodeHintType, Object> PURE_HINTS = new EnumMap<>(HINTS);

    static {
        PURE_HINTS.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
    }

    /** The text of the QR code in the picture file, or null when it cannot be read or holds none. */
    public static String syncDecodeQRCode(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
        return bitmap == null ? null : syncDecodeQRCode(bitmap);
    }

    /** The text of the QR code in the bitmap, or null when it holds none. */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        String text = decode(source, HINTS);
        // Data modules can look like a finder pattern to the search; a clean, upright code is then read whole.
        return text != null ? text : decode(source, PURE_HINTS);
    }

    private static String decode(RGBLuminanceSource source, Map<DecodeHintType, Object> hints) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
