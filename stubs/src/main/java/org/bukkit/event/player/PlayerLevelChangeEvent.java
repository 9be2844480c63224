// Stand-in for the Bukkit server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Lacks Bukkit's old and new levels.
 */
public class PlayerLevelChangeEvent {
	private final Player player;

	public PlayerLevelChangeEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
