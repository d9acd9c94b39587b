/*
 * Keeps a table from lower-case file extensions to the byte patterns a file of that type may start
 * with, filled once in the static block. matchesSignature reads at most the first 16 bytes of the
 * chosen file. It accepts the file when any pattern of any named extension fits. isExempt tells
 * callers which extensions the table does not cover. Extensions of one family, such as jpg, jpeg
 * and jpe, share the same pattern array.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ChosenFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Checks that a file's first bytes (its magic number) are those of a file type, so a file renamed
 * to an allowed extension is not sent.
 */
public class FileSignatureChecker {

    /**
     * One way a file type can start: all parts must match.
     */
    private static final class Signature {
        /**
         * offsets[i] is where parts[i] must start in the header; both arrays have one entry per
         * part.
         */
        final int[] offsets;
        final byte[][] parts;

        Signature(int[] offsets, byte[][] parts) {
            this.offsets = offsets;
            this.parts = parts;
        }

        boolean matches(byte[] header, int length) {
            for (int i = 0; i < parts.length; i++) {
                // A header too short for a part fails instead of reading past it, e.g. a 5-byte
                // file never matches the 8-byte png pattern.
                if (offsets[i] + parts[i].length > length) {
                    return false;
                }
                for (int j = 0; j < parts[i].length; j++) {
                    if (header[offsets[i] + j] != parts[i][j]) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Covers the furthest byte any pattern needs: "WEBP" and "AVI " at offset 8 end at byte 12.
     */
    private static final int HEADER_LENGTH = 16;
    private static final Map<String, Signature[]> SIGNATURES = new HashMap<>();

    static {
        Signature jpeg = at0(bytes(0xFF, 0xD8, 0xFF));
        put(new Signature[]{jpeg}, "jpg", "jpeg", "jpe");
        put(new Signature[]{at0(bytes(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A))}, "png");
        put(new Signature[]{at0(ascii("GIF87a")), at0(ascii("GIF89a"))}, "gif");
        put(new Signature[]{at0(ascii("BM"))}, "bmp");
        put(new Signature[]{at0(bytes('I', 'I', 0x2A, 0x00)), at0(bytes('M', 'M', 0x00, 0x2A))}, "tif", "tiff");
        // Both parts must hold: "RIFF" at offset 0 and "WEBP" at offset 8, while bytes 4 to 7 may
        // be anything.
        put(new Signature[]{new Signature(new int[]{0, 8}, new byte[][]{ascii("RIFF"), ascii("WEBP")})}, "webp");
        Signature ftyp = at4(ascii("ftyp"));
        put(new Signature[]{ftyp}, "mp4", "m4v", "3gp", "3g2", "heic", "heif");
        // A mov passes with "ftyp" or with any of four other four-letter names at offset 4.
        put(new Signature[]{ftyp, at4(ascii("moov")), at4(ascii("mdat")), at4(ascii("wide")), at4(ascii("free"))}, "mov", "qt");
        put(new Signature[]{new Signature(new int[]{0, 8}, new byte[][]{ascii("RIFF"), ascii("AVI ")})}, "avi");
        put(new Signature[]{at0(bytes(0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11))}, "wmv", "asf");
        put(new Signature[]{at0(bytes(0x1A, 0x45, 0xDF, 0xA3))}, "mkv", "webm");
        put(new Signature[]{at0(bytes(0x00, 0x00, 0x01, 0xBA)), at0(bytes(0x00, 0x00, 0x01, 0xB3))}, "mpg", "mpeg");
        put(new Signature[]{at0(ascii("FLV"))}, "flv");
        put(new Signature[]{at0(ascii("%PDF"))}, "pdf");
    }

    private FileSignatureChecker() {
    }

    /**
     * A file whose extension has no known signature can't be checked and is exempt.
     */
    public static boolean isExempt(ChosenFile file) {
        // Any extension that is not a key of the table is exempt, e.g. "txt".
        return !SIGNATURES.containsKey(file.getExtension());
    }

    /**
     * Whether the file starts like a file of one of the extensions (an unreadable file doesn't).
     */
    public static boolean matchesSignature(ChosenFile file, List<String> extensions) {
        byte[] header = new byte[HEADER_LENGTH];
        int length = 0;
        try (InputStream stream = file.openInputStream()) {
            // Keeps reading until 16 bytes are in or the stream ends, since a single read may
            // return fewer bytes than asked.
            for (int n; length < HEADER_LENGTH && (n = stream.read(header, length, HEADER_LENGTH - length)) > 0; ) {
                length += n;
            }
        } catch (IOException | RuntimeException e) {
            // A file that cannot be opened or read counts as not matching.
            return false;
        }
        for (String extension : extensions) {
            // Table keys are lower case, so "JPG" finds the jpeg pattern; Locale.US keeps the
            // lower-casing independent of the device language.
            Signature[] signatures = SIGNATURES.get(extension.toLowerCase(Locale.US));
            if (signatures == null) {
                continue;
            }
            for (Signature signature : signatures) {
                if (signature.matches(header, length)) {
                    return true;
                }
            }
        }
        // Also reached for an empty list, or when no listed extension is in the table.
        return false;
    }

    private static void put(Signature[] signatures, String... extensions) {
        for (String extension : extensions) {
            SIGNATURES.put(extension, signatures);
        }
    }

    private static Signature at0(byte[] part) {
        return new Signature(new int[]{0}, new byte[][]{part});
    }

    private static Signature at4(byte[] part) {
        return new Signature(new int[]{4}, new byte[][]{part});
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so 0xFF becomes -1, which equals the signed byte read
            // from the file.
            result[i] = (byte) values[i];
        }
        return result;
    }
}
