package com.ss.android.socialbase.downloader.worker;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * Redirects an entry to a second sink. The next call to entry.sink.write goes to second.
 */
class TeeSegmentSink implements ChunkSink {
    private final ChunkSink first;
    private final ChunkSink second;

    @Override
    public void write(@NonNull DataBlock segment) throws IOException {
        // 把 segment 的接收者改为第二个接收者
        segment.sink = second;
        // 把刚刚那个entry提交给第一个接收者
        first.write(segment);
    }

    TeeSegmentSink(ChunkSink first, ChunkSink second) {
        this.first = first; //第一个接收者
        this.second = second; //第二个接收者
    }
}
