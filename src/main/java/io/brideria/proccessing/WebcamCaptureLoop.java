/*
 * Captures webcam frames on a background thread at up to 20 per second and hands each frame to a
 * callback. The constructor fixes the view size. start opens the camera if needed and loops until
 * stop clears the running flag or an exception ends the loop; after that, cleanup closes the
 * camera.
 */
package io.brideria.proccessing;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamException;
import com.github.sarxos.webcam.WebcamResolution;

import io.brideria.proccessing.ui.ShowError;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WebcamCaptureLoop {

    private final Webcam webcam;
    private final Consumer<BufferedImage> onFrameCaptured;
    private volatile boolean running = false;
    private final AtomicBoolean cleanedUp = new AtomicBoolean(false);
    private final int targetframes = 20;

    public WebcamCaptureLoop(Webcam webcam, Consumer<BufferedImage> onFrameCaptured) {
        this.webcam = webcam;
        this.onFrameCaptured = onFrameCaptured;
        Dimension vga = WebcamResolution.VGA.getSize();

        // VGA is used when the camera lists that exact size; otherwise the last listed size is
        // taken.
        if (isSizeSupported(webcam, vga)) {
            webcam.setViewSize(vga);
        } else {
            Dimension[] dimensions = webcam.getViewSizes();
            webcam.setViewSize(dimensions[dimensions.length - 1]);
        }
    }

    private boolean isSizeSupported(Webcam webcam, Dimension vga) {
        for (Dimension d : webcam.getViewSizes()) {
            if (d.width == vga.width && d.height == vga.height) {
                return true;
            }
        }
        return false;
    }

    public void start() {
        // Calling start again while the loop is running does nothing.
        if (running) return;

        running = true;
        Thread captureThread = new Thread(() -> {
            try {
                if (!webcam.isOpen()) {
                    webcam.open();
                }

                // 1_000_000_000 / 20 gives a budget of 50,000,000 ns, or 50 ms, per frame.
                long frameDurationLimitns = 1_000_000_000 / targetframes;

                while (running) {
                    long startTime = System.nanoTime();

                    BufferedImage img = webcam.getImage();
                    if (img != null) {
                        // The callback runs on the capture thread, so a slow consumer lowers the
                        // frame rate.
                        onFrameCaptured.accept(img);
                    }

                    long timespent = System.nanoTime() - startTime;
                    // If grabbing a frame and running the callback take 30 ms, the thread parks
                    // for the remaining 20 ms.
                    long sleeptime = frameDurationLimitns - timespent;

                    // Wait out the rest of the frame budget, or just yield if it is already spent
                    if (sleeptime > 0) {
                        LockSupport.parkNanos(sleeptime);
                    } else {
                        Thread.yield();
                    }
                }
            } catch (Exception e) {
                ShowError.warning(null, "Exception", "Exception" + e);
            } finally {
                // This runs whether the loop ended through stop or through an exception, so
                // closing the camera is attempted either way.
                cleanup();
            }
        }, "cam_cap_thread");

        captureThread.start();
    }

    private synchronized void cleanup() {
        // The flag lets only the first call close the camera. A failed close resets it so a later
        // call can try again.
        if (!cleanedUp.compareAndSet(false, true)) return;

        boolean success = false;
        try {
            if (webcam.isOpen()) {
                webcam.close();
            }
            success = true;
        } catch (WebcamException exception) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Cleanup failed \nWebCamException@" + exception.getMessage(), "WebCamException", JOptionPane.WARNING_MESSAGE));
        } finally {
            if (!success) {
                cleanedUp.set(false);
            }
        }
    }

    public void stop() {
        // running is volatile, so the capture thread sees this change at its next loop check and
        // exits.
        running = false;
    }
}
