// Stand-in for the head unit's vendor Android audio/video channel manager (CBM) client.
package android.cbm;

public class CBManager {

    // one channel manager per unit, whichever client tells it
    private static boolean sSystemReady = false;

    public CBManager() {
    }

    public void systemReady() {
        synchronized (CBManager.class) {
            sSystemReady = true;
        }
    }
}
