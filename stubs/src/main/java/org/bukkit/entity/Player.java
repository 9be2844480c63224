// Stand-in for the Bukkit server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerLevelChangeEvent;

public class Player extends CommandSender {
	private int level;

	public Player(String name, int level, String... permissions) {
		super(name, permissions);
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	/** A new level fires a PlayerLevelChangeEvent once it is set. */
	public void setLevel(int level) {
		if (level != this.level) {
			this.level = level;
			Bukkit.getPluginManager().callEvent(new PlayerLevelChangeEvent(this));
		}
	}
}
