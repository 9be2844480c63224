// Stand-in for the Bukkit server: loads a plug-in jar as a server does, then reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
	public static void main(String[] args) throws Exception {
		JavaPlugin plugin = load(new File(args[0]));
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			try {
				run(plugin, line);
			} catch (RuntimeException e) {
				System.out.println("Cannot run '" + line + "': " + e);
			}
		}
	}

	/** With no one online: reads plugin.yml, creates its main class, registers its commands and enables it. */
	public static JavaPlugin load(File jar) throws Exception {
		Bukkit.players.clear();
		Bukkit.manager = new PluginManager();
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
		Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init((String) yml.get("name"), ((Map<String, ?>) yml.get("commands")).keySet());
		plugin.onEnable();
		return plugin;
	}

	public static void run(JavaPlugin plugin, String line) {
		String[] w = line.trim().split("\\s+");
		if (w[0].equals("join")) {
			Bukkit.players.add(new Player(w[1], Integer.parseInt(w[2]), Arrays.copyOfRange(w, 3, w.length)));
		} else if (w[0].equals("level")) {
			Bukkit.getPlayer(w[1]).setLevel(Integer.parseInt(w[2]));
		} else if (w[0].equals("list")) {
			for (Player p : Bukkit.players) {
				System.out.println(p.getName() + " " + p.getLevel());
			}
		} else {
			CommandSender sender = w[0].equals("console") ? new CommandSender("console") : Bukkit.getPlayer(w[0]);
			Command command = plugin.getCommand(w[1]);
			// On false, Bukkit sends the usage text from plugin.yml with <command> replaced by the
			// label, but this stub always prints / and the label.
			if (!command.getExecutor().onCommand(sender, command, w[1], Arrays.copyOfRange(w, 2, w.length))) {
				sender.sendMessage("/" + w[1]);
			}
		}
	}
}
