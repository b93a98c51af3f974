package com.jalvizo.imoji.database;

import com.jalvizo.imoji.util.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Use this class to make sure that only one process accesses the database at a time,
 * by holding an exclusive lock on a shared lock file while the transaction runs.
 */
public abstract class ProcessSafeDbTransaction implements Runnable {

    /**
     * Resolved once at class load, so Utils must already hold a context.
     */
    private static final String LOCK_FILE = Utils.getContext().getFilesDir() + File.separator + "imoji_db.lock";

    public static synchronized void executeTransaction(ProcessSafeDbTransaction transaction) {
        try {
            File file = new File(LOCK_FILE);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            FileChannel channel = raf.getChannel();

            FileLock lock;
            // Blocks until no other process holds this file's lock, so only one transaction runs
            // at a time.
            lock = channel.lock();
            try {
                transaction.run();
            } finally {
                try {
                    lock.release();
                } finally {
                    channel.close();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
