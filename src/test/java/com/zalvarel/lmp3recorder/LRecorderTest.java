/*
 * Records about one second with LRecorder and checks the level it reports and the WAV file it
 * writes. The amplitude listener gets levels as fractions of full scale. The file is read back as
 * little-endian, so the standard 44-byte header can be checked field by field: RIFF size, mono,
 * sample rate and 16-bit samples. The data size, at two bytes per mono sample, then gives the
 * recorded length in seconds.
 */
package com.zalvarel.lmp3recorder;

import com.normedex.readingphone_district.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The recording's WAV file and the level it reports, from the microphone of AppTestSupport. */
@RunWith(RobolectricTestRunner.class)
public class LRecorderTest extends AppTestSupport {

    @Test
    public void recordsAWavOfTheRecordedLengthAndReportsTheLevel() throws Exception {
        List<Float> levels = new ArrayList<>();
        File file = File.createTempFile("rec", ".wav");
        LRecorder recorder = new LRecorder();
        recorder.setAmplitudeListener(levels::add);
        recorder.start(file);
        assertTrue(recorder.isRecording());
        Thread.sleep(1000);
        // Stopping finishes the file, so the header sizes can be checked only after this call.
        recorder.stop();
        assertFalse(recorder.isRecording());
        waitUntil(() -> !levels.isEmpty());
        assertEquals(0.5f, levels.get(0), 0.01f); // the tone is half the full scale

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // The RIFF chunk size counts every byte after its first eight.
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals(1, wav.getShort(22)); // mono
        assertEquals(LRecorder.SAMPLE_RATE, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        int data = wav.getInt(40);
        // The data chunk fills the rest of the file after the 44-byte header.
        assertEquals(wav.capacity() - 44, data);
        double seconds = data / 2.0 / LRecorder.SAMPLE_RATE;
        // The range allows for start and stop delays around the one-second sleep.
        assertTrue("recorded " + seconds + " s", seconds >= 0.9 && seconds <= 1.5);
    }
}
