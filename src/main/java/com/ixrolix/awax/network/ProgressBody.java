/*
 * Counts download progress for a response body without changing what it delivers: type and length
 * come from the wrapped body, and reading goes through one counting source. The first source()
 * call builds that source and later calls return the same one, so the running total covers every
 * read of the body.
 */
package com.ixrolix.awax.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and posts an EventProgressDownload for every chunk read, the last one
 * with isDone set once the source is exhausted.
 */
public class ProgressBody extends ResponseBody {

    private final ResponseBody responseBody;
    private BufferedSource bufferedSource;

    public ProgressBody(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @NonNull
    @Override
    public BufferedSource source() {
        // Built once and reused; a second wrapper would restart the count at zero and skip bytes
        // the first already buffered.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 means the source is exhausted; it adds nothing, so the last
                    // event repeats the final total with isDone true.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // contentLength() is -1 when the length is unknown, so listeners can't always
                    // turn these counts into a percentage.
                    EventBus.getDefault().post(new EventProgressDownload(totalBytesRead, contentLength(), bytesRead == -1));
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
