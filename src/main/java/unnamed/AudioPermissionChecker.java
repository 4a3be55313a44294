/*
 * Probes the microphone with a short 44.1 kHz mono 16-bit recording and returns true only if
 * recording starts and a read returns data; any exception counts as no access.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Whether the microphone can really record: some ROMs report the permission as granted and then
 * deliver nothing, so this opens the microphone and reads from it.
 */
public class AudioPermissionChecker {
    public static boolean hasPermission() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            return record.read(new byte[Math.max(size, 1024)], 0, Math.max(size, 1024)) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            // Released on every path, including the early false and exceptions, so the microphone
            // is freed.
            if (record != null) {
                record.release();
            }
        }
    }
}
