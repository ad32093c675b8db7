/*
 * Stand-in for the phone's camera (MicroEmulator has none).
 *
 * The "camera picture": a generated frame (sky gradient, a face-like
 * shape and shoulders, drifting a little with the frame number so the
 * viewfinder looks live), and a small PNG encoder for getSnapshot.
 * No image files are read.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

final class CameraFrame {
    private CameraFrame() {
    }

    // 0xRRGGBB pixels, w * h, row by row
    static int[] render(int w, int h, int tick) {
        // Makes up a scene rather than reading a sensor: a sky gradient with drifting light
        // stripes, then body, neck, hair, face, eyes and mouth, where each later shape covers
        // earlier ones. The same w, h and tick always give the same pixels.
        int[] rgb = new int[w * h];
        int size = Math.min(w, h);
        int cx = w / 2 + (int) (Math.sin(tick * 0.15) * size / 24);
        int cy = h * 2 / 5;
        int rx = size * 27 / 100;
        int ry = rx * 5 / 4;
        int eyeDx = rx * 2 / 5;
        int eyeY = cy - ry / 6;
        int eyeR = Math.max(2, rx / 7);
        int mouthY = cy + ry * 2 / 5;
        int mouthRx = rx / 2;
        int mouthRy = Math.max(2, ry / 6);
        int bodyY = h + size / 6;
        int bodyRx = size * 3 / 5;
        int bodyRy = h - cy - ry / 2;
        for (int y = 0; y < h; y++) {
            // sky: blue at the top to pale at the bottom
            int t = y * 255 / Math.max(1, h - 1);
            int bg = ((40 + t * 150 / 255) << 16) | ((90 + t * 130 / 255) << 8) | (160 + t * 80 / 255);
            for (int x = 0; x < w; x++) {
                int c = bg;
                int band = (x + y + tick * 3) % 48;
                if (band < 3) {
                    c = lighten(c, 24);
                }
                if (inEllipse(x, y, w / 2, bodyY, bodyRx, bodyRy)) {
                    c = 0x2050A0;
                }
                if (inEllipse(x, y, cx, cy + ry / 3 + ry / 2, rx / 3, ry / 2)) {
                    c = 0xD8A078; // neck
                }
                if (inEllipse(x, y, cx, cy - ry / 8, rx + rx / 8, ry)) {
                    c = 0x3A2410; // hair
                }
                if (inEllipse(x, y, cx, cy, rx, ry) && y > cy - ry * 3 / 5) {
                    int shade = (x - cx) * 40 / Math.max(1, rx);
                    c = rgbClamp(236 - shade, 196 - shade, 160 - shade);
                }
                if (inEllipse(x, y, cx - eyeDx, eyeY, eyeR, eyeR) || inEllipse(x, y, cx + eyeDx, eyeY, eyeR, eyeR)) {
                    c = 0x201008;
                }
                if (inEllipse(x, y, cx, mouthY, mouthRx, mouthRy) && !inEllipse(x, y, cx, mouthY - mouthRy / 2, mouthRx, mouthRy) && y > mouthY - mouthRy / 2) {
                    c = 0xA02020;
                }
                rgb[y * w + x] = c;
            }
        }
        return rgb;
    }

    private static boolean inEllipse(int x, int y, int cx, int cy, int rx, int ry) {
        if (rx <= 0 || ry <= 0) {
            return false;
        }
        long dx = x - cx;
        long dy = y - cy;
        return dx * dx * ry * ry + dy * dy * rx * rx <= (long) rx * rx * ry * ry;
    }

    private static int lighten(int c, int d) {
        return rgbClamp(((c >> 16) & 255) + d, ((c >> 8) & 255) + d, (c & 255) + d);
    }

    private static int rgbClamp(int r, int g, int b) {
        r = r < 0 ? 0 : (r > 255 ? 255 : r);
        g = g < 0 ? 0 : (g > 255 ? 255 : g);
        b = b < 0 ? 0 : (b > 255 ? 255 : b);
        return (r << 16) | (g << 8) | b;
    }

    // 8-bit RGB PNG, filter 0 on every row
    static byte[] encodePng(int[] rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_SPEED));
            byte[] row = new byte[1 + w * 3];
            for (int y = 0; y < h; y++) {
                row[0] = 0;
                for (int x = 0; x < w; x++) {
                    int c = rgb[y * w + x];
                    row[1 + x * 3] = (byte) (c >> 16);
                    row[2 + x * 3] = (byte) (c >> 8);
                    row[3 + x * 3] = (byte) c;
                }
                z.write(row);
            }
            z.finish();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.writeByte(8); // bit depth
            hd.writeByte(2); // colour type: RGB
            hd.writeByte(0); // deflate
            hd.writeByte(0); // filter method
            hd.writeByte(0); // no interlace
            writeChunk(out, "IHDR", ihdr.toByteArray());
            writeChunk(out, "IDAT", raw.toByteArray());
            writeChunk(out, "IEND", new byte[0]);
            out.flush();
            return png.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
