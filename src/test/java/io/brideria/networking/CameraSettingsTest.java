/*
 * Checks the camera store kept by CameraSettings: saves go into a fixed file in the working
 * folder, load reads them back, loadFromFile imports a separate file, and bad input is tolerated
 * on load but refused on save. Each test starts with no stored file, so every save adds to an
 * empty list. The last test writes the store by hand to see that a save over contents it cannot
 * read throws and leaves the bytes as they were.
 */
package io.brideria.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CameraSettingsTest {
    // Surefire runs the tests in target/, so this is the file the program keeps there.
    private final File storage = new File("network_cameras.json");

    @BeforeEach
    void clearStorage() {
        // delete returns false when there is no file, which is fine; only its absence matters.
        storage.delete();
    }

    @Test
    void savedCamerasLoadBackAndANameIsReplacedIgnoringCase() throws IOException {
        CameraSettings.save(new CameraConfig("Porch", "http://127.0.0.1:8081/a.mjpg"));
        CameraSettings.save(new CameraConfig("Gate", "http://127.0.0.1:8082/b.mjpg"));
        // Same name as the first entry in other case: it replaces Porch, and the replacement ends
        // up after Gate with the new spelling and URL.
        CameraSettings.save(new CameraConfig("porch", "http://127.0.0.1:8083/c.mjpg"));

        List<CameraConfig> loaded = CameraSettings.load();
        assertEquals(2, loaded.size());
        assertEquals("Gate", loaded.get(0).getName());
        assertEquals("porch", loaded.get(1).getName());
        assertEquals("http://127.0.0.1:8083/c.mjpg", loaded.get(1).getUrl());
    }

    @Test
    void importFileUsesTheSavedForm(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("cams.json");
        // The import file uses the same array of name and url objects as the store.
        Files.writeString(file, "[{\"name\": \"Yard\", \"url\": \"http://127.0.0.1:9000/v.mjpg\"}]");

        List<CameraConfig> configs = CameraSettings.loadFromFile(file.toFile());
        assertEquals(1, configs.size());
        assertEquals("Yard", configs.get(0).getName());
        assertEquals("http://127.0.0.1:9000/v.mjpg", configs.get(0).getUrl());
    }

    @Test
    void missingEmptyOrUnreadableFilesGiveAnEmptyList(@TempDir Path dir) throws IOException {
        assertTrue(CameraSettings.loadFromFile(dir.resolve("none.json").toFile()).isEmpty());
        Path empty = Files.createFile(dir.resolve("empty.json"));
        assertTrue(CameraSettings.loadFromFile(empty.toFile()).isEmpty());
        // Neither an empty file nor text that is not JSON throws; both load as no cameras.
        Path garbage = Files.writeString(dir.resolve("garbage.json"), "not json");
        assertTrue(CameraSettings.loadFromFile(garbage.toFile()).isEmpty());
    }

    @Test
    void savingOverAnUnreadableStoreLeavesItsEntriesInPlace() throws IOException {
        // The second entry carries a port field that CameraConfig has no property for.
        String stored = "[{\"name\": \"Porch\", \"url\": \"http://127.0.0.1:8081/a.mjpg\"},"
                + " {\"name\": \"Gate\", \"url\": \"http://127.0.0.1:8082/b.mjpg\", \"port\": 8082}]";
        Files.writeString(storage.toPath(), stored);
        // Where loading bad content gives an empty list, saving throws instead, and the next line
        // checks the file still holds exactly what was written.
        assertThrows(IOException.class, () -> CameraSettings.save(new CameraConfig("Hall", "http://127.0.0.1:8084/h.mjpg")));
        assertEquals(stored, Files.readString(storage.toPath()));
    }
}
