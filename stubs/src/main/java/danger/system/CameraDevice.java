// Stand-in for the host platform: the device's camera sensor. Preview and capture fill the given
// bitmap with a generated picture (a colour gradient that moves from frame to frame); capture()
// gives it as JPEG data. sendCommand keeps the settings it is sent ("flash on", "lowlight off",
// "bandingfilter 60", "exposure 10", ...), in camera.properties under danger.root so a restart
// finds them, and answers the queries ("?bandingfilter", "?lightlevel", "?exposure", "?gain",
// "?maxexposure", "?maxgain") with decimal strings.
package danger.system;

import danger.ui.Bitmap;
import danger.ui.ImageCodec;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraDevice {
    private static CameraDevice sCamera;

    private final HashMap mSettings = new HashMap();
    private final KeptValues mKept = new KeptValues("camera");
    /** The commands sent, in order. */
    public final ArrayList mCommands = new ArrayList();
    private int mFrame;
    private int mPreviewWidth = 640;
    private int mPreviewHeight = 480;

    private CameraDevice() {
        mSettings.put("bandingfilter", "60");
        mSettings.put("exposure", "100");
        mSettings.put("gain", "16");
        mSettings.put("maxexposure", "1000");
        mSettings.put("maxgain", "64");
        mSettings.put("lightlevel", "40");
    }

    public static synchronized CameraDevice getSystemCamera() {
        if (sCamera == null) {
            sCamera = new CameraDevice();
        }
        return sCamera;
    }

    public synchronized void powerOn() {
    }

    public synchronized void powerOff() {
    }

    /** Width and height pairs the sensor can give. */
    public int[][] getSupportedResolutions() {
        return new int[][] { { 320, 240 }, { 640, 480 }, { 1280, 1024 } };
    }

    public synchronized void setPreviewResolution(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public int getPreviewColorSpace() {
        return 1;
    }

    public int getCaptureColorSpace() {
        return 1;
    }

    /** Fills the bitmap with the next frame; frames come at the sensor's rate, 8 a second. */
    public void preview(Bitmap bitmap) {
        try {
            Thread.sleep(125);
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            fill(bitmap, mFrame++);
        }
    }

    public synchronized void capture(Bitmap bitmap) {
        fill(bitmap, mFrame++);
    }

    /** A captured picture at the preview resolution, as JPEG data. */
    public synchronized byte[] capture() {
        Bitmap b = new Bitmap(mPreviewWidth, mPreviewHeight);
        fill(b, mFrame++);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            return ImageCodec.encodeJPEG(b, null, null, out, 75) == 0 ? null : out.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static void fill(Bitmap bitmap, int frame) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = (x * 255 / Math.max(1, w - 1) + frame * 8) & 0xff;
                int g = y * 255 / Math.max(1, h - 1);
                int b = ((x / 32 + y / 32) % 2) * 160;
                bitmap.setPixel(x, y, (r << 16) | (g << 8) | b);
            }
        }
    }

    /** A setting ("name value") is kept; a query ("?name") gives the value kept (else the default), or null. */
    public synchronized String sendCommand(String command) {
        mCommands.add(command);
        if (command.startsWith("?")) {
            String kept = mKept.get(command.substring(1).trim());
            return kept != null ? kept : (String) mSettings.get(command.substring(1).trim());
        }
        int sp = command.indexOf(' ');
        if (sp > 0) {
            mKept.put(command.substring(0, sp), command.substring(sp + 1).trim());
        }
        return "";
    }
}
