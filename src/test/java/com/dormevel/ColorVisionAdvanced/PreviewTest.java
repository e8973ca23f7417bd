/*
 * Feeds made-up NV21 frames through the fake camera of Main's Preview and reads the pixels
 * DrawOnTop draws. startPreview stands in for the surface host so Preview opens the camera. frame
 * builds a frame with a top half and a bottom half, and show pushes a frame through the preview
 * callback and then draws DrawOnTop onto a bitmap of its own size. The tests check full-screen
 * scaling, target capture with the menu key, and the two static decoders.
 */
package com.dormevel.ColorvisionAdvanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Native graphics mode makes Bitmap and Canvas really render, so getPixel returns drawn colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest extends AppTest {
    /**
     * These are the preview size and the expected pixel colours that the tests compare against.
     */
    static final int WIDTH = 640, HEIGHT = 480;
    static final int GREY = 0xff828282, BRIGHT = 0xffd6d6d6;

    /** Plays the host's part: the surface callbacks of Main's Preview, which then holds the camera. */
    static Preview startPreview(Main main) {
        Preview preview = (Preview) content(main).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Every registered callback, Preview included, gets surfaceCreated and then
        // surfaceChanged, the order a real surface follows, so the camera is opened and the
        // preview started.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
        }
        return preview;
    }

    /** An NV21 frame without chroma: rows above the centre at the given luma, the rest mid grey. */
    static byte[] frame(int topLuma) {
        // The NV21 size is 640*480 = 307200 luma bytes plus half as many chroma bytes, 460800 in
        // all.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Chroma 128 means no colour; then the first 153600 luma bytes, rows 0 to 239, get
        // topLuma.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, WIDTH * HEIGHT / 2, (byte) topLuma);
        return frame;
    }

    static Bitmap show(Preview preview, DrawOnTop drawOnTop, byte[] frame) {
        // Delivering the frame as the camera would also sizes DrawOnTop's bitmap and arrays on the
        // first call.
        shadowOf(preview.mCamera).invokePreviewCallback(frame);
        Bitmap screen = Bitmap.createBitmap(drawOnTop.getWidth(), drawOnTop.getHeight(), Bitmap.Config.ARGB_8888);
        drawOnTop.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void cameraFrameIsDrawnOverTheWholeScreen() {
        Main main = launch();
        DrawOnTop drawOnTop = drawOnTop(main);
        drawOnTop.setTargetColorInt(0);
        Bitmap screen = show(startPreview(main), drawOnTop, frame(128));
        int w = screen.getWidth(), h = screen.getHeight();
        // The corners and an inner point all match, so the 640x480 image fills the whole view.
        assertEquals(GREY, screen.getPixel(w - 1, 0));
        assertEquals(GREY, screen.getPixel(0, h - 1));
        assertEquals(GREY, screen.getPixel(w - 1, h - 1));
        assertEquals(GREY, screen.getPixel(w / 4, h / 4));
    }

    @Test
    public void menuKeyTakesCentreColourWhichThenShowsWhite() {
        Main main = launch();
        DrawOnTop drawOnTop = drawOnTop(main);
        drawOnTop.setTargetColorInt(0);
        Preview preview = startPreview(main);
        show(preview, drawOnTop, frame(200));

        // A menu press, sent as a real key down and up, sets the target to the centre pixel;
        // centre row 240 lies in the grey half.
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(GREY, drawOnTop.getTargetColorInt());

        show(preview, drawOnTop, frame(200));
        // The grey bottom row matches the target and turns white, while the brighter top row does
        // not.
        assertEquals(0xffffffff, DrawOnTop.mBitmap.getPixel(WIDTH / 2, HEIGHT - 1));
        assertEquals(BRIGHT, DrawOnTop.mBitmap.getPixel(WIDTH / 2, 0));
        // Each frame is matched on its own pixels: the grey stays white, the top turns white at once.
        show(preview, drawOnTop, frame(128));
        assertEquals(0xffffffff, DrawOnTop.mBitmap.getPixel(WIDTH / 2, HEIGHT - 1));
        assertEquals(0xffffffff, DrawOnTop.mBitmap.getPixel(WIDTH / 2, 0));
    }

    @Test
    public void decoders() {
        // The frame is 2x2: four luma bytes followed by chroma bytes of 128.
        byte[] frame = { 10, 100, (byte) 255, (byte) 240, (byte) 128, (byte) 128, (byte) 128, (byte) 128 };
        int[] rgb = new int[4];
        DrawOnTop.decodeYUV420SP(rgb, frame, 2, 2, 3, 60);
        assertArrayEquals(new int[] { 0xff000000, 0xff000000, 0xff000000, 0xff000000 }, rgb);
        // The grayscale decoder gives each pixel an opaque grey that rises with its luma byte.
        DrawOnTop.decodeYUV420SPGrayscale(rgb, frame, 2, 2);
        assertArrayEquals(new int[] { 0xff000000, 0xff545454, 0xffefefef, 0xffe0e0e0 }, rgb);
    }
}
