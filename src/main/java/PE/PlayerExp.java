/*
 * Lets one online player transfer experience levels to another through the xp command, and stores
 * player names and levels in a MySQL table when the sql.sql-allow config value is "true". On
 * enable it creates the database, then the table, then runs update once, before registering itself
 * as command executor and event listener. Each SQL method opens its own JDBC connection from the
 * sql.url, sql.user and sql.password config values plus the db field. That is why createDataBase
 * must run first: it may change db. Level changes add a new row each time rather than updating an
 * existing one.
 */
package PE;

import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerExp extends JavaPlugin implements Listener{

	/**
	 * Defaults to "PlayerExp". createDataBase replaces it with sql.database when that value is
	 * non-empty, and every later connection URL ends with it.
	 */
	private String db = "PlayerExp";
	private final String table = "PlayerExp";
	

	public void onEnable() {
		// The comparison ignores case, so "TRUE" also enables SQL. The table and update steps
		// connect to the database named by db, so they must follow createDataBase.
		if(getConfig().getString("sql.sql-allow").equalsIgnoreCase("true")) {
			createDataBase();
			createTable();
			update();
			System.out.println("SQL -> ON");
			getCommand("xp").setExecutor(this);
			Bukkit.getPluginManager().registerEvents(this, this);
			saveDefaultConfig();
		} else {
			getCommand("xp").setExecutor(this);
			Bukkit.getPluginManager().registerEvents(this, this);
			saveDefaultConfig();
		}
	}
	/**
	 * Reads the first row's Level and the second row's Players, then walks the online players in
	 * order. It returns at the first player whose name matches the stored name or whose level
	 * equals the stored level, after inserting a row for each player passed before that. Example:
	 * stored level 5, online A at level 3 then B at level 5, so a row is inserted for A and the
	 * method returns at B.
	 */
	private final void update() {
		if(!getConfig().getString("sql.sql-allow").equalsIgnoreCase("true")) {
			return;
		}
		try {
			String url, user, password;
			Class.forName("com.mysql.jdbc.Driver");
			
			url = "jdbc:mysql://"+getConfig().getString("sql.url")+"/"+db;
			user = getConfig().getString("sql.user");
			password = getConfig().getString("sql.password");
			
			try (Connection c = DriverManager.getConnection(url, user, password)) {
				Statement st = c.createStatement();
			
				st.executeQuery("SELECT * FROM " + table);
			
				// Level is read from the first row, player name from the second
				int level = 0;
				String name = null;
				// Each loop reads at most one row and breaks, so the second loop resumes at row
				// two of the same cursor. With fewer than two rows, name stays null and nothing is
				// inserted.
				while(st.getResultSet().next()) {
					level = st.getResultSet().getInt("Level");
					break;
				}
				while(st.getResultSet().next()) {
					name = st.getResultSet().getString("Players");
					break;
				}
			
				if(name == null) {
					return;
				}
				for (Player p : Bukkit.getOnlinePlayers()) {
					if(name.equalsIgnoreCase(p.getName())) {
						return;
					} else {
						if(level == p.getLevel()) {
							return;
						} else {
							PreparedStatement insert = c.prepareStatement("INSERT INTO " + table + " (Players, Level) VALUES (?, ?)");
							insert.setString(1, p.getName());
							insert.setInt(2, p.getLevel());
							insert.executeUpdate();
						}
					}
				}
			}

		} catch (Exception e) {
			System.out.println("\nSQL Error: " + e.getMessage());
			e.printStackTrace();
		} 
		
	}

	/**
	 * Uses plain CREATE TABLE, so a run against an existing table fails. That
	 * MySQLSyntaxErrorException is caught and the method returns without printing.
	 */
	private final void createTable() {
		try {
			String url, user, password;
			Class.forName("com.mysql.jdbc.Driver");
			
			url = "jdbc:mysql://"+getConfig().getString("sql.url")+"/"+db;
			user = getConfig().getString("sql.user");
			password = getConfig().getString("sql.password");
			
			try (Connection c = DriverManager.getConnection(url, user, password)) {
				Statement st = c.createStatement();
			
				// The auto-increment id is the key, so repeated inserts for the same player create
				// separate rows.
				st.executeUpdate("CREATE TABLE " + table
								+ "(id MEDIUMINT NOT NULL AUTO_INCREMENT, "
								+ "Players VARCHAR(255), "
								+ "Level INT(20), "
								+ "PRIMARY KEY (id))");
				System.out.println("Table '" + table + "' created !");
			}
		} catch(MySQLSyntaxErrorException ex) {
			return;
		} catch (Exception e) {
			System.out.println("\nSQL Error: " + e.getMessage());
			e.printStackTrace();
		}
	}
	private final void createDataBase() {
		// When sql.database is empty, db keeps "PlayerExp". Both branches then run the same CREATE
		// DATABASE IF NOT EXISTS.
		if(!getConfig().getString("sql.database").isEmpty()) {
			db = getConfig().getString("sql.database");
			
			try {
				String urlbd, user, password;
				Class.forName("com.mysql.jdbc.Driver");
				
				// The URL leaves out the database name because that database may not exist yet.
				urlbd = "jdbc:mysql://"+getConfig().getString("sql.url");
				user = getConfig().getString("sql.user");
				password = getConfig().getString("sql.password");
				
				try (Connection c = DriverManager.getConnection(urlbd, user, password)) {
					Statement st = c.createStatement();
				
					st.executeUpdate("CREATE DATABASE IF NOT EXISTS " + db);
				}
			} catch (Exception e) {
				System.out.println("\nSQL Error: " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			try {
				String urlbd, user, password;
				Class.forName("com.mysql.jdbc.Driver");
				
				urlbd = "jdbc:mysql://"+getConfig().getString("sql.url");
				user = getConfig().getString("sql.user");
				password = getConfig().getString("sql.password");
				
				try (Connection c = DriverManager.getConnection(urlbd, user, password)) {
					Statement st = c.createStatement();
				
					st.executeUpdate("CREATE DATABASE IF NOT EXISTS " + db);
				}
			} catch (Exception e) {
				System.out.println("\nSQL Error: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(sender instanceof Player) {
			if(command.getName().equalsIgnoreCase("xp")) {
				// Expects exactly a target player name and an amount.
				if(args.length == 2) {
					Player p = Bukkit.getPlayer(args[0]);
					int xp = ((Player) sender).getLevel();
					String xpp = args[1];
					if(!(p == null)) {
						if(sender.getName().equalsIgnoreCase(p.getName())) {
							sender.sendMessage(getConfig().getString("same-player").replace("&", "§"));
						} else {
							// every character must be a digit and the amount must fit the target's level
							for(char c : xpp.toCharArray()) {
								if(!Character.isDigit(c)) {
									sender.sendMessage(getConfig().getString("help").replace("&", "§"));
									return true;
								}
							}
							// The bound check keeps target level plus amount within int range.
							// Example: target at 10 and amount 2147483640 gives 10 > 7, which is
							// rejected. Digit-only strings too long for an int throw
							// NumberFormatException and also get the help message.
							try {
								int amount = Integer.parseInt(xpp);
								if(p.getLevel() > Integer.MAX_VALUE - amount) {
									sender.sendMessage(getConfig().getString("help").replace("&", "§"));
									return true;
								}
							} catch(NumberFormatException ex) {
								sender.sendMessage(getConfig().getString("help").replace("&", "§"));
								return true;
							}
							// Without XP.GIVE the sender pays for the transfer and must hold at
							// least the amount. For example, a sender at 8 giving 5 leaves the
							// target 5 higher and the sender at 3. With the permission, the target
							// gains the amount and the sender keeps their levels.
							if(!(sender.hasPermission("XP.GIVE"))) {
								if(!(xp >= Integer.parseInt(xpp))){
									sender.sendMessage(getConfig().getString("not-enough-exp").replace("&", "§"));
								} else {
									p.setLevel(p.getLevel() + Integer.parseInt(xpp));
									((Player) sender).setLevel(xp - Integer.parseInt(xpp));
									// Turns & into § for colour codes and fills the %player% and
									// %xp% placeholders.
									sender.sendMessage(getConfig().getString("exp-sent").replace("&", "§").replaceAll("%player%", p.getName()).replaceAll("%xp%", xpp));
									p.sendMessage(getConfig().getString("exp-received").replace("&", "§").replaceAll("%player%", sender.getName()).replaceAll("%xp%", xpp));
								} 
							} else {
								p.setLevel(p.getLevel() + Integer.parseInt(xpp));
								sender.sendMessage(getConfig().getString("exp-sent").replace("&", "§").replaceAll("%player%", p.getName()).replaceAll("%xp%", xpp));
								p.sendMessage(getConfig().getString("exp-received").replace("&", "§").replaceAll("%player%", sender.getName()).replaceAll("%xp%", xpp));
							}
						}
					} else {
						sender.sendMessage(getConfig().getString("disconnected-player").replace("&", "§"));
					}
					// Runs after every two-argument xp command, including refused transfers and
					// offline targets.
					update();
				} else {
					sender.sendMessage(getConfig().getString("help").replace("&", "§"));
				}
				
			}
		} else {
			sender.sendMessage(getConfig().getString("console-sender").replace("&", "§"));
		}
		return true;
	}

	/**
	 * Each level change inserts a fresh row holding the player's name and new level into the table
	 * in db.
	 */
	@EventHandler
	private final void changeLevel(PlayerLevelChangeEvent e) {
		if(!getConfig().getString("sql.sql-allow").equalsIgnoreCase("true")) {
			return;
		}
		try {
			String url, user, password;
			Class.forName("com.mysql.jdbc.Driver");
			
			url = "jdbc:mysql://"+getConfig().getString("sql.url")+"/"+db;
			user = getConfig().getString("sql.user");
			password = getConfig().getString("sql.password");
			
			try (Connection c = DriverManager.getConnection(url, user, password)) {
				PreparedStatement st = c.prepareStatement("INSERT INTO " + table + " (Players, Level) VALUES (?, ?)");
				st.setString(1, e.getPlayer().getName());
				st.setInt(2, e.getPlayer().getLevel());
				st.executeUpdate();
			}
			
		} catch (Exception ex) {
			System.out.println("\nSQL Error: " + ex.getMessage());
			ex.printStackTrace();
		} 
	}
	
	
}
