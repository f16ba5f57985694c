// A plain stand-in for Bukkit's YamlConfiguration: reads a YAML file; a missing file gives an empty one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        // Malformed YAML throws out of this stub, whereas Bukkit logs it and returns an empty
        // configuration.
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            if (convert(new Yaml().load(in), false) instanceof Map<?, ?> map) {
                return new YamlConfiguration((Map<String, Object>) map);
            }
        } catch (IOException e) {
            System.out.println("Cannot read " + file + ": " + e);
        }
        return new YamlConfiguration(new LinkedHashMap<>());
    }
}
