// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Graphics target;
    private int x, y, width, height;
    private int[] pixels;
    private Camera camera;
    private float camX, camY, camZ;

    public static Graphics3D getInstance() {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    /**
     * depthBuffer and hints are ignored, so there is no depth test between strips.
     */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        this.target = (Graphics) target;
        x = this.target.getClipX();
        y = this.target.getClipY();
        width = this.target.getClipWidth();
        height = this.target.getClipHeight();
        pixels = new int[width * height];
    }

    public void clear(Background background) {
        int color = background == null ? 0 : background.color;
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = color | 0xff000000;
    }

    /**
     * Only the translation is taken, so the camera always looks straight down -Z; real M3G uses
     * the full camera transform.
     */
    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        camX = transform.tx;
        camY = transform.ty;
        camZ = transform.tz;
    }

    // Projects each vertex of each strip and fills the quad that the strip
    // spans with nearest texels, texture coordinates interpolated across the
    // screen (exact for a quad facing the camera, the only scene drawn).
    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
        Image2D image = appearance.texture.image;
        if (image.argb == null)
            return;
        float f = (float) (1 / Math.tan(Math.toRadians(camera.fovy / 2)));
        int v = triangles.first;
        for (int s = 0; s < triangles.stripLengths.length; v += triangles.stripLengths[s++]) {
            float[] sx = new float[3], sy = new float[3], tu = new float[3], tv = new float[3];
            float minX = width, maxX = 0, minY = height, maxY = 0;
            for (int k = 0; k < triangles.stripLengths[s]; k++) {
                float dz = camZ - (vertices.position(v + k, 2) + transform.tz);
                float px = (1 + f / camera.aspect * (vertices.position(v + k, 0) + transform.tx - camX) / dz) * width / 2;
                float py = (1 - f * (vertices.position(v + k, 1) + transform.ty - camY) / dz) * height / 2;
                minX = Math.min(minX, px);
                maxX = Math.max(maxX, px);
                minY = Math.min(minY, py);
                maxY = Math.max(maxY, py);
                if (k < 3) {
                    sx[k] = px;
                    sy[k] = py;
                    tu[k] = vertices.texCoord(v + k, 0);
                    tv[k] = vertices.texCoord(v + k, 1);
                }
            }
            float det = (sx[1] - sx[0]) * (sy[2] - sy[0]) - (sx[2] - sx[0]) * (sy[1] - sy[0]);
            if (det == 0)
                continue;
            for (int py = Math.max(0, (int) minY); py < Math.min(height, (int) Math.ceil(maxY)); py++) {
                for (int px = Math.max(0, (int) minX); px < Math.min(width, (int) Math.ceil(maxX)); px++) {
                    float a = ((px + 0.5f - sx[0]) * (sy[2] - sy[0]) - (sx[2] - sx[0]) * (py + 0.5f - sy[0])) / det;
                    float b = ((sx[1] - sx[0]) * (py + 0.5f - sy[0]) - (px + 0.5f - sx[0]) * (sy[1] - sy[0])) / det;
                    int u = (int) ((tu[0] + a * (tu[1] - tu[0]) + b * (tu[2] - tu[0])) * image.width);
                    int w = (int) ((tv[0] + a * (tv[1] - tv[0]) + b * (tv[2] - tv[0])) * image.height);
                    int texel = image.argb[Math.max(0, Math.min(image.height - 1, w)) * image.width
                            + Math.max(0, Math.min(image.width - 1, u))];
                    // With any CompositingMode set, texels below alpha 128 are skipped and the
                    // rest are written opaque; real M3G applies the mode's own threshold and
                    // blending.
                    if (texel >>> 24 >= 128 || appearance.compositing == null)
                        pixels[py * width + px] = texel | 0xff000000;
                }
            }
        }
    }

    public void releaseTarget() {
        target.drawRGB(pixels, 0, width, x, y, width, height, true);
        target = null;
    }
}
