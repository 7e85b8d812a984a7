/*
 * Reads numbered resources from the packed file /res/data.res, which holds a leading int giving
 * the size of the rest, then a table of int offsets indexed by resource number, then the records.
 * Constructing an instance only moves the shared static stream to one record. Each loader
 * constructs one and then reads from that stream, so lookups must not interleave. Mode 0 caches
 * the file once in data, while mode 1 reopens it for each lookup.
 */
package com.jalvirel.mad;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ResourceArchive {
    static {
        MultiME.classLoaded("com.jalvirel.mad.f");
    }

    private static int mode = 1;
    private static DataInputStream stream = null;
    private static int language = 0;
    private static byte[] data = null;

    ResourceArchive(int resIndex) {
        try {
            // Only the first mode-0 lookup reads the file; every later lookup reuses the cached
            // bytes.
            if (mode == 0 && data == null) {
                DataInputStream fileStream = new DataInputStream(MultiME.getResourceAsStream(getClass(), "/res/data.res", "com.jalvirel.mad.f"));
                data = new byte[fileStream.readInt()];
                fileStream.readFully(data);
                fileStream.close();
            }
            // The stream of the previous lookup is closed before a new one takes its place.
            if (stream != null) {
                stream.close();
            }
            if (mode == 0) {
                stream = new DataInputStream(
                        new ByteArrayInputStream(data));
            } else if (mode == 1) {
                stream = new DataInputStream(MultiME.getResourceAsStream(getClass(), "/res/data.res", "com.jalvirel.mad.f"));
                // Skipping the size header leaves this stream where the mode-0 stream starts, so
                // the offset arithmetic below serves both modes.
                stream.readInt();
            }
            // read the resource's offset from the table, then jump to its data
            stream.skipBytes(resIndex * 4);
            int offset = stream.readInt();
            // offset counts from the start of the file, and (resIndex+2)*4 bytes are already
            // consumed. Example: resIndex 3 and offset 100 give a skip of 80 bytes.
            int diff = offset - (resIndex + 2) * 4;
            stream.skipBytes(diff);
        } catch (Exception e) {
            MultiME.out.println("UMAD -->> " + e.toString());
        }
    }

    /**
     * With no stream reference, the next lookup opens a stream in the new mode; data stays cached,
     * so going back to mode 0 does not reload the file.
     */
    public static final void setMode(int newMode) {
        mode = newMode;
        stream = null;
    }

    public static final Image loadImage(int resIndex) {
        Image image = null;
        try {
            new ResourceArchive(resIndex);
            // An image record is an int byte count followed by the encoded image; any failure
            // gives null.
            byte[] array = new byte[stream.readInt()];
            stream.readFully(array);
            image = Image.createImage(array, 0, array.length);
        } catch (Exception e) {
            MultiME.out.println("UMAD -->> " + e.toString());
        }
        return image;
    }

    public static final String loadString(int resIndex) {
        String result = null;
        try {
            new ResourceArchive(resIndex);
            String text = stream.readUTF();
            // Segments split by '|' are one per language. For example, with "Yes|Oui|Ja", language
            // 1 gives "Oui", and 2 gives "Ja" through the last-segment branch. Language 3 ends the
            // loop at i 2 and gives "Bad Language", while text without '|' comes back whole.
            if (text.indexOf("|") != -1) {
                int start = 0;
                int end = text.indexOf("|");
                int i = 0;
                for (; i != language && end != -1; end = text.indexOf("|", end + 1)) {
                    start = end + 1;
                    i++;
                }
                if (i == language) {
                    if (end != -1) {
                        text = text.substring(start, end);
                    } else {
                        text = text.substring(start);
                    }
                } else {
                    text = "Bad Language";
                }
            }
            result = text;
        } catch (Exception e) {
        }
        return result;
    }

    public static final byte[] loadBytes(int resIndex) {
        byte[] result = null;
        try {
            new ResourceArchive(resIndex);
            byte[] array = new byte[stream.readInt()];
            stream.readFully(array);
            result = array;
        } catch (Exception e) {
        }
        return result;
    }

    public static final int getLanguage() {
        return language;
    }

    public static final void setLanguage(int newLang) {
        language = newLang;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("com.jalvirel.mad.f");

        mode = 1;
        stream = null;
        language = 0;
        data = null;
    }

    public static void staticSuperCleaningRoutine() {

        // Unlike the initial value 1, this leaves mode 0, so the next lookup caches the whole file
        // unless setMode runs first.
        mode = 0;
        stream = null;
        language = 0;
        data = null;
    }
}
