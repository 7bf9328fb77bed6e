package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** Reads the game's class-path resources and keeps numbered records in the record store. */
final class ResourceLoader {
    private static MIDlet midlet;

    private ResourceLoader() {
    }

    static void bind(MIDlet m) {
        midlet = m;
    }

    /** The whole resource, or null when it is missing. */
    static byte[] readBytes(String path) {
        return readBytes(path, -1);
    }

    /** At most size bytes of the resource (all of it for a negative size), or null when it is missing. */
    static byte[] readBytes(String path, int size) {
        InputStream in = null;
        try {
            in = midlet.getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((size < 0 || out.size() < size)
                    && (n = in.read(buffer, 0, size < 0 ? buffer.length : Math.min(buffer.length, size - out.size()))) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Length of the resource in bytes, 0 when it is missing. */
    static int sizeOf(String path) {
        byte[] data = readBytes(path);
        return data == null ? 0 : data.length;
    }

    /** The resource as 16-bit little-endian values. */
    static short[] loadShorts(String path) {
        byte[] data = readBytes(path);
        short[] out = new short[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) (data[2 * i] & 255 | data[2 * i + 1] << 8);
        }
        return out;
    }

    /** The image, or null when it is missing or cannot be decoded. */
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Record id's data, or null when it was never written. */
    static byte[] readRecord(int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("rec" + id, false);
            return store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    /** Stores the first size bytes of data as record id; false when the store refuses. */
    static boolean writeRecord(int id, byte[] data, int size) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("rec" + id, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, size);
            } else {
                store.setRecord(1, data, 0, size);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
