// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D {
    int width, height;
    int[] argb;

    public Image2D(int format, Object image) {
        Image img = (Image) image;
        if (img != null) {
            width = img.getWidth();
            height = img.getHeight();
            argb = new int[width * height];
            img.getRGB(argb, 0, width, 0, 0, width, height);
        }
    }
}
