// A plain stand-in for Bukkit's FileConfiguration: nested maps read and written by dotted paths, saved as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> map;

    FileConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public Object get(String path) {
        Object node = map;
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return node;
    }

    public String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    @SuppressWarnings("unchecked")
    public FileConfiguration getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new FileConfiguration((Map<String, Object>) section) : null;
    }

    /**
     * deep is ignored: only this level's keys come back, whereas Bukkit lists all nested paths
     * when it is true.
     */
    public Set<String> getKeys(boolean deep) {
        return map.keySet();
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(convert(map, true), out);
        }
    }

    /** Copies the tree with string keys, turning a Location into a map when saving and back when loading. */
    static Object convert(Object node, boolean saving) {
        // Only Location is serialised, and without the yaw and pitch that Bukkit writes for it.
        if (saving && node instanceof Location loc) {
            return new TreeMap<>(Map.of("==", "Location", "world", loc.getWorld().getName(), "x", loc.getX(), "y", loc.getY(), "z", loc.getZ()));
        }
        if (!(node instanceof Map<?, ?> section)) {
            return node;
        }
        if (!saving && section.containsKey("==")) {
            return new Location(new World((String) section.get("world")), number(section, "x"), number(section, "y"), number(section, "z"));
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        section.forEach((key, value) -> copy.put(String.valueOf(key), convert(value, saving)));
        return copy;
    }

    private static double number(Map<?, ?> section, String key) {
        return ((Number) section.get(key)).doubleValue();
    }
}
