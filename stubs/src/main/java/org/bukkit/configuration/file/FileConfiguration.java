// Stand-in for the Bukkit server: a plug-in's config.yml, read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final List<Object> sources = new ArrayList<>();

	/** Reads each source that is there; a path is looked up in them in this order. */
	public FileConfiguration(InputStream... sources) {
		for (InputStream in : sources) {
			if (in != null) {
				this.sources.add(new Yaml().load(in));
			}
		}
	}

	/** The value at a dotted path such as sql.url, as text, or null. */
	public String getString(String path) {
		for (Object value : sources) {
			for (String key : path.split("\\.")) {
				value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
			}
			if (value != null) {
				return value.toString();
			}
		}
		return null;
	}
}
