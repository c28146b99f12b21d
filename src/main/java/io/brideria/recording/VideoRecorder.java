/*
 * Records a CameraPanel to a video file at 30 frames per second with jcodec's AWT sequence
 * encoder. startRecording opens the file and encoder, then starts a producer thread that copies
 * the panel's image each frame interval into a bounded queue and a single worker that encodes from
 * it. stopRecording clears the shared flag, waits for the worker to drain the queue, finishes the
 * encoder and closes the file. stop needs the executor that start creates.
 */
package io.brideria.recording;

import io.brideria.proccessing.CameraPanel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;

/**
 * VideoRecorder encapsulates all logic for capturing frames from a CameraPanel and encoding them into a video file.
 */
public class VideoRecorder {
    /**
     * Volatile because the producer and worker threads read it while start and stop write it from
     * another thread.
     */
    private volatile boolean recording = false;
    private File outputFile;
    private AWTSequenceEncoder encoder;
    private SeekableByteChannel channel;
    private static final int FPS = 30;
    
    private LinkedBlockingQueue<BufferedImage> frameQueue;
    private ExecutorService workerThread;

    /**
     * Starts recording from the provided source.
     */
    public void startRecording(CameraPanel panel, File output) throws IOException {
        this.outputFile = output;
        this.channel = NIOUtils.writableFileChannel(output.getAbsolutePath());
        this.encoder = new AWTSequenceEncoder(channel, Rational.R(FPS, 1));
        this.frameQueue = new LinkedBlockingQueue<>(60); // Buffer up to 2 seconds
        this.recording = true;

        this.workerThread = Executors.newSingleThreadExecutor();
        this.workerThread.submit(this::processQueue);

        // The *Producer* thread captures frames at target FPS; frames are dropped when the queue is full
        new Thread(() -> {
            while (recording) {
                try {
                    BufferedImage img = panel.getCurrentProcessedImage();
                    if (img != null) {
                        // Each frame is copied into a fresh RGB image, so later changes to the
                        // panel's image cannot alter a frame still waiting in the queue.
                        BufferedImage copy = snapshotToRGB(img);
                        frameQueue.offer(copy);
                    }
                    // 1000 / 30 is 33 ms by integer division, so each loop takes 33 ms plus the
                    // capture time.
                    Thread.sleep(1000 / FPS); // Target FPS
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }

    private void processQueue() {
        // The loop keeps running after the flag clears until the queue is empty, so frames
        // captured before stop are still encoded; the 500 ms poll timeout lets it recheck the flag
        // when no frames arrive.
        while (recording || !frameQueue.isEmpty()) {
            try {
                BufferedImage img = frameQueue.poll(500, TimeUnit.MILLISECONDS);
                if (img != null) {
                    encoder.encodeImage(img);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BufferedImage snapshotToRGB(BufferedImage source) {
        BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();
        return rgb;
    }

    /**
     * Stops recording and finalizes the video file.
     */
    public File stopRecording() throws IOException {
        recording = false;
        workerThread.shutdown();
        try {
            // Waits until every queued frame is encoded before finishing the file.
            workerThread.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            if (encoder != null) encoder.finish();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (channel != null) channel.close();
        }
        return outputFile;
    }

    public boolean isRecording() {
        return recording;
    }
}
