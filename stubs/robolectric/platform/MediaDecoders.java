// Stands for the platform's media decoders: MediaPlayer learns from a file's own bytes what decoding gives (a PCM WAV file's duration), and a file no decoder reads does not prepare.
package platform;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public final class MediaDecoders {
    private MediaDecoders() {
    }

    /** Installs the decoders for this test (Robolectric resets them after each). */
    public static void install() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            // The descriptor is read where it stands and left open: it is the caller's.
            long duration = decodeWav(new FileInputStream(fd).getChannel(), offset);
            String decoded = "wav:" + duration;
            if (duration >= 0) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(decoded), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
            }
            return decoded;
        });
    }

    /** Duration in ms of the PCM WAV at offset in ch, or -1 when it is none. */
    static long decodeWav(FileChannel ch, long offset) {
        try {
            ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            ch.read(b, offset);
            if (!"RIFF".equals(text(b, 0)) || !"WAVE".equals(text(b, 8))) {
                return -1;
            }
            long at = offset + 12;
            long byteRate = 0;
            while (true) {
                b.clear();
                if (ch.read(b, at) < 8) {
                    return -1;
                }
                long size = b.getInt(4) & 0xffffffffL;
                if ("fmt ".equals(text(b, 0))) {
                    b.clear();
                    ch.read(b, at + 8);
                    byteRate = b.getInt(8) & 0xffffffffL;
                } else if ("data".equals(text(b, 0))) {
                    return byteRate == 0 ? -1 : size * 1000 / byteRate;
                }
                at += 8 + size + (size & 1);
            }
        } catch (IOException e) {
            return -1;
        }
    }

    private static String text(ByteBuffer b, int at) {
        byte[] four = new byte[4];
        for (int i = 0; i < 4; i++) {
            four[i] = b.get(at + i);
        }
        return new String(four, StandardCharsets.US_ASCII);
    }
}
