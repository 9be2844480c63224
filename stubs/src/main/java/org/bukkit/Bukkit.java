// Stand-in for the Bukkit server.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static final List<Player> players = new ArrayList<>();
	static PluginManager manager = new PluginManager();

	public static List<Player> getOnlinePlayers() {
		return players;
	}

	/**
	 * Exact names only here, while Bukkit also matches a name prefix.
	 */
	public static Player getPlayer(String name) {
		return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public static PluginManager getPluginManager() {
		return manager;
	}
}
