// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

public class Camera {
    float fovy;
    float aspect;

    public void setPerspective(float fovy, float aspect, float near, float far) {
        this.fovy = fovy;
        this.aspect = aspect;
    }
}
