/*
 * Stand-in for Google's APK expansion zip library (com.android.vending.expansion.zipfile, not
 * served by any registry): reads the zip's central directory and hands out a descriptor of an
 * uncompressed (stored) entry at its data offset inside the zip, as the media APIs need.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Indexes only stored entries and offers only descriptors; Google's ZipResourceFile also indexes
 * compressed entries and can read them through getInputStream, which this stub does not have.
 */
public class ZipResourceFile {
    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
    private static final int CENTRAL_DIRECTORY_ENTRY = 0x02014b50;
    private static final int STORED = 0;

    private final File mFile;
    // entry name -> {data offset, length} of the stored entries
    private final HashMap<String, long[]> mEntries = new HashMap<String, long[]>();

    public ZipResourceFile(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        RandomAccessFile zip = new RandomAccessFile(mFile, "r");
        try {
            ByteBuffer end = read(zip, Math.max(0, zip.length() - 22 - 0xFFFF), (int) Math.min(zip.length(), 22 + 0xFFFF));
            int eocd = end.limit() - 22;
            while (eocd >= 0 && end.getInt(eocd) != END_OF_CENTRAL_DIRECTORY) {
                eocd--;
            }
            if (eocd < 0) {
                throw new IOException("not a zip file: " + zipFileName);
            }
            int count = end.getShort(eocd + 10) & 0xFFFF;
            ByteBuffer dir = read(zip, end.getInt(eocd + 16) & 0xFFFFFFFFL, end.getInt(eocd + 12));
            int pos = 0;
            for (int i = 0; i < count && dir.getInt(pos) == CENTRAL_DIRECTORY_ENTRY; i++) {
                int method = dir.getShort(pos + 10) & 0xFFFF;
                long size = dir.getInt(pos + 20) & 0xFFFFFFFFL;
                int nameLength = dir.getShort(pos + 28) & 0xFFFF;
                int extraLength = dir.getShort(pos + 30) & 0xFFFF;
                int commentLength = dir.getShort(pos + 32) & 0xFFFF;
                long localHeader = dir.getInt(pos + 42) & 0xFFFFFFFFL;
                byte[] name = new byte[nameLength];
                dir.position(pos + 46);
                dir.get(name);
                if (method == STORED) {
                    ByteBuffer local = read(zip, localHeader, 30);
                    long dataOffset = localHeader + 30 + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
                    mEntries.put(new String(name, "UTF-8"), new long[] { dataOffset, size });
                }
                pos += 46 + nameLength + extraLength + commentLength;
            }
        } finally {
            zip.close();
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        long[] entry = mEntries.get(assetPath);
        if (entry == null) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry[0], entry[1]);
        } catch (IOException e) {
            return null;
        }
    }
}
