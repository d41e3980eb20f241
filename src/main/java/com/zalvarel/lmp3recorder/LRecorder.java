/*
 * Records mono 16-bit PCM from the microphone at 16 kHz. start opens an AudioRecord and a worker
 * thread that writes each buffer into a WAV file and posts the buffer's peak level to the
 * AmplitudeListener on the main thread. The volatile recording flag ends the loop: stop clears it
 * and waits while the thread writes the final header and releases the recorder. start must come
 * before stop.
 */
package com.zalvarel.lmp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zalvarel.lmp3recorder.listener.AmplitudeListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone, mono 16-bit PCM, into a WAV file on a thread of its own, and reports
 * the level of each buffer to the AmplitudeListener on the main thread.
 */
public class LRecorder {

    public static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AmplitudeListener amplitudeListener;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;

    public void setAmplitudeListener(AmplitudeListener amplitudeListener) {
        this.amplitudeListener = amplitudeListener;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start(final File file) {
        // The buffer holds at least a tenth of a second: 16000 / 10 samples × 2 bytes = 3200
        // bytes, or the platform minimum if that is larger.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The byte size is halved because each 16-bit sample takes two bytes; a
                    // 3200-byte buffer gives reads of 1600 samples.
                    record(file, bufferSize / 2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Ends the recording; the WAV file is complete when this returns.
     */
    public void stop() {
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void record(File file, int samples) throws IOException {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        // A placeholder header with zero lengths reserves the first 44 bytes; the real lengths are
        // written over it once the loop ends.
        out.write(wavHeader(0));
        short[] buffer = new short[samples];
        ByteBuffer bytes = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        int dataLength = 0;
        try {
            while (recording) {
                int read = audioRecord.read(buffer, 0, samples);
                // A read of zero, or an error code, writes nothing and loops back to check the
                // flag.
                if (read <= 0)
                    continue;
                int peak = 0;
                bytes.clear();
                for (int i = 0; i < read; i++) {
                    bytes.putShort(buffer[i]);
                    peak = Math.max(peak, Math.abs(buffer[i]));
                }
                out.write(bytes.array(), 0, read * 2);
                dataLength += read * 2;
                // The peak magnitude scaled to 0–1; a peak of 16384 gives about 0.5, and Math.abs
                // of −32768 gives 32768, which min caps at 1.
                final float amplitude = Math.min(1f, peak / 32767f);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (amplitudeListener != null)
                            amplitudeListener.onAmplitude(amplitude);
                    }
                });
            }
            out.seek(0);
            out.write(wavHeader(dataLength));
        } finally {
            out.close();
            audioRecord.stop();
            audioRecord.release();
        }
    }

    private static byte[] wavHeader(int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + data bytes (the file size minus 8). Format 1 is PCM, with 1
        // channel, a byte rate of 32000 (16000 × 2), block align 2 and 16 bits per sample.
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataLength);
        return header.array();
    }
}
