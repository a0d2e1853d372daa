/*
 * Runs a background loop that feeds one camera's video track from a MediaExtractor into a
 * MediaCodec decoder rendering onto the renderer's Surface. The thread starts paused; setSource
 * opens a camera's source, optionally seeks, configures the decoder and resumes the loop, and can
 * be called again to switch camera. After shouldEnd the loop stops at the next decoded buffer,
 * then either pauses and posts EXTRACTOR_MESSAGE_CHANGED to await another setSource, or releases
 * everything and posts EXTRACTOR_MESSAGE_EXIT.
 */
package com.bravavio.library.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import com.bravavio.library.song.MTSong;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MP4FrameExtractor implements Runnable{
    private Handler mHandler;
    public static final int EXTRACTOR_MESSAGE_CHANGED = 0;
    public static final int EXTRACTOR_MESSAGE_EXIT = 1;
    private static final int DEFAULT_NULL = -1;

    private static final boolean VERBOSE = false;

    private Context mContext;
    private MTSong mtSong;
    ByteBuffer[] decoderInputBuffers;
    MediaCodec decoder = null;
    MediaExtractor extractor = null;
    int trackIndex = 0;
    int inputChunk = 0;
    int decodeCount = 1;
    long frameSaveTime = 0;
    boolean outputDone = false;
    boolean inputDone = false;
    /**
     * Microseconds, as MediaCodec dequeue calls expect, so each wait lasts at most 10 ms.
     */
    final static int TIMEOUT_USEC = 10000;
    static MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /**
     * Starts true, so run blocks until setSource calls resumeThread.
     */
    private Boolean paused = true;

    private Object mPauseLock = new Object();

    private boolean mShouldEnd = false;
    private IMTGLRendererBase mRenderer;
    private boolean mChangingCam = false;

    public MP4FrameExtractor(MTSong song, Context context, Handler handler, IMTGLRendererBase rendererBase) throws Throwable {
        mContext = context;
        mtSong = song;
        mHandler = handler;
        mRenderer = rendererBase;
    }

    @Override
    public void run() {
        // An IOException while decoding restarts the loop
        while (true) {
            try {
                do {
                    synchronized (mPauseLock) {
                        // A loop rather than an if, so any wakeup while still paused goes back to
                        // waiting; an interrupt is swallowed and the wait resumes.
                        while (paused) {
                            try {
                                mPauseLock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    if (!outputDone) {
                        doExtract();
                    } else {
                        // mChangingCam is set only by shouldEnd(true): pause and tell the handler
                        // the old stream is done; outputDone stays true until setSource resets it.
                        if (mChangingCam) {
                            pauseThread();
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(EXTRACTOR_MESSAGE_CHANGED);
                            }
                        } else {
                            break;
                        }
                    }
                }while(true);
                // Reached when output has ended with no camera change pending; the handler is
                // cleared after EXIT is sent.
                release();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(EXTRACTOR_MESSAGE_EXIT);
                    mHandler = null;
                }
                return;
            }  catch (IOException ignored) {
            }
        }
    }

    /**
     * toTime is in milliseconds and is multiplied by 1000 for MediaExtractor.seekTo, which takes
     * microseconds; 0 or less skips the seek. Throws RuntimeException when the source has no video
     * track.
     */
    public void setSource(long toTime, int cam) throws IOException {
        mChangingCam = false;
        mShouldEnd = false;
        // Pausing first makes the run loop wait at its next pass rather than start another
        // doExtract while the decoder is replaced.
        pauseThread();
        releaseDecoderExtractor();
        try
        {
            extractor = new MediaExtractor();
            // Local songs use a file descriptor from the song's zip asset when one exists, else a
            // content Uri; streamed songs use the camera URL, retrying getURLForCamera with true
            // when false gives null.
            if (!mtSong.getVOD()) {
                AssetFileDescriptor afd = mtSong.getZipAssetFileDescriptorForCamera(cam,mContext);
                if (afd != null) {
                    extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),  afd.getLength());
                    // MediaExtractor lets the caller close the descriptor once setDataSource
                    // returns.
                    afd.close();
                } else {
                    extractor.setDataSource(mContext, mtSong.getUriForLocalCamera(cam, mContext), null);
                }

            } else {
                String url = mtSong.getURLForCamera(cam, false);
                if (url == null) {
                    url = mtSong.getURLForCamera(cam, true);
                }
                extractor.setDataSource(url);
            }
            trackIndex = selectTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found");
            }
            extractor.selectTrack(trackIndex);
            if (toTime!= DEFAULT_NULL && toTime>0) {
                // Seeks to the sync frame at or before the target, so decoding may begin slightly
                // before toTime.
                extractor.seekTo(toTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            // Fails early if the track carries no dimensions
            format.getInteger(MediaFormat.KEY_WIDTH);
            format.getInteger(MediaFormat.KEY_HEIGHT);
            String mime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);
            // Decoded frames go straight to the renderer's Surface rather than to byte buffers.
            decoder.configure(format, mRenderer.getSurface(), null, 0);
            decoder.start();
            decoderInputBuffers = decoder.getInputBuffers();
            inputDone = false;
            outputDone = false;
            resumeThread();
        } catch (IOException ex)
        {
            throw ex;
        }
    }


    private int selectTrack(MediaExtractor extractor)
    {
        // Select the first video track we find, ignore the rest.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }

    /**
     * One step per call: queues at most one input sample and takes at most one output buffer, each
     * waiting up to TIMEOUT_USEC.
     */
    void doExtract() throws IOException {
        long startWhen = System.nanoTime();
        {
            if (!inputDone) {
                int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    // A negative size means no more samples, so an empty end-of-stream buffer is
                    // queued and input stops.
                    if (chunkSize < 0) {
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0 /*flags*/);
                        inputChunk++;
                        try
                        {
                            // An IllegalStateException from advance is printed and ignored so
                            // decoding continues.
                            extractor.advance();
                        } catch(IllegalStateException e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!outputDone && decoder != null) {
                int decoderStatus = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                // No output yet, changed buffers or a new format need no action here; any other
                // negative status throws IOException, which run catches and uses to restart its
                // loop.
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                } else if (decoderStatus ==
                        MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                } else if (decoderStatus < 0) {
                    throw new IOException("unexpected result from decoder.dequeueOutputBuffer: " +  decoderStatus);
                } else { // decoderStatus >= 0

                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                    boolean doRender = (info.size != 0);
                    decoder.releaseOutputBuffer(decoderStatus, doRender);
                    if (doRender) {
                        // Passes the frame's presentation time in microseconds to the renderer
                        // after the frame has been sent to the Surface.
                        mRenderer.decodeWaitNewImage(info.presentationTimeUs);
                        frameSaveTime = System.nanoTime() - startWhen;
                        decodeCount++;
                    }
                    // shouldEnd takes effect only here, after the next output buffer.
                    if (mShouldEnd) {
                        outputDone = true;
                    }
                }

            }

        }
    }

    public synchronized void resumeThread() {
        synchronized (mPauseLock) {
            paused = false;
            mPauseLock.notifyAll();
        }
    }

    /**
     * Only sets the flag; the loop pauses at its next check, not in the middle of doExtract.
     */
    public synchronized void pauseThread() {
        synchronized (mPauseLock) {
            paused = true;
            mPauseLock.notifyAll();
        }
    }

    public synchronized boolean getPaused() {
        synchronized (mPauseLock) {
            return paused;
        }
    }

    private void releaseDecoderExtractor() {
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * changingCamera chooses between pausing for a new source and exiting once output ends.
     */
    public void shouldEnd(boolean changingCamera) {
        mShouldEnd = true;
        mChangingCam = changingCamera;
    }

    private void release() {
        if (mRenderer != null) {
            mRenderer = null;
        }
        releaseDecoderExtractor();
    }
}
