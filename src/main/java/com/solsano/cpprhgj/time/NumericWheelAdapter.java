/*
 * Maps a zero-based wheel index to min + index. With min 1 and max 12 there are 12 items, and
 * index 0 shows "1", or "01" with format "%02d". Indexes outside 0..count-1 give null.
 */
package com.solsano.cpprhgj.time;

/** The whole numbers from min to max, for a WheelView. */
public class NumericWheelAdapter implements WheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? (format == null ? Integer.toString(min + index) : String.format(format, min + index)) : null;
    }

    @Override
    public int getMaximumLength() {
        // Counts the digits and sign of the unformatted ends only, e.g. min -5 and max 3 give 2.
        return Math.max(Integer.toString(min).length(), Integer.toString(max).length());
    }
}
