// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

public class VertexArray {
    int components;
    int[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        components = numComponents;
        values = new int[numVertices * numComponents];
    }

    public void set(int first, int count, short[] src) {
        for (int i = 0; i < count * components; i++)
            values[first * components + i] = src[i];
    }

    public void set(int first, int count, byte[] src) {
        for (int i = 0; i < count * components; i++)
            values[first * components + i] = src[i];
    }
}
