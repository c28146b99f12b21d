/*
 * Runs CameraInternalFrame and WebcamCaptureLoop against a fake device wrapped in a Webcam, so
 * capture, tab switching and shutdown run without hardware. Frames arrive on the capture thread
 * rather than the test's, so the tests poll with await instead of checking once. The last test
 * redirects user.home so the recording it starts through the second tab lands in a temporary
 * folder.
 */
package io.brideria.proccessing.ui.iframe;

import static io.brideria.SwingFinder.button;
import static io.brideria.SwingFinder.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.ds.ipcam.IpCamDriver;

import io.brideria.proccessing.WebcamCaptureLoop;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CameraInternalFrameTest {

    /**
     * Test camera: hands out a fresh picture on every read.
     */
    static class FakeDevice implements WebcamDevice {
        /**
         * Resolutions on offer; the first is the starting size.
         */
        final Dimension[] sizes;
        Dimension size;
        volatile boolean open;
        /**
         * Written by the capture thread and read by the test, hence volatile; a rising count shows
         * capture keeps going.
         */
        volatile int reads;

        FakeDevice(Dimension... sizes) { this.sizes = sizes; this.size = sizes[0]; }
        /**
         * The nanoTime suffix gives each call a different name.
         */
        @Override public String getName() { return "Fake " + System.nanoTime(); }
        @Override public Dimension[] getResolutions() { return sizes; }
        @Override public Dimension getResolution() { return size; }
        @Override public void setResolution(Dimension size) { this.size = size; }
        @Override public BufferedImage getImage() {
            reads++;
            return new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        }
        @Override public void open() { open = true; }
        @Override public void close() { open = false; }
        @Override public void dispose() { }
        @Override public boolean isOpen() { return open; }
    }

    @BeforeAll
    static void driver() {
        // Installed once before any Webcam in this class is built.
        Webcam.setDriver(new IpCamDriver());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 50 ms apart, about five seconds, before the assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void captureLoopPrefersVgaElseTheLastSize() {
        Webcam withVga = new Webcam(new FakeDevice(new Dimension(320, 240), new Dimension(640, 480), new Dimension(1280, 720))) { };
        // Building the loop alone sets the view size: 640x480 when it is offered, here among three
        // sizes.
        new WebcamCaptureLoop(withVga, img -> { });
        assertEquals(new Dimension(640, 480), withVga.getViewSize());

        Webcam noVga = new Webcam(new FakeDevice(new Dimension(320, 240), new Dimension(800, 600))) { };
        new WebcamCaptureLoop(noVga, img -> { });
        // Without 640x480 the last offered size, 800x600, is used.
        assertEquals(new Dimension(800, 600), noVga.getViewSize());
    }

    @Test
    void liveViewShowsFramesAndTheEffectsTabAsksForTheEffectsFrame() throws Exception {
        FakeDevice device = new FakeDevice(new Dimension(640, 480));
        AtomicReference<CameraInternalFrame> effectsRequest = new AtomicReference<>();
        CameraInternalFrame frame = new CameraInternalFrame(new Webcam(device) { }, effectsRequest::set);
        try {
            await(() -> frame.getCameraPanel().getCurrentProcessedImage() != null);
            int reads = device.reads;
            // More than five further reads show the loop keeps pulling frames after the first.
            await(() -> device.reads > reads + 5);

            JTabbedPane tabs = find(frame, JTabbedPane.class, t -> true);
            // Index 2 is passed to the callback as an effects request for this frame instead of
            // being shown, and the selection goes back to the first tab.
            tabs.setSelectedIndex(2);
            assertSame(frame, effectsRequest.get());
            assertEquals(0, tabs.getSelectedIndex());
        } finally {
            frame.dispose();
        }
    }

    @Test
    void closingTheFrameStopsCaptureAndTheRecording(@TempDir Path dir) throws Exception {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        try {
            FakeDevice device = new FakeDevice(new Dimension(640, 480));
            CameraInternalFrame frame = new CameraInternalFrame(new Webcam(device) { }, f -> { });
            JDesktopPane desktop = new JDesktopPane();
            desktop.add(frame);
            await(() -> frame.getCameraPanel().getCurrentProcessedImage() != null);

            // Index 1 opens a RecordingFrame on the frame's desktop, which is why the frame was
            // added to one.
            find(frame, JTabbedPane.class, t -> true).setSelectedIndex(1);
            JInternalFrame capture = find(desktop, RecordingFrame.class, f -> true);
            assertNotNull(capture);
            button(capture, "Start Recording").doClick();
            // Half a second of recording so frames are queued before the camera frame is closed.
            Thread.sleep(500);

            frame.dispose();
            // The device may close after dispose returns, so this waits for it.
            await(() -> !device.open);
            // Only a finished recording has the index the demuxer reads.
            assertTrue(RecordingFrameTest.frameCount(RecordingFrameTest.only(dir, "vid_")) > 0);
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
