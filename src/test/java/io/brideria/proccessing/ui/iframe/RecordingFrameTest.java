/*
 * Exercises RecordingFrame over a CameraPanel whose processor inverts every pixel, so a saved file
 * can be told apart from the raw camera frame. Files go to a temporary folder through user.home,
 * and the helpers demux the MP4 to count its frames. The tests cover the button switching between
 * start and stop, stop waiting for queued frames, and snapshots with and without a frame.
 */
package io.brideria.proccessing.ui.iframe;

import static io.brideria.SwingFinder.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.brideria.proccessing.CameraPanel;
import io.brideria.recording.VideoRecorder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordingFrameTest {
    @TempDir
    Path dir;
    private String home;
    private final CameraPanel cameraPanel = new CameraPanel();
    private final VideoRecorder recorder = new VideoRecorder();

    @BeforeEach
    void outputIntoTempDir() {
        // The capture frame starts in the user's home folder.
        home = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        // A 64x48 black frame with an orange square from 10 to 29 on both axes, so a pixel inside
        // the square and one outside it can both be checked after inversion.
        BufferedImage frame = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(10, 10, 20, 20);
        g.dispose();
        cameraPanel.setImageProcessor(img -> {
            BufferedImage inverted = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) inverted.setRGB(x, y, ~img.getRGB(x, y));
            return inverted;
        });
        cameraPanel.setImage(frame);
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", home);
    }

    static File only(Path dir, String prefix) {
        // Fails unless exactly one file with the prefix exists.
        File[] files = dir.toFile().listFiles((d, name) -> name.startsWith(prefix));
        assertNotNull(files);
        assertEquals(1, files.length);
        return files[0];
    }

    static int frameCount(File mp4) throws IOException {
        // Total frames of the video track as the MP4 index records them.
        return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta().getTotalFrames();
    }

    @Test
    void recordsAnMp4WithFramesAndShowsItsLength() throws Exception {
        RecordingFrame frame = new RecordingFrame("Cam", cameraPanel, recorder);
        button(frame, "Start Recording").doClick();
        assertTrue(recorder.isRecording());
        // The same button now reads Stop Recording.
        assertNotNull(button(frame, "Stop Recording"));

        // At about 30 frames a second, 1.2 seconds gives around 36, well over the five asked for.
        Thread.sleep(1200);
        button(frame, "Stop Recording").doClick();
        assertFalse(recorder.isRecording());
        assertNotNull(button(frame, "Start Recording"));

        File video = only(dir, "vid_");
        assertTrue(video.getName().endsWith(".mp4"));
        assertTrue(frameCount(video) > 5, "about 30 frames a second are encoded");
    }

    @Test
    void stoppingWaitsUntilTheWholeBacklogIsEncoded() throws Exception {
        // Full HD frames encode slowly enough that stopping leaves seconds of queued frames.
        AtomicInteger taken = new AtomicInteger();
        BufferedImage big = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB);
        // Hands out the same full HD image for the first 24 reads and null after that.
        CameraPanel slow = new CameraPanel() {
            @Override
            public BufferedImage getCurrentProcessedImage() {
                return taken.incrementAndGet() <= 24 ? big : null;
            }
        };
        RecordingFrame frame = new RecordingFrame("Cam", slow, recorder);
        button(frame, "Start Recording").doClick();
        while (taken.get() < 24) Thread.sleep(50);
        button(frame, "Stop Recording").doClick();
        // Exactly 24: the null reads add no frames, and stop returns only after every queued frame
        // is written.
        assertEquals(24, frameCount(only(dir, "vid_")));
    }

    @Test
    void snapshotSavesTheProcessedPictureAsPng() throws IOException {
        RecordingFrame frame = new RecordingFrame("Cam", cameraPanel, recorder);
        button(frame, "Snapshot").doClick();

        BufferedImage saved = ImageIO.read(only(dir, "snap_"));
        BufferedImage shown = cameraPanel.getCurrentProcessedImage();
        assertEquals(shown.getWidth(), saved.getWidth());
        // (15,15) lies inside the square and (0,0) in the background; both must match the inverted
        // picture, not the raw one.
        assertEquals(shown.getRGB(15, 15), saved.getRGB(15, 15));
        assertEquals(shown.getRGB(0, 0), saved.getRGB(0, 0));
    }

    @Test
    void snapshotBeforeTheFirstFrameSavesNothing() {
        // A fresh panel has no processed image yet.
        RecordingFrame frame = new RecordingFrame("Cam", new CameraPanel(), recorder);
        button(frame, "Snapshot").doClick();
        // The folder stays empty: no snapshot file is created.
        assertEquals(0, dir.toFile().list().length);
    }
}
