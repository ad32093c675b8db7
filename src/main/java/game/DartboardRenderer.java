/*
 * Draws one textured square showing a dartboard image in 3D with M3G, and moves a perspective
 * camera over it to pan and zoom. The constructor builds the camera, the square's vertex and index
 * buffers and its textured appearance once. setTarget and zoomIn only change the camera offsets
 * and distance, and render reads them each frame to place the camera before drawing the square.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class DartboardRenderer {
    private Graphics3D graphics3D;
    private Camera camera;
    private Transform transform = new Transform();
    private Background background = new Background();
    private VertexBuffer vertexBuffer;
    private IndexBuffer indexBuffer;
    private Appearance appearance;
    private Image image;
    public float distance = 30.0F;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;

    public DartboardRenderer(int width, int height) {
        graphics3D = Graphics3D.getInstance();
        camera = new Camera();
        // The camera has a 60-degree vertical field of view and the screen's aspect ratio, and it
        // clips anything nearer than 1 unit.
        camera.setPerspective(60.0F, (float) width / height, 1.0F, 1000.0F);
        // These are the four corners of a 20 by 20 square in the plane z = 10, ordered so that one
        // four-vertex strip covers it with two triangles.
        short positions[] = {
            10, 10, 10, -10, 10, 10, 10, -10, 10, -10, -10, 10
        };
        VertexArray positionArray = new VertexArray(positions.length / 3, 3, 2);
        positionArray.set(0, positions.length / 3, positions);
        byte normals[] = {
            0, 0, 127, 0, 0, 127, 0, 0, 127, 0, 
            0, 127
        };
        VertexArray normalArray = new VertexArray(normals.length / 3, 3, 1);
        normalArray.set(0, normals.length / 3, normals);

        //vertex texture coords
        short texCoords[] = {
            1, 0, 0, 0, 1, 1, 0, 1
        };
        // u is 1 on the x = 10 corners and 0 on the x = -10 corners, so the image spans the square
        // once.
        VertexArray texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
        texCoordArray.set(0, texCoords.length / 2, texCoords);
        
        int stripLengths[] = {
            4
        };
        vertexBuffer = new VertexBuffer();
        vertexBuffer.setPositions(positionArray, 1.0F, null);
        vertexBuffer.setNormals(normalArray);
        vertexBuffer.setTexCoords(0, texCoordArray, 1.0F, null);
        indexBuffer = new TriangleStripArray(0, stripLengths);
        try {
            image = Image.createImage("/PT4_bigdartboartd.png");
        } catch (Exception exception) {
        }
        Image2D texImage = new Image2D(100, image);
        Texture2D texture = new Texture2D(texImage);
        texture.setFiltering(208, 210);
        texture.setWrapping(240, 240);
        texture.setBlending(228);
        appearance = new Appearance();
        appearance.setTexture(0, texture);
        CompositingMode compositing = new CompositingMode();
        compositing.setBlending(64);
        appearance.setCompositingMode(compositing);
        background.setColor(0);
        distance = 14.7F;
    }

    public final void setTarget(int x, int y) {
        // Target coordinates are scaled by 10/6400 into world units: x = 3200 gives 5.0, and y is
        // negated, so y = 640 gives -1.0.
        offsetX = x * 10F / 6400F;
        offsetY = -(y * 10F) / 6400F;
    }

    public final void zoomIn() {
        // Each call moves the camera 0.01 closer to the square's plane at z = 10. From 14.7 that
        // takes about 470 calls, and once distance drops below 11 the square lies inside the near
        // clipping distance of 1.
        distance -= 0.01;
    }

    public final void render(Graphics g) {
        graphics3D.bindTarget(g, true, 0);
        graphics3D.clear(background);
        Transform cameraTransform = new Transform();
        // The camera sits at distance on the z axis, shifted by the target offsets, and looks down
        // the negative z axis toward the square.
        cameraTransform.postTranslate(offsetX, offsetY, distance);
        graphics3D.setCamera(camera, cameraTransform);
        cameraTransform.setIdentity();
        graphics3D.render(vertexBuffer, indexBuffer, appearance, transform);
        graphics3D.releaseTarget();
    }
}
