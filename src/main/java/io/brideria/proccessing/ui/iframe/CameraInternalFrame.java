package io.brideria.proccessing.ui.iframe;

import com.github.sarxos.webcam.Webcam;

import io.brideria.proccessing.CameraPanel;
import io.brideria.proccessing.WebcamCaptureLoop;
import io.brideria.proccessing.ui.IconSetter;
import io.brideria.proccessing.ui.ShowError;
import io.brideria.recording.RecordingManager;
import io.brideria.recording.VideoRecorder;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

// This creates a new Internal Window, A Camera Window for the webcam view to be shown
public class CameraInternalFrame extends JInternalFrame {
	private final WebcamCaptureLoop captureLoop;
	private final CameraPanel cameraPanel;
	private final VideoRecorder videoRecorder;
	private final RecordingManager recordingManager;


	// Creates the Frame for the Camera Frame (The Window)
	public CameraInternalFrame(Webcam webcam, Consumer<CameraInternalFrame> onOpenEffects) {
		// Title is the webcam name; the frame is resizable, closable, maximizable and iconifiable.
		super(webcam.getName(), true, true, true, true);

		setFrameIcon(new ImageIcon(IconSetter.getIcon()));

		//Initialised vital components
		this.cameraPanel = new CameraPanel();
		this.videoRecorder = new VideoRecorder();
		this.recordingManager = new RecordingManager(this.cameraPanel);

		// The callback may run off the event thread, so invokeLater hands each image to the event
		// thread before the panel is touched.
		this.captureLoop = new WebcamCaptureLoop(webcam,
				img -> SwingUtilities.invokeLater(() -> cameraPanel.setImage(img))
		);


		setupUI(onOpenEffects);
		// Capture starts as soon as the frame is built; dispose is what stops it.
		captureLoop.start();
	}

	// Sets up the user interface (UI) for a component by initializing and configuring a JTabbedPane.
	private void setupUI(Consumer<CameraInternalFrame> onOpenEffects) {
		JTabbedPane tabbedPane = new JTabbedPane();

		tabbedPane.addTab("View", cameraPanel);
		tabbedPane.addTab("Capture", new JPanel());
		tabbedPane.addTab("Effects", new JPanel());

		// Capture and Effects act as buttons: selecting one snaps back to View and opens another
		// frame, so their empty panels are never shown.
		tabbedPane.addChangeListener(e -> {
			int index = tabbedPane.getSelectedIndex();
			if (index == 1) {
				// Switching to View fires this listener again with index 0, which does nothing.
				tabbedPane.setSelectedIndex(0);
				openRecordingFrame();
			} else if (index == 2) {
				tabbedPane.setSelectedIndex(0);
				onOpenEffects.accept(this);
			}
		});

		add(tabbedPane);
		setSize(600, 500);
	}

	// Utility: opens the RecordingFrame
	private void openRecordingFrame() {
		// Each click makes a new RecordingFrame, but all of them share this frame's single
		// VideoRecorder.
		RecordingFrame rf = new RecordingFrame(
				this.getTitle(),
				this.cameraPanel,
				this.videoRecorder
		);

		JDesktopPane desktopPane = this.getDesktopPane();
		if (desktopPane != null) {
			desktopPane.add(rf);
			rf.setVisible(true);
		}

		try {
			rf.setSelected(true);
		} catch (PropertyVetoException veto) {
			ShowError.error(null, "veto", "VetoException" + veto.getMessage());
		}
	}

	//Getter for Camera Panel
	public CameraPanel getCameraPanel() {
		return cameraPanel;
	}

	// For the Disposing of Component
	@Override
	public void dispose() {
		// An active recording is stopped first; an IOException there is reported, and the capture
		// loop still stops and the frame is disposed.
		if (videoRecorder.isRecording()) {
			try {
				videoRecorder.stopRecording();
			} catch (IOException e) {
				ShowError.error(null, "Recording Error", "The recording may be incomplete: " + e.getMessage());
			}
		}
		captureLoop.stop();
		super.dispose();
	}
}
