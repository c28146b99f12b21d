/*
 * Control window for one camera's capture. It lets the user pick an output folder, start and stop
 * video recording through the given VideoRecorder, save PNG snapshots of the processed image, and
 * watch the elapsed time and file size. A one-second Swing timer refreshes the stats label while a
 * recording started here runs. Files are named from the current time in milliseconds and saved in
 * the chosen folder.
 */
package io.brideria.proccessing.ui.iframe;

import io.brideria.proccessing.CameraPanel;
import io.brideria.proccessing.ui.IconSetter;
import io.brideria.proccessing.ui.ShowError;
import io.brideria.recording.VideoRecorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class RecordingFrame extends JInternalFrame {


	private final VideoRecorder videoRecorder;
	private final CameraPanel cameraPanel;

	private JButton recordBtn;
	private JLabel statusLabel;
	private JLabel statsLabel;

	/**
	 * Defaults to the user's home folder; the browse button replaces it, and later recordings and
	 * snapshots go to the new folder.
	 */
	private File outputDirectory = new File(System.getProperty("user.home"));
	private File currentFile;


	private final Timer statsTimer;
	private long startTime;
	/**
	 * Reused by updateStats on each tick to build the stats text without creating a new builder
	 * every second.
	 */
	private final StringBuilder sb = new StringBuilder(32);


	public RecordingFrame(String cameraName, CameraPanel cameraPanel, VideoRecorder videoRecorder) {

		super(cameraName + " Capture", true, true, false, true);
		this.setFrameIcon(new ImageIcon(IconSetter.getIcon()));
		this.cameraPanel = cameraPanel;
		this.videoRecorder = videoRecorder;


		initializeUI();
		// Fires on the Swing event thread every 1000 ms; coalescing merges ticks that pile up
		// while that thread is busy.
		statsTimer = new Timer(1000, e -> updateStats());
		statsTimer.setCoalesce(true);

		pack();
	}

	private void initializeUI() {
		JPanel mainContent = new JPanel();
		mainContent.setLayout(new BoxLayout(mainContent, BoxLayout.Y_AXIS));
		mainContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		mainContent.add(createStoragePanel());
		mainContent.add(Box.createVerticalStrut(10));
		mainContent.add(createActionPanel());
		mainContent.add(Box.createVerticalStrut(10));
		mainContent.add(createStatsPanel());

		this.getContentPane().add(mainContent);
	}


	private JPanel createStatsPanel() {
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.setBorder(BorderFactory.createTitledBorder("Session Info"));

		statusLabel = new JLabel("Status: Idle");
		statsLabel = new JLabel("Length: 00:00 | Size: 0.00 MB");
		statsLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		statsLabel.setPreferredSize(new Dimension(220, 20));

		panel.add(statusLabel);
		panel.add(statsLabel);
		return panel;
	}

	private void updateStats() {
		// Ticks that arrive after the recording has ended, or before any file was set, leave the
		// label unchanged.
		if (!videoRecorder.isRecording() || currentFile == null) return;

		// Counts whole seconds since startRec; for example, 125 s becomes minutes 2 and seconds 5,
		// shown as 02:05.
		long elapsedSecs = (System.currentTimeMillis() - startTime) / 1000;
		long minutes = elapsedSecs / 60;
		long seconds = elapsedSecs % 60;

		// File.length gives bytes, or 0 if the file is not yet on disk; for example, 1,572,864
		// bytes is 1.5 MB.
		double sizeInMb = currentFile.length() / (1024.0 * 1024.0);

		sb.setLength(0);
		// Size is rounded to two decimals: 1.234 MB times 100 is 123.4, which rounds to 123 and
		// prints as 1.23.
		sb.append("Length: ")
				.append(minutes < 10 ? "0" : "").append(minutes).append(":")
				.append(seconds < 10 ? "0" : "").append(seconds)
				.append(" | Size: ")
				.append(Math.round(sizeInMb * 100.0) / 100.0)
				.append(" MB");

		statsLabel.setText(sb.toString());
	}


	private void toggleRecording() {
		// The recorder's own state decides the action, and that recorder is the one passed in by
		// the caller.
		if (!videoRecorder.isRecording()) {
			startRec();
		} else {
			stopRec();
		}
	}

	private void startRec() {
		try {
			currentFile = new File(outputDirectory, "vid_" + System.currentTimeMillis() + ".mp4");
			videoRecorder.startRecording(this.cameraPanel, currentFile);

			// The clock, timer and labels change only after startRecording returns without an
			// IOException.
			startTime = System.currentTimeMillis();
			statsTimer.start();

			recordBtn.setText("Stop Recording");
			statusLabel.setText("Currently Recording");
		} catch (IOException ex) {
			ShowError.error(null, "Error", "Error starting Recording" + ex.getMessage());
		}
	}

	private void stopRec() {
		try {
			// If stopping throws, the timer keeps running and the button still reads Stop
			// Recording.
			videoRecorder.stopRecording();
			statsTimer.stop();
			recordBtn.setText("Start Recording");
			recordBtn.setForeground(null);
			statusLabel.setText("Finished recording");
		} catch (IOException ex) {
			ShowError.error(null, "Error", "RecordStop Error" + ex.getMessage());
		}
	}



	// Creates a panel with storage components
	private JPanel createStoragePanel() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createTitledBorder("Storage"));

		// Read-only; the path changes only through the chooser below.
		JTextField pathField = new JTextField(outputDirectory.getAbsolutePath());
		pathField.setEditable(false);

		JButton browseBtn = new JButton("...");
		browseBtn.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(outputDirectory);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				outputDirectory = chooser.getSelectedFile();
				pathField.setText(outputDirectory.getAbsolutePath());
			}
		});

		panel.add(pathField, BorderLayout.CENTER);
		panel.add(browseBtn, BorderLayout.EAST);
		return panel;
	}

	// Creates the panel with the action buttons
	private JPanel createActionPanel() {
		JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));

		recordBtn = new JButton("Start Recording");
		recordBtn.addActionListener(e -> toggleRecording());

		JButton snapBtn = new JButton("Snapshot");
		snapBtn.addActionListener(e -> takeSnapshot());

		panel.add(recordBtn);
		panel.add(snapBtn);
		return panel;
	}


	// Takes a snapshot from the camera
	private void takeSnapshot() {
		BufferedImage img = this.cameraPanel.getCurrentProcessedImage();

		// With no processed frame available yet, the click does nothing.
		if (img != null) {
			try {
				File file = new File(outputDirectory, "snap_" + System.currentTimeMillis() + ".png");
				ImageIO.write(img, "PNG", file);
				statusLabel.setText("Saved a Snapshot");
			} catch (IOException ex) {
				ShowError.error(null, "Snapshot Error", "Snapshot failed" + ex.getMessage());
			}
		}
	}

	// Stops the stats timer, which would otherwise keep firing after the frame is closed
	@Override
	public void dispose() {
		statsTimer.stop();
		super.dispose();
	}

}
