// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

public class Texture2D {
    Image2D image;

    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
    }

    public void setWrapping(int wrapS, int wrapT) {
    }

    public void setBlending(int func) {
    }
}
