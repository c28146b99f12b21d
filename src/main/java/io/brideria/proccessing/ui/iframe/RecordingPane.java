/*
 * Swing panel where the user picks an output folder, starts and stops a video recording of the
 * camera panel, and saves PNG snapshots of its current processed frame, with each outcome shown in
 * a status label or an error dialog. The constructor builds three stacked sub-panels, and those
 * builders assign the path field, record button and status label that the button listeners later
 * use. The output directory is the state they share: the browse dialog sets it, and both recording
 * and snapshots create their files in it.
 */
package io.brideria.proccessing.ui.iframe;

import io.brideria.proccessing.CameraPanel;
import io.brideria.recording.VideoRecorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class RecordingPane extends JPanel {
	private final VideoRecorder videoRecorder;
	private final CameraPanel cameraPanel;

	private JTextField pathField;
	private JButton recordBtn;
	private JLabel statusLabel;

	/**
	 * Starts as the user's home directory and changes only when the folder chooser is approved.
	 */
	private File outputDirectory;

	public RecordingPane(CameraPanel cameraPanel, VideoRecorder videoRecorder) {
		this.cameraPanel = cameraPanel;
		this.videoRecorder = videoRecorder;
		this.outputDirectory = new File(System.getProperty("user.home"));

		// With one child added under default constraints, GridBagLayout centres the fixed-size
		// content panel inside this pane.
		setLayout(new GridBagLayout());

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setPreferredSize(new Dimension(400, 250));

		contentPanel.add(createStoragePanel());
		contentPanel.add(Box.createVerticalStrut(15));
		contentPanel.add(createActionPanel());
		contentPanel.add(Box.createVerticalStrut(15));
		contentPanel.add(createStatusPanel());

		add(contentPanel);
	}

	private JPanel createStoragePanel() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Storage Settings", TitledBorder.LEFT, TitledBorder.TOP));

		pathField = new JTextField(outputDirectory.getAbsolutePath());
		// Read-only, so the shown path changes only through the chooser and stays in step with
		// outputDirectory.
		pathField.setEditable(false);

		JButton browseBtn = new JButton("Browse...");
		browseBtn.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(outputDirectory);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Cancelling or closing the chooser keeps the previous directory.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				outputDirectory = chooser.getSelectedFile();
				pathField.setText(outputDirectory.getAbsolutePath());
			}
		});

		panel.add(pathField, BorderLayout.CENTER);
		panel.add(browseBtn, BorderLayout.EAST);
		return panel;
	}

	private JPanel createActionPanel() {
		JPanel panel = new JPanel(new GridLayout(1, 2, 10, 10));

		recordBtn = new JButton("start recording");
		recordBtn.addActionListener(e -> toggleRecording());

		JButton snapBtn = new JButton("take snapshot");
		snapBtn.addActionListener(e -> takeSnapshot());

		panel.add(recordBtn);
		panel.add(snapBtn);
		return panel;
	}

	private JPanel createStatusPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		statusLabel = new JLabel("");
		statusLabel.setForeground(Color.DARK_GRAY);
		panel.add(statusLabel);
		return panel;
	}

	private void toggleRecording() {
		// Branches on the recorder's own state, not on the button text, so the label only reflects
		// what the next click will do.
		if (!videoRecorder.isRecording()) {
			try {
				// Names come from the current epoch milliseconds, so a clock reading of 123456
				// gives vid_123456.mp4.
				File file = new File(outputDirectory, "vid_" + System.currentTimeMillis() + ".mp4");
				videoRecorder.startRecording(cameraPanel, file);
				// Reached only if startRecording returns without throwing, so a failed start
				// leaves the button and status unchanged.
				recordBtn.setText("stop recording");
				statusLabel.setText("recording");
			} catch (IOException ex) {
				showError("Start Error", ex);
			}
		} else {
			try {
				// If stopping throws, the button keeps its stop text and the recorder's state
				// decides the next click.
				File saved = videoRecorder.stopRecording();
				recordBtn.setText("Start Recording");
				statusLabel.setText("Status: Saved " + saved.getName());
			} catch (IOException ex) {
				showError("Stop Error", ex);
			}
		}
	}

	private void takeSnapshot() {
		BufferedImage img = cameraPanel.getCurrentProcessedImage();
		// With no processed frame available, nothing is written and no message is shown.
		if (img != null) {
			try {
				File file = new File(outputDirectory, "snap_" + System.currentTimeMillis() + ".png");
				ImageIO.write(img, "PNG", file);
				statusLabel.setText("captured");
			} catch (IOException ex) {
				showError("Snapshot Error", ex);
			}
		}
	}

	private void showError(String title, Exception ex) {
		// Shows only the exception message, with this pane as the dialog's parent.
		JOptionPane.showMessageDialog(this, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
	}
}
