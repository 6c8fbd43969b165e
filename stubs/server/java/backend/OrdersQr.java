// Backend area Orders: a small QR code writer (byte mode, level L, versions 1-6) for the order and payment QR images.
package backend;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

class OrdersQr {
    private static final int[] EC_PER_BLOCK = {0, 7, 10, 15, 20, 26, 18};
    private static final int[] BLOCKS = {0, 1, 1, 1, 1, 1, 2};
    private static final int[] TOTAL = {0, 26, 44, 70, 100, 134, 172};

    private final int size;
    private final boolean[][] dark;
    private final boolean[][] function;

    private OrdersQr(int version) {
        size = 17 + 4 * version;
        dark = new boolean[size][size];
        function = new boolean[size][size];
    }

    /** The PNG bytes of a QR code holding text, 4 px a module with a quiet zone. */
    static byte[] png(String text) throws Exception {
        boolean[][] m = encode(text);
        int scale = 4;
        int quiet = 4;
        int px = (m.length + 2 * quiet) * scale;
        BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < px; y++) {
            for (int x = 0; x < px; x++) {
                int my = y / scale - quiet;
                int mx = x / scale - quiet;
                boolean d = my >= 0 && mx >= 0 && my < m.length && mx < m.length && m[my][mx];
                img.setRGB(x, y, d ? 0x000000 : 0xffffff);
            }
        }
        return Backend.png(img);
    }

    static boolean[][] encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int version = 1;
        while (dataCodewords(version) < bytes.length + 2) {
            version++;
            if (version > 6) {
                throw new IllegalArgumentException("text too long for a QR code: " + text);
            }
        }
        OrdersQr q = new OrdersQr(version);
        q.drawFunctions(version);
        q.drawData(q.withEcc(version, q.dataBits(version, bytes)));
        q.applyMask();
        q.drawFormat();
        return q.dark;
    }

    private static int dataCodewords(int v) {
        return TOTAL[v] - EC_PER_BLOCK[v] * BLOCKS[v];
    }

    private byte[] dataBits(int v, byte[] bytes) {
        int cap = dataCodewords(v);
        byte[] out = new byte[cap];
        int[] bit = {0};
        put(out, bit, 4, 4);
        put(out, bit, bytes.length, 8);
        for (byte x : bytes) {
            put(out, bit, x & 0xff, 8);
        }
        put(out, bit, 0, Math.min(4, cap * 8 - bit[0]));
        int i = (bit[0] + 7) / 8;
        for (int pad = 0xEC; i < cap; i++, pad ^= 0xEC ^ 0x11) {
            out[i] = (byte) pad;
        }
        return out;
    }

    private static void put(byte[] out, int[] bit, int value, int len) {
        for (int i = len - 1; i >= 0; i--, bit[0]++) {
            if (((value >>> i) & 1) != 0) {
                out[bit[0] >>> 3] |= (byte) (0x80 >>> (bit[0] & 7));
            }
        }
    }

    private byte[] withEcc(int v, byte[] data) {
        int blocks = BLOCKS[v];
        int ecLen = EC_PER_BLOCK[v];
        int per = data.length / blocks;
        byte[] divisor = divisor(ecLen);
        byte[][] ecc = new byte[blocks][];
        for (int b = 0; b < blocks; b++) {
            byte[] part = new byte[per];
            System.arraycopy(data, b * per, part, 0, per);
            ecc[b] = remainder(part, divisor);
        }
        byte[] out = new byte[TOTAL[v]];
        int k = 0;
        for (int i = 0; i < per; i++) {
            for (int b = 0; b < blocks; b++) {
                out[k++] = data[b * per + i];
            }
        }
        for (int i = 0; i < ecLen; i++) {
            for (int b = 0; b < blocks; b++) {
                out[k++] = ecc[b][i];
            }
        }
        return out;
    }

    private static byte[] divisor(int degree) {
        byte[] r = new byte[degree];
        r[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                r[j] = (byte) multiply(r[j] & 0xff, root);
                if (j + 1 < degree) {
                    r[j] ^= r[j + 1];
                }
            }
            root = multiply(root, 2);
        }
        return r;
    }

    private static byte[] remainder(byte[] data, byte[] divisor) {
        byte[] r = new byte[divisor.length];
        for (byte x : data) {
            int factor = (x ^ r[0]) & 0xff;
            System.arraycopy(r, 1, r, 0, r.length - 1);
            r[r.length - 1] = 0;
            for (int i = 0; i < r.length; i++) {
                r[i] ^= (byte) multiply(divisor[i] & 0xff, factor);
            }
        }
        return r;
    }

    private static int multiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private void set(int x, int y, boolean d) {
        dark[y][x] = d;
        function[y][x] = true;
    }

    private void drawFunctions(int v) {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        finder(3, 3);
        finder(size - 4, 3);
        finder(3, size - 4);
        if (v > 1) {
            int p = size - 7;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    set(p + dx, p + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }
        drawFormat();
    }

    private void finder(int cx, int cy) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int d = Math.max(Math.abs(dx), Math.abs(dy));
                int x = cx + dx;
                int y = cy + dy;
                if (x >= 0 && y >= 0 && x < size && y < size) {
                    set(x, y, d != 2 && d != 4);
                }
            }
        }
    }

    /** Format bits for level L (01) and mask 0. */
    private void drawFormat() {
        int data = 1 << 3;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(8, i, bit(bits, i));
        }
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(8, size - 15 + i, bit(bits, i));
        }
        set(8, size - 8, true);
    }

    private static boolean bit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    private void drawData(byte[] data) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!function[y][x] && i < data.length * 8) {
                        dark[y][x] = bit(data[i >>> 3], 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    private void applyMask() {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (!function[y][x] && (x + y) % 2 == 0) {
                    dark[y][x] = !dark[y][x];
                }
            }
        }
    }
}
