// Stand-in for org.bukkit.plugin.PluginDescriptionFile: the contents of plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<String> depend;
    private final List<String> softDepend;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<String, Object> map;
        try (Reader r = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            map = new Yaml().load(r);
        } catch (Exception e) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML", e);
        }
        // Checks only that these keys are present, while Bukkit also rejects names holding
        // characters other than letters, digits, spaces, underscores, periods or hyphens.
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name, main and version", null);
        }
        name = map.get("name").toString().replace(' ', '_');
        main = map.get("main").toString();
        version = map.get("version").toString();
        depend = names(map.get("depend"));
        softDepend = names(map.get("softdepend"));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(k.toString(), v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        }
    }

    /** Stand-in extra: a YAML list of names, or one name, as a list. */
    public static List<String> names(Object value) {
        // Bukkit instead requires depend lists and throws InvalidDescriptionException for a bare
        // name.
        return value instanceof List<?> l ? l.stream().map(String::valueOf).toList() : value != null ? List.of(value.toString()) : List.of();
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
