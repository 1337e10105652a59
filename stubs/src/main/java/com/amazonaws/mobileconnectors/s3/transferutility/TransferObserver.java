// Stand-in for the AWS Mobile SDK's S3 transfer observer. The upload's outcome is kept until a
// listener is set, then delivered once on the main thread: progress (when the file is not empty)
// and COMPLETED, or onError and FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TransferListener listener;
    private boolean finished;
    private boolean delivered;
    private long bytesTotal;
    private Exception error;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    /** Stops every callback to the listener set before. */
    public synchronized void cleanTransferListener() {
        listener = null;
    }

    /** Called by the copying thread when the upload has ended; error is null on success. */
    void finish(long bytesTotal, Exception error) {
        synchronized (this) {
            this.bytesTotal = bytesTotal;
            this.error = error;
            finished = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        TransferListener target;
        synchronized (this) {
            if (!finished || listener == null || delivered) {
                return;
            }
            delivered = true;
            target = listener;
        }
        if (error == null) {
            if (bytesTotal > 0) {
                target.onProgressChanged(id, bytesTotal, bytesTotal);
            }
            target.onStateChanged(id, TransferState.COMPLETED);
        } else {
            target.onError(id, error);
            target.onStateChanged(id, TransferState.FAILED);
        }
    }
}
