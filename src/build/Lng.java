/*
 * Validates the 529 input lines and packs them into one binary file at the second argument. Lines
 * are cut in order into the three pages of PAGE_SIZES, and each page becomes an in-memory section.
 * A header of big-endian int offsets, counted from the start of the file, is put ahead of the
 * sections. Every check throws before the output path is touched, so bad input leaves any existing
 * file as it was.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Packs the string table read by Main.loadStrings.
 * Usage: java src/build/Lng.java src/main/lng/en.txt target/classes/lng
 * Input: UTF-8 text, one string per line, ids 0..528 in order (language 0 only).
 * Output: u32 offset per section (pages 0,1,2), then per section: s16 count, s16 maxLen,
 * count lengths (1 byte if < 128, else 0x80|len&0x7F, len>>7), then the ISO-8859-1 bytes.
 */
public class Lng {
    static final int[] PAGE_SIZES = {115, 236, 178};

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        int total = PAGE_SIZES[0] + PAGE_SIZES[1] + PAGE_SIZES[2];
        // readAllLines gives no extra empty line for a final line break, but a trailing blank line
        // still counts and fails this check.
        if (lines.size() != total) {
            throw new IllegalArgumentException(args[0] + ": " + lines.size() + " lines, expected " + total);
        }
        byte[][] sections = new byte[PAGE_SIZES.length][];
        int first = 0;
        for (int page = 0; page < PAGE_SIZES.length; page++) {
            List<String> strings = lines.subList(first, first + PAGE_SIZES[page]);
            ByteArrayOutputStream lengths = new ByteArrayOutputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            int maxLen = 0;
            for (int i = 0; i < strings.size(); i++) {
                String s = strings.get(i);
                for (char c : s.toCharArray()) {
                    // Chars up to 255 map one to one onto ISO-8859-1 bytes, so the text block
                    // holds exactly len bytes per string; getBytes would otherwise put '?' in
                    // silently.
                    if (c > 255) {
                        throw new IllegalArgumentException("id " + (first + i) + ": character not in ISO-8859-1: " + c);
                    }
                }
                int len = s.length();
                // 16383 is the largest length the two-byte form holds: 7 low bits, then 7 more.
                // For example, 300 gives 0xAC (0x80|44) and 2, and 44 + 2*128 = 300.
                if (len > 16383) {
                    throw new IllegalArgumentException("id " + (first + i) + ": string too long");
                }
                if (len < 128) {
                    lengths.write(len);
                } else {
                    lengths.write(0x80 | (len & 0x7F));
                    lengths.write(len >> 7);
                }
                text.write(s.getBytes(StandardCharsets.ISO_8859_1));
                maxLen = Math.max(maxLen, len);
            }
            ByteArrayOutputStream section = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(section);
            // writeShort keeps 16 bits, and both values fit: the count is at most 236 and maxLen
            // at most 16383.
            out.writeShort(strings.size());
            out.writeShort(maxLen);
            lengths.writeTo(out);
            text.writeTo(out);
            sections[page] = section.toByteArray();
            first += PAGE_SIZES[page];
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // The first section starts right after 3 four-byte offsets, at 12. If section 0 is 1000
        // bytes long, section 1 starts at 1012.
        int offset = 4 * sections.length;
        for (byte[] section : sections) {
            out.writeInt(offset);
            offset += section.length;
        }
        for (byte[] section : sections) {
            out.write(section);
        }
        Path target = Paths.get(args[1]);
        // getParent is null for a bare file name, which needs no folder.
        if (target.getParent() != null) {
            Files.createDirectories(target.getParent());
        }
        Files.write(target, file.toByteArray());
    }
}
