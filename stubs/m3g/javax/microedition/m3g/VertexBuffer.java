// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

public class VertexBuffer {
    VertexArray positions, texCoords;
    float positionScale = 1, texCoordScale = 1;
    float[] positionBias, texCoordBias;

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        positionScale = scale;
        positionBias = bias;
    }

    public void setNormals(VertexArray normals) {
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        this.texCoords = texCoords;
        texCoordScale = scale;
        texCoordBias = bias;
    }

    float position(int vertex, int axis) {
        return positions.values[vertex * 3 + axis] * positionScale + (positionBias == null ? 0 : positionBias[axis]);
    }

    float texCoord(int vertex, int axis) {
        return texCoords.values[vertex * texCoords.components + axis] * texCoordScale + (texCoordBias == null ? 0 : texCoordBias[axis]);
    }
}
