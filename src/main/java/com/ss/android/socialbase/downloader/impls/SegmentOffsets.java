/*
 * Parses a delimited list of whole numbers once at construction and serves them as retry delays,
 * picking an entry by 1-based retry index. When the input is empty or any part fails to parse, no
 * list is kept and every delay is 0.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.RetryDelayCalculator;

public class SegmentOffsets implements RetryDelayCalculator {
    /**
     * null after empty or unparsable input; otherwise holds at least one value.
     */
    private final long[] offsets;

    public SegmentOffsets(String value) {
        this.offsets = this.parseOffsets(value);
    }

    private long[] parseOffsets(String value) {
        if(TextUtils.isEmpty(value)) {
            return null;
        } else {
            try {
                // String.split drops trailing empty strings, so a trailing separator adds no part;
                // input made only of separators gives zero parts.
                String[] parts = value.split(decodeText(0, 1, 3858));
                if(parts.length == 0) {
                    return null;
                } else {
                    long[] parsed = new long[parts.length];

                    for(int i = 0; i < parts.length; ++i) {
                        // A non-numeric part throws NumberFormatException, caught below, so the
                        // whole list is dropped, not just that part; spaces are not trimmed, so "
                        // 5" fails.
                        parsed[i] = Long.parseLong(parts[i]);
                    }

                    return parsed;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // Returns the entry for the 1-based index, clamped to the parsed range.
    @Override
    public long calculateRetryDelay(int index, int count) {
        if(this.offsets != null && this.offsets.length > 0) {
            // Example with offsets {100, 200, 300}: index 0 or 1 gives 100, index 2 gives 200, and
            // index 7 is clamped to 300.
            int position = index - 1;
            if(position < 0) {
                position = 0;
            }

            if(position > this.offsets.length - 1) {
                position = this.offsets.length - 1;
            }

            return this.offsets[position];
        } else {
            return 0L;
        }
    }

    private static short[] encodedChars = {3902};

    // Decodes the chars in [start, end) of encodedChars, each XOR-ed with the key.
    private static String decodeText(int start, int end, int key) {
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
