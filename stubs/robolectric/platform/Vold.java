// Stands for the platform's volume daemon: it mounts a folder as a storage device (the DEVID.<path> property, the StatFs figures, the MEDIA_MOUNTED broadcast) and ejects it again.
package platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public final class Vold {
    private static int sNextId = 1;

    private Vold() {
    }

    /** Mounts the folder at path (made if missing) and announces it. */
    public static void mount(Context context, String path) {
        File dir = new File(path);
        dir.mkdirs();
        SystemProperties.set("DEVID." + path, "vol" + (sNextId++));
        int total = (int) Math.min(Integer.MAX_VALUE, dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
        int free = (int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(path, total, free, free);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
    }

    /** Ejects the storage at path: it is announced gone, then unmounted. */
    public static void eject(Context context, String path) {
        SystemProperties.set("DEVID." + path, "");
        ShadowStatFs.unregisterStats(path);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file://" + path)));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://" + path)));
    }
}
