// Stand-in for the Bukkit server.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	private final String name;
	private JavaPlugin executor;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null until set, while Bukkit's PluginCommand starts with the owning plugin as its executor.
	 */
	public JavaPlugin getExecutor() {
		return executor;
	}

	public void setExecutor(JavaPlugin executor) {
		this.executor = executor;
	}
}
