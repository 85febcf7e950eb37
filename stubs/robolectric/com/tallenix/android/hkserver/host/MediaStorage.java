// Stand-in for a USB stick or SD card as the unit's Android mounts it, and for what Android's media framework decodes from the files on it.
package com.tallenix.android.hkserver.host;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemProperties;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A storage device with files on it. {@link #plugIn()} mounts a RAM disk at the device's path (so
 * it shows in /proc/mounts, as vold's mount would), writes the files, gives the device its
 * DEVID.&lt;path&gt; property and its StatFs figures and sends ACTION_MEDIA_MOUNTED; {@link #pullOut()}
 * sends ACTION_MEDIA_EJECT and unmounts it. Mounting needs root, best in a private mount namespace
 * (README, "Stand-ins").
 *
 * <p>Media files hold their stream facts as text ({@link #track}, {@link #video}); the media
 * framework's part reads them from the file as a decoder would: a player opened on the file gets its
 * duration, a metadata retriever its tags and the cover picture a track is given ({@link #cover}).
 * A file with no such facts cannot be decoded: opening it in a player fails with the IOException
 * Android's player gives for an unsupported file.
 */
public final class MediaStorage {
    private static final String DURATION = "duration";
    /** When the files were copied onto the device: one time for all of them. */
    private static final long COPIED = 1_600_000_000_000L;

    /** Files on every plugged-in device: content -> path, for players opened by descriptor. */
    private static final Map<String, String> sPathByContent = new ConcurrentHashMap<>();
    /** Decoded stream facts of every plugged-in media file, by path. */
    private static final Map<String, Properties> sDecoded = new ConcurrentHashMap<>();

    private final String mPath;
    private final String mLabel;
    private final Map<String, String> mFiles = new LinkedHashMap<>();
    /** The cover pictures in the tags of this device's tracks, by file name. */
    private final Map<String, byte[]> mCovers = new ConcurrentHashMap<>();
    private boolean mMounted = false;
    /** The GPIO input that reads 0 while the card is in its slot (an SD card), or -1. */
    private int mCardDetect = -1;

    public MediaStorage(String path) {
        mPath = path;
        mLabel = "stick" + path.replace('/', '_');
    }

    public String path() {
        return mPath;
    }

    public String pathOf(String name) {
        return mPath + "/" + name;
    }

    /** A card in a slot whose detect line is this GPIO input (low while the card is in). */
    public MediaStorage cardDetect(int port) {
        mCardDetect = port;
        return this;
    }

    /** An audio file with its length in ms and its tags (null leaves a tag out). */
    public MediaStorage track(String name, int durationMs, String title, String artist, String album) {
        StringBuilder sb = new StringBuilder("# audio " + name + "\n" + DURATION + "=" + durationMs + "\n");
        tag(sb, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        tag(sb, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        tag(sb, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        return file(name, sb.toString());
    }

    /** A cover picture (image file bytes) in the tags of this track, added with {@link #track}. */
    public MediaStorage cover(String name, byte[] picture) {
        mCovers.put(name, picture);
        if (mMounted) {
            ShadowMediaRetriever.setPicture(pathOf(name), picture);
        }
        return this;
    }

    /** A video file with its length in ms. */
    public MediaStorage video(String name, int durationMs) {
        return file(name, "# video " + name + "\n" + DURATION + "=" + durationMs + "\n");
    }

    /** Any other file (a picture, lyrics, a damaged track) with this text (unique on the device). */
    public MediaStorage file(String name, String text) {
        mFiles.put(name, text);
        if (mMounted) {
            write(name, text);
        }
        return this;
    }

    /** Mounts the device, writes its files and tells the system it is mounted. */
    public void plugIn() throws IOException, InterruptedException {
        installDecoder();
        if (mCardDetect >= 0) {
            ShadowHkOSLib.setInput(mCardDetect, 0);
        }
        new File(mPath).mkdirs();
        run("mount", "-t", "tmpfs", "-o", "size=16m", mLabel, mPath);
        mMounted = true;
        for (Map.Entry<String, String> f : mFiles.entrySet()) {
            write(f.getKey(), f.getValue());
        }
        SystemProperties.set("DEVID." + mPath, mLabel);
        File root = new File(mPath);
        int free = blocks(root.getUsableSpace());
        ShadowStatFs.registerStats(mPath, blocks(root.getTotalSpace()), free, free);
        broadcast(Intent.ACTION_MEDIA_MOUNTED);
    }

    /** Takes the device out: the system is told it is going, then it is unmounted. */
    public void pullOut() throws IOException, InterruptedException {
        if (mCardDetect >= 0) {
            ShadowHkOSLib.setInput(mCardDetect, 1);
        }
        broadcast(Intent.ACTION_MEDIA_EJECT);
        remove();
    }

    /** Unmounts without telling anyone (a run's cleanup) and removes the mount point. */
    public void remove() throws IOException, InterruptedException {
        if (mMounted) {
            mMounted = false;
            SystemProperties.set("DEVID." + mPath, "");
            ShadowStatFs.unregisterStats(mPath);
            for (String name : mFiles.keySet()) {
                sPathByContent.values().remove(pathOf(name));
                sDecoded.remove(pathOf(name));
                ShadowMediaRetriever.setPicture(pathOf(name), null);
            }
            run("umount", "-l", mPath);
        }
        new File(mPath).delete();
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    private void broadcast(String action) {
        HkHost.app().sendBroadcast(new Intent(action, Uri.parse("file://" + mPath)));
    }

    private void write(String name, String text) {
        File file = new File(pathOf(name));
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            file.setLastModified(COPIED);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        sPathByContent.put(text, file.getPath());
        Properties facts = decode(text);
        if (facts != null) {
            sDecoded.put(file.getPath(), facts);
            for (String key : facts.stringPropertyNames()) {
                if (!key.equals(DURATION)) {
                    ShadowMediaMetadataRetriever.addMetadata(file.getPath(), Integer.parseInt(key),
                            facts.getProperty(key));
                }
            }
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, facts.getProperty(DURATION));
            ShadowMediaRetriever.setPicture(file.getPath(), mCovers.get(name));
        } else {
            ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()),
                    new IOException("setDataSourceFD failed."));
        }
    }

    private static void tag(StringBuilder sb, int key, String value) {
        if (value != null) {
            sb.append(key).append('=').append(value).append('\n');
        }
    }

    /** The stream facts a decoder finds in the file's text, or null when it holds none. */
    private static Properties decode(String text) {
        Properties p = new Properties();
        try {
            p.load(new StringReader(text));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return p.getProperty(DURATION) != null ? p : null;
    }

    /**
     * The media framework's side: a player opened by descriptor (as MultiPlayer opens files) is
     * known by the file it reads, and gets the duration decoded from that file.
     */
    private static void installDecoder() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
                int n = new FileInputStream(fd).getChannel().read(buf, 0);
                String path = sPathByContent.get(new String(buf.array(), 0, Math.max(n, 0),
                        StandardCharsets.UTF_8));
                return path != null ? path : fd + ":" + offset;
            } catch (IOException e) {
                return fd + ":" + offset;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (Map.Entry<String, Properties> f : sDecoded.entrySet()) {
                if (DataSource.toDataSource(f.getKey()).equals(source)) {
                    return new ShadowMediaPlayer.MediaInfo(
                            Integer.parseInt(f.getValue().getProperty(DURATION)), 50);
                }
            }
            return null;
        });
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed (mounting the "
                    + "storage needs root in a private mount namespace): " + out);
        }
    }
}
