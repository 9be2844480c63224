// Stand-in for the Bukkit server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private final Map<String, Command> commands = new HashMap<>();
	private File configFile;
	private FileConfiguration config;

	/** The server's call before onEnable, with plugin.yml's name and commands. */
	public final void init(String name, Collection<String> commandNames) {
		configFile = new File("plugins/" + name + "/config.yml");
		commandNames.forEach(c -> commands.put(c, new Command(c)));
	}

	public void onEnable() {
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/** plugins/NAME/config.yml where it exists, with the jar's config.yml for what it lacks. */
	public FileConfiguration getConfig() {
		if (config == null) {
			try (InputStream saved = configFile.exists() ? new FileInputStream(configFile) : null;
					InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
				// Malformed YAML throws here, while Bukkit logs it and carries on with an empty
				// configuration.
				config = new FileConfiguration(saved, defaults);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
				Files.copy(defaults, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
