/*
 * Decodes one event from a byte buffer: a two-letter tag, a type as four hex digits and, for
 * progress, two more hex digits. Each handler checks its tag, checks that its fields fit within
 * the given length, calls the matching EventCallback method and returns the index just past the
 * event. processEvent tries the four tags in turn and returns on the first match. No state is kept
 * between calls.
 */
package com.galsadex.dfu;

import android.util.Log;

public class EventParser {

    private static final String TAG = EventParser.class.getSimpleName();

    private boolean DBG = false;

    /**
     * The returned position is an absolute buffer index just past the matched event. It is -1 when
     * no tag matches or the event's fields are cut short.
     */
    public int processEvent(byte[] buffer, int offset, int length, EventCallback cb) {
        int pos;
        if (DBG) {
            String buf_dump = new String(buffer, offset, length);
            Log.e(TAG, buf_dump);
            Log.e(TAG, String.format("offset=%d, len=%d", offset, length));
        }
        // The tags differ, so at most one handler can match.
        if ((pos = processDfuStartEvent(buffer, offset, length, cb)) > 0) return pos;
        if ((pos = processDfuProgressEvent(buffer, offset, length, cb)) > 0) return pos;
        if ((pos = processDfuCompleteEvent(buffer, offset, length, cb)) > 0) return pos;
        if ((pos = processDfuFail(buffer, offset, length, cb)) > 0) return pos;

        return -1;
    }

    public int processDfuStartEvent(byte[] buffer, int offset, int length, EventCallback cb) {
        int pos;
        if ((pos = checkTag(Constants.EVT_DFU_START, buffer, offset, length)) < 0) return pos;
        // pos is absolute, so it is compared with offset + length: DS0001 at offset 10 with length
        // 6 gives pos 12, 16 is not beyond 16, type 1, and 16 is returned.
        if (pos + 4 > offset + length) return -1;
        int type = Utils.convertHexStrToShort(buffer, pos);
        pos += 4;

        cb.onDfuUpdateStart(type);
        
        return pos;
    }

    public int processDfuProgressEvent(byte[] buffer, int offset, int length, EventCallback cb) {
        int pos;
        if ((pos = checkTag(Constants.EVT_DFU_PROGRESS, buffer, offset, length)) < 0) return pos;
        if (pos + 6 > offset + length) return -1;
        int type = Utils.convertHexStrToShort(buffer, pos);
        pos += 4;

        // The byte is widened to int with its sign, so digits 80 to FF give -128 to -1.
        int progress = Utils.convertHexStrToByte(buffer, pos);
        pos += 2;

        cb.onDfuUpdateProgress(type, progress);

        return pos;
    }

    public int processDfuCompleteEvent(byte[] buffer, int offset, int length, EventCallback cb) {
        int pos;
        if ((pos = checkTag(Constants.EVT_DFU_COMPLETE, buffer, offset, length)) < 0) return pos;
        if (pos + 4 > offset + length) return -1;
        int type = Utils.convertHexStrToShort(buffer, pos);
        pos += 4;

        cb.onDfuUpdateComplete(type);

        return pos;
    }

    public int processDfuFail(byte[] buffer, int offset, int length, EventCallback cb) {
        int pos;
        if ((pos = checkTag(Constants.EVT_DFU_FAIL, buffer, offset, length)) < 0) return pos;
        if (pos + 4 > offset + length) return -1;
        int type = Utils.convertHexStrToShort(buffer, pos);
        pos += 4;

        cb.onDfuUpdateFail(type);

        return pos;
    }

    /**
     * Returns the absolute index just past the tag, or -1 if fewer than tag-length bytes remain or
     * any byte differs.
     */
    protected int checkTag(String tag, byte[] buffer, int offset, int length) {
        int i = 0;
        byte[] tagBytes = tag.getBytes();
        int tl = tagBytes.length;
        if (tl > length) {
            return -1;
        }
        for (i = offset; i < offset + tl; i++) {
            if (buffer[i] != tagBytes[i - offset]) {
                return -1;
            }
        }
        return i;
    }

}
