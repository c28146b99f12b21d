/*
 * A Swing dashboard that lists local USB webcams and registered IP cameras in a read-only table. A
 * background scan rechecks the devices every 30 seconds, and the chosen device opens in a separate
 * viewer window. A static initializer installs a composite driver and re-registers saved IP
 * cameras before any instance exists. IP cameras arrive from the add dialog, the file chooser or
 * JSON files dropped on the table. All three paths go through importCameras, which registers each
 * camera, saves it and then calls refreshTable. Launching matches the name in column 1 against the
 * webcams the driver reports.
 */
package io.brideria;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamCompositeDriver;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.ds.buildin.WebcamDefaultDriver;
import com.github.sarxos.webcam.ds.ipcam.IpCamDevice;
import com.github.sarxos.webcam.ds.ipcam.IpCamDeviceRegistry;
import com.github.sarxos.webcam.ds.ipcam.IpCamDriver;
import com.github.sarxos.webcam.ds.ipcam.IpCamMode;

import io.brideria.networking.CameraConfig;
import io.brideria.networking.CameraSettings;
import io.brideria.proccessing.ui.IconSetter;
import io.brideria.proccessing.ui.ShowError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * CCTV manager with a branded toolbar, drag-and-drop JSON import,
 * and asynchronous health-checking for USB and IP devices.
 */
public class SwingCCTVManager {

    /**
     * Kept as text because it is passed to System.setProperty; the value is in milliseconds.
     */
    private static final String TIMEOUT_MS = "1500";
    /**
     * Period in milliseconds of the Swing Timer that re-runs refreshTable, so one scan every 30
     * seconds.
     */
    private static final int REFRESH_INTERVAL = 30000;
    /**
     * These exact strings are compared by the status renderer and launchSelected, so rows must be
     * published with them unchanged.
     */
    private static final String STATUS_ONLINE = "ONLINE";
    private static final String STATUS_OFFLINE = "OFFLINE";

    private final JFrame frame;
    private final JTable deviceTable;
    private final DefaultTableModel tableModel;
    private final SwingIFrame viewer;
    /**
     * Set in refreshTable and cleared only in the worker's done(), so a refresh request that
     * arrives during a scan is dropped, not queued.
     */
    private boolean isRefreshing = false;

    static {
        // Set first in the static block, ahead of driver setup and the registration of saved
        // cameras.
        System.setProperty("ipcam.connection.timeout", TIMEOUT_MS);
        // Combining the built-in USB driver with the IP driver lets Webcam.getWebcams() return
        // both kinds, which launchSelected depends on when it matches by name.
        Webcam.setDriver(new WebcamCompositeDriver() {{
            add(new WebcamDefaultDriver());
            add(new IpCamDriver());
        }});
        // Runs once, when the class loads, so saved cameras are already in the registry before the
        // first scan reads it.
        loadSavedCameras();
    }

    public SwingCCTVManager() {
        frame = new JFrame("Dashboard");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1100, 600);
        frame.setIconImage(IconSetter.getIcon());

        // Created and shown together with the dashboard; both frames use EXIT_ON_CLOSE, so closing
        // either one ends the program.
        viewer = new SwingIFrame();
        viewer.show();

        // 1. Table Setup
        tableModel = new DefaultTableModel(new String[]{"Status", "Device Name", "Type", "Resolution", "Address"}, 0) {
            // Every cell is read-only; rows change only through refreshTable.
            @Override
            public boolean isCellEditable(int row, int column) { return false; }
        };
        deviceTable = new JTable(tableModel);
        // Must follow the JTable's creation because it configures column 0 of that table.
        setupTableAppearance();

        // 2. Feature Setup
        setupDragAndDrop();
        setupListeners();

        // 3. Toolbar Setup (Branded Logo + Buttons)
        JToolBar toolBar = new JToolBar();
        setupBrandedToolbar(toolBar);
        frame.add(toolBar, BorderLayout.SOUTH);

        frame.add(new JScrollPane(deviceTable), BorderLayout.CENTER);

        // If the timer fires while a scan is still running, the isRefreshing guard drops that
        // tick.
        startAutoRefresh();
        refreshTable();
    }

    /**
     * Adds the scaled icon only when IconSetter returns one, then the title, spacing and the three
     * action buttons with their handlers.
     */
    private void setupBrandedToolbar(JToolBar toolBar) {
        // Add Branded Icon and Name
        Image ogIcon = IconSetter.getIcon();
        if (ogIcon != null) {
            Image scaledIcon = ogIcon.getScaledInstance(32, 32, Image.SCALE_SMOOTH);
            toolBar.add(new JLabel(new ImageIcon(scaledIcon)));
        }
        toolBar.add(new JLabel("SWT-CCTV"));
        toolBar.add(Box.createRigidArea(new Dimension(10, 0)));
        toolBar.addSeparator(new Dimension(10, 32));

        // Action Buttons
        JButton btnAdd = new JButton("Add IP Cam");
        JButton btnImport = new JButton("Import Config");
        JButton btnLaunch = new JButton("Launch Stream");

        btnAdd.setPreferredSize(new Dimension(100, 32));
        btnImport.setPreferredSize(new Dimension(110, 32));
        btnLaunch.setPreferredSize(new Dimension(120, 32));

        toolBar.add(Box.createRigidArea(new Dimension(5, 0)));
        toolBar.add(btnAdd);
        toolBar.add(btnImport);
        toolBar.addSeparator();
        toolBar.add(btnLaunch);

        btnAdd.addActionListener(e -> showAddCameraDialog());
        btnImport.addActionListener(e -> showImportDialog());
        btnLaunch.addActionListener(e -> launchSelected());
    }

    private void setupDragAndDrop() {
        deviceTable.setDragEnabled(true);
        // Replacing the default handler makes file drops on the table import camera
        // configurations.
        deviceTable.setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean importData(TransferSupport support) {
                if (!canImport(support)) return false;
                try {
                    List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    for (File file : files) {
                        // Only names ending in ".json" are read. Each file gets its own
                        // importCameras call, so each file triggers its own refresh or empty-file
                        // warning.
                        if (file.getName().endsWith(".json")) {
                            List<CameraConfig> configs = CameraSettings.loadFromFile(file);
                            importCameras(configs);
                        }
                    }
                    // An exception while reading or importing makes the whole drop return false,
                    // and files after the failing one are not processed.
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    private void showImportDialog() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select Camera Configuration JSON");
        // Cancelling leaves everything unchanged. No file filter is set, so any file can be
        // chosen.
        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            List<CameraConfig> configs = CameraSettings.loadFromFile(file);
            importCameras(configs);
        }
    }

    /**
     * An empty list shows a warning and returns without a refresh. Otherwise each config whose
     * name is not yet registered is registered in PUSH mode and saved. An existing name is skipped
     * rather than updated, and a failure on one config is swallowed so the loop continues.
     */
    private void importCameras(List<CameraConfig> configs) {
        if (configs.isEmpty()) {
            ShowError.warning(frame, "Import Empty", "No valid camera configurations found in file.");
            return;
        }
        for (CameraConfig config : configs) {
            try {
                if (!IpCamDeviceRegistry.isRegistered(config.getName())) {
                    IpCamDeviceRegistry.register(config.getName(), config.getUrl(), IpCamMode.PUSH);
                    CameraSettings.save(config);
                }
            } catch (Exception ignored) {}
        }
        // Refreshes even when every name already existed.
        refreshTable();
    }

    private void setupTableAppearance() {
        deviceTable.setRowHeight(30);
        deviceTable.getColumnModel().getColumn(0).setMaxWidth(80);
        deviceTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setHorizontalAlignment(SwingConstants.CENTER);
                // Anything other than "ONLINE" is drawn red. The colour is set on every call
                // because the renderer component is reused from cell to cell.
                comp.setForeground(STATUS_ONLINE.equals(value) ? new Color(0, 150, 0) : Color.RED);
                return comp;
            }
        });
    }

    /**
     * Starts a SwingWorker scan unless one is already running; the flag is released in done().
     */
    private synchronized void refreshTable() {
        if (isRefreshing) return;
        isRefreshing = true;

        // Saved before the rebuild so the same row index can be reselected afterwards. This is an
        // index, not a device, so the selection can land on a different device if the row order
        // changes.
        int selectedRow = deviceTable.getSelectedRow();

        new SwingWorker<Void, Object[]>() {
            @Override
            protected Void doInBackground() {
                // 1. Scan USB
                for (WebcamDevice device : new WebcamDefaultDriver().getDevices()) {
                    // Uses the first reported resolution, or 0x0 when the device lists none.
                    Dimension res = device.getResolutions().length > 0 ? device.getResolutions()[0] : new Dimension(0,0);
                    // USB devices are always listed as ONLINE with address "Local"; they are not
                    // probed.
                    publish(new Object[][] {{STATUS_ONLINE, device.getName(), "USB Hardware", res.width + "x" + res.height, "Local"}});
                }
                // 2. Scan IP
                for (IpCamDevice ipDevice : IpCamDeviceRegistry.getIpCameras()) {
                    // Probing runs on the worker thread, and each camera can block for up to 800
                    // ms on the connect.
                    publish(probeIpCamera(ipDevice));
                }
                return null;
            }

            @Override
            protected void process(List<Object[]> chunks) {
                // process may run several times per scan on the event thread. The root-pane flag
                // makes only the first batch clear the old rows, and later batches append, so old
                // rows stay visible until new data arrives.
                if (!Boolean.TRUE.equals(frame.getRootPane().getClientProperty("cleared"))) {
                    tableModel.setRowCount(0);
                    frame.getRootPane().putClientProperty("cleared", true);
                }
                for (Object[] row : chunks) tableModel.addRow(row);
            }

            @Override
            protected void done() {
                // A scan that published nothing still empties the table, so unplugged devices go.
                if (!Boolean.TRUE.equals(frame.getRootPane().getClientProperty("cleared"))) tableModel.setRowCount(0);
                // Reset so the next scan clears the table again.
                frame.getRootPane().putClientProperty("cleared", null);
                // Bounds check, because the rebuilt table may have fewer rows than before.
                if (selectedRow != -1 && selectedRow < tableModel.getRowCount()) {
                    deviceTable.setRowSelectionInterval(selectedRow, selectedRow);
                }
                isRefreshing = false;
            }
        }.execute();
    }

    private Object[] probeIpCamera(IpCamDevice ipDevice) {
        String status = STATUS_OFFLINE;
        String resText = "N/A";
        try {
            // 1. Get the URL object directly
            URL url = ipDevice.getURL();

            // 2. Health Check
            try (Socket socket = new Socket()) {
                // getPort() returns -1 if not specified, so we default to the scheme's port (80, 443 for https)
                socket.connect(new InetSocketAddress(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort()), 800);

                // 3. Resolution Check
                Dimension d = ipDevice.getResolution();
                if (d != null) {
                    status = STATUS_ONLINE;
                    resText = d.width + "x" + d.height;
                }
            }
        } catch (Exception e) {
            // Covers a bad URL, an unresolvable host, a refused or timed-out connect, and failures
            // in getResolution.
            status = STATUS_OFFLINE;
        }
        return new Object[]{status, ipDevice.getName(), "IP Stream", resText, "Network"};
    }

    /**
     * The OFFLINE check uses the status from the last scan, not a fresh probe. The first webcam
     * whose name equals column 1 is opened, so with duplicate names whichever comes first wins.
     */
    private void launchSelected() {
        int row = deviceTable.getSelectedRow();
        if (row == -1) return;
        String name = (String) tableModel.getValueAt(row, 1);
        if (STATUS_OFFLINE.equals(tableModel.getValueAt(row, 0))) {
            ShowError.warning(frame, "Device Offline", "Cannot connect to '" + name + "'.");
            return;
        }
        // Device discovery runs on a new thread; when no webcam matches the name, nothing happens
        // and nothing is reported.
        new Thread(() -> {
            Webcam selected = Webcam.getWebcams().stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
            if (selected != null) viewer.addCameraInternalFrame(selected);
        }).start();
    }

    /**
     * Builds a two-row name/URL form. On OK the entry goes through importCameras as a single
     * config, which handles saving and the refresh.
     */
    private void showAddCameraDialog() {
        JPanel p = new JPanel(new GridLayout(2, 2, 5, 5));
        JTextField n = new JTextField(), u = new JTextField();
        p.add(new JLabel("Name:")); p.add(n); p.add(new JLabel("URL:")); p.add(u);
        if (JOptionPane.showConfirmDialog(frame, p, "Register IP Camera", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            importCameras(List.of(new CameraConfig(n.getText(), u.getText())));
            // importCameras swallows registration errors, so this registry check is the only
            // failure feedback. A name that was already registered passes even if its URL differs.
            if (!IpCamDeviceRegistry.isRegistered(n.getText())) ShowError.error(frame, "Invalid Camera", "Could not register '" + n.getText() + "' with URL '" + u.getText() + "'.");
        }
    }

    private void setupListeners() {
        deviceTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Focus is requested on every press, before the double-click and right-click
                // handling.
                deviceTable.requestFocusInWindow();
                if (e.getClickCount() == 2 && deviceTable.getSelectedRow() != -1) launchSelected();
                // The right button is detected on press, not through isPopupTrigger.
                if (SwingUtilities.isRightMouseButton(e)) showContextMenu(e);
            }
        });
    }

    private void showContextMenu(MouseEvent e) {
        int row = deviceTable.rowAtPoint(e.getPoint());
        // Selects the row under the pointer so the menu's launch acts on it. A click below the
        // last row keeps the previous selection.
        if (row >= 0) deviceTable.setRowSelectionInterval(row, row);
        JPopupMenu menu = new JPopupMenu();
        JMenuItem launch = new JMenuItem("Launch Live Stream");
        launch.addActionListener(al -> launchSelected());
        menu.add(launch);
        menu.show(deviceTable, e.getX(), e.getY());
    }

    /**
     * Errors are ignored per camera, so one bad saved entry does not stop the rest from
     * registering.
     */
    private static void loadSavedCameras() {
        for (CameraConfig config : CameraSettings.load()) {
            try { IpCamDeviceRegistry.register(config.getName(), config.getUrl(), IpCamMode.PUSH); } catch (Exception ignored) {}
        }
    }

    /**
     * The timer is never stopped and fires on the event thread for as long as the application
     * runs.
     */
    private void startAutoRefresh() { new Timer(REFRESH_INTERVAL, e -> refreshTable()).start(); }

    public void open() { frame.setLocationRelativeTo(null); frame.setVisible(true); }
    /**
     * Because main belongs to this class, the static setup has already run when main starts; the
     * frame is built on the event thread.
     */
    public static void main(String[] args) { SwingUtilities.invokeLater(() -> new SwingCCTVManager().open()); }
}
