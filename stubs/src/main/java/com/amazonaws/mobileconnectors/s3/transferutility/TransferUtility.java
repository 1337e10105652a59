// Stand-in for the AWS Mobile SDK's S3 transfer utility, written from this app's callers: upload
// copies the file to the stand-in bucket folder (<standin.s3>/<bucket>/<key>) on a background
// thread and reports through the returned observer.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public TransferUtility(AmazonS3Client s3, Context context) {
    }

    public TransferObserver upload(String bucket, String key, final File file,
                                   CannedAccessControlList cannedAcl) {
        final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement());
        final File target = AmazonS3Client.objectFile(bucket, key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
                    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    observer.finish(target.length(), null);
                } catch (Exception e) {
                    observer.finish(0, e);
                }
            }
        }, "transfer-upload").start();
        return observer;
    }
}
