/*
 * Keeps camera configurations as a JSON array in network_cameras.json in the working directory.
 * save and delete each read the whole list, change it in memory and rewrite the whole file. load
 * never throws and gives a fresh empty list for a missing, empty or unparsable file.
 */
package io.brideria.networking;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSettings {
    private static final File STORAGE_FILE = new File("network_cameras.json");
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static List<CameraConfig> load() {
        return loadFromFile(STORAGE_FILE);
    }

    public static List<CameraConfig> loadFromFile(File file) {
        // A missing or zero-length file counts as no cameras, and the parser is never called.
        if (!file.exists() || file.length() == 0) {
            return new ArrayList<>();
        }
        try {
            return read(file);
        } catch (IOException e) {
            System.err.println("Error reading camera config: " + e.getMessage());
            // Unreadable or malformed content also yields an empty list.
            return new ArrayList<>();
        }
    }

    /**
     * An unreadable file throws here, so save and delete never rewrite the store without the
     * entries they could not read; loadFromFile turns it into an empty list.
     */
    private static List<CameraConfig> read(File file) throws IOException {
        return file.length() == 0 ? new ArrayList<>() : MAPPER.readValue(file, new TypeReference<List<CameraConfig>>() {
        });
    }

    public static void save(CameraConfig newCam) throws IOException {
        List<CameraConfig> current = read(STORAGE_FILE);
        // Any existing entry whose name matches ignoring case is dropped first, so saving "Door"
        // over "door" replaces it, and the new entry goes to the end of the list.
        current.removeIf(cam -> cam.getName().equalsIgnoreCase(newCam.getName()));
        current.add(newCam);
        write(current);
    }

    public static void delete(String name) throws IOException {
        List<CameraConfig> current = read(STORAGE_FILE);
        // Unlike save, this match is case-sensitive.
        current.removeIf(cam -> cam.getName().equals(name));
        write(current);
    }

    /**
     * Write errors are printed and not rethrown, so save and delete return normally even if the
     * file was not updated.
     */
    private static void write(List<CameraConfig> list) {
        try {
            MAPPER.writerWithDefaultPrettyPrinter().writeValue(STORAGE_FILE, list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
