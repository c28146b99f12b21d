/*
 * Wraps a VideoRecorder for one camera panel and runs start and stop off the Swing event thread.
 * toggleRecording chooses start or stop from the recorder's current state and reports the outcome
 * through the given callbacks, which run in the workers' done methods on the event thread.
 * fastConvertToRGB separately turns frames into TYPE_INT_RGB images, reusing one buffer.
 */
package io.brideria.recording;

import io.brideria.proccessing.CameraPanel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

public class RecordingManager {
    private final VideoRecorder recorder;
    private final CameraPanel cameraPanel;
    private BufferedImage reuseBuffer;

    public RecordingManager(CameraPanel cameraPanel) {
        this.cameraPanel = cameraPanel;
        this.recorder = new VideoRecorder();
    }

    /**
     * Fast RGB conversion for recording.
     */
    public BufferedImage fastConvertToRGB(BufferedImage source) {
        if (source.getType() == BufferedImage.TYPE_INT_RGB) {
            return source;
        }

        // The buffer is reallocated only on first use or when the frame size changes; otherwise
        // each call overwrites the previous result, so the caller must finish with the returned
        // image before the next call.
        if (reuseBuffer == null || reuseBuffer.getWidth() != source.getWidth() || reuseBuffer.getHeight() != source.getHeight()) {
            reuseBuffer = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        }

        Graphics2D g = reuseBuffer.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();

        return reuseBuffer;
    }

    public void toggleRecording(File outputFile, Runnable onStart, Consumer<File> onStop, Consumer<Exception> onError) {
        if (!recorder.isRecording()) {
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    recorder.startRecording(cameraPanel, outputFile);
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get(); 
                        if (onStart != null) onStart.run();
                    } catch (Exception ex) {
                        if (onError != null) onError.accept(ex);
                    }
                }
            }.execute();
        } else {
            new SwingWorker<File, Void>() {
                @Override
                protected File doInBackground() throws Exception {
                    return recorder.stopRecording();
                }

                @Override
                protected void done() {
                    try {
                        // A failure in stopRecording reaches onError here, and onStop is then not
                        // called.
                        File f = get();
                        if (onStop != null) onStop.accept(f);
                    } catch (Exception ex) {
                        if (onError != null) onError.accept(ex);
                    }
                }
            }.execute();
        }
    }
}
