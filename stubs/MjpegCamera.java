// Stand-in IP camera, not part of the program: a camera is a device, so this only lets the
// program's IP camera driver read a real MJPEG stream on this machine.
// Run with the JDK alone: java stubs/MjpegCamera.java PORT
// It serves multipart/x-mixed-replace JPEG frames on 127.0.0.1:PORT, any path, to every client
// that connects: a 640x480 picture with a moving mark and a frame counter, about 20 a second.

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class MjpegCamera {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final long FRAME_MS = 50;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("MJPEG camera on http://127.0.0.1:" + port + "/video.mjpg");
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    private static void serve(Socket client) {
        try (client) {
            // A health check connects and closes without a request; that ends here.
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            if (line == null) return;
            while (line != null && !line.isEmpty()) line = in.readLine();

            // No length and no chunking: the body runs until either side closes the connection.
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\n"
                    + "Content-Type: multipart/x-mixed-replace; boundary=frame\r\n"
                    + "Cache-Control: no-cache\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            for (long n = 0; ; n++) {
                byte[] jpeg = drawFrame(n);
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread.sleep(FRAME_MS);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
    }

    private static byte[] drawFrame(long n) throws IOException {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 90, 140));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(new Color(200, 170, 60));
        g.fillRect(0, HEIGHT - 120, WIDTH, 120);
        // The mark crosses the picture once every 100 frames.
        int x = (int) (n % 100) * (WIDTH - 80) / 100;
        g.setColor(Color.RED);
        g.fillOval(x, HEIGHT / 2 - 40, 80, 80);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 36));
        g.drawString("frame " + n, 20, 50);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bytes);
        return bytes.toByteArray();
    }
}
