/*
 * Runs the plug-in built in target/classes on StandInServer, feeding it console lines and checking
 * what they print or store in MySQL. Standard output goes to a buffer during each test, so
 * enable() and run() return just what loading or their lines printed. The SQL tests need a local
 * MySQL server with user root and an empty password, and sqlOn() drops the test database and
 * writes a config before enabling.
 */
package PE;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.StandInServer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayerExpTest {
	/**
	 * URL names no database, so sqlOn() can connect while dropping it, and rows() appends DB to
	 * it.
	 */
	private static final String URL = "jdbc:mysql://localhost:3306/", DB = "playerexp_test",
			ROWS = "SELECT Players, Level FROM PlayerExp ORDER BY id";
	/**
	 * Relative to the working directory, this is the file JavaPlugin.getConfig reads for a plug-in
	 * named PlayerExp.
	 */
	private static final File CONFIG = new File("plugins/PlayerExp/config.yml");
	private static final PrintStream STDOUT = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private JavaPlugin plugin;

	@Before
	public void start() {
		CONFIG.delete();
		System.setOut(new PrintStream(out, true, UTF_8));
	}

	@After
	public void stop() {
		System.setOut(STDOUT);
	}

	private String enable() throws Exception {
		// load also clears the online players and listeners, so each enable starts with no one
		// joined.
		out.reset();
		plugin = StandInServer.load(new File("target/classes"));
		return out.toString(UTF_8);
	}

	/** What the console lines print. */
	private List<String> run(String... lines) {
		out.reset();
		for (String line : lines) {
			StandInServer.run(plugin, line);
		}
		// Every printed line comes back in order, which need not be one per input line.
		return out.toString(UTF_8).lines().toList();
	}

	private String sqlOn() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", "")) {
			c.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + DB);
		}
		CONFIG.getParentFile().mkdirs();
		// Written after @Before deleted the file, so any other key falls back to the jar's
		// config.yml.
		Files.writeString(CONFIG.toPath(), "sql:\n  sql-allow: true\n  database: " + DB + "\n");
		return enable();
	}

	private List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(URL + DB, "root", "");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1) + " " + rs.getInt(2));
			}
		}
		return rows;
	}

	@Test
	public void sendMovesLevels() throws Exception {
		enable();
		assertEquals(List.of("[Alice] §aSent 4 levels to Bob.", "[Bob] §aAlice sent you 4 levels.", "Alice 0", "Bob 7"),
				run("join Alice 4", "join Bob 3", "Alice xp Bob 4", "list"));
	}

	@Test
	public void giveKeepsSenderLevels() throws Exception {
		enable();
		assertEquals(List.of("[Alice] §aSent 5 levels to Bob.", "[Bob] §aAlice sent you 5 levels.", "Alice 2", "Bob 8"),
				run("join Alice 2 XP.GIVE", "join Bob 3", "Alice xp Bob 5", "list"));
	}

	@Test
	public void refusalsChangeNoLevel() throws Exception {
		enable();
		String help = "[Alice] §cUsage: /xp <player> <amount>";
		// 2147483645 plus Bob's 3 passes Integer.MAX_VALUE, so it also gets usage, and alice
		// matches Alice because player lookup ignores case.
		assertEquals(List.of(help, help, help, help, "[Alice] §cNot to yourself.", "[Alice] §cPlayer not online.",
				"[Alice] §cNot enough levels.", "[console] §cPlayers only.", "Alice 5", "Bob 3"),
				run("join Alice 5", "join Bob 3", "Alice xp Bob", "Alice xp Bob 1a", "Alice xp Bob 99999999999",
						"Alice xp Bob 2147483645", "Alice xp alice 1", "Alice xp Carol 1", "Alice xp Bob 6",
						"console xp Bob 1", "list"));
	}

	@Test
	public void enablingCreatesTableOnce() throws Exception {
		assertTrue(sqlOn().contains("Table 'PlayerExp' created !"));
		assertEquals(List.of(), rows(ROWS));
		// The second enable keeps the database and the config, and its output serves as the
		// failure message.
		String again = enable();
		assertFalse(again, again.contains("SQL Error") || again.contains("created"));
	}

	@Test
	public void levelChangesAddRows() throws Exception {
		sqlOn();
		// Joins add no rows, and Bob's gift records Alice 9 before Bob 3.
		run("join Alice 1", "join Bob 5", "level Alice 7", "Bob xp Alice 2");
		assertEquals(List.of("Alice 7", "Alice 9", "Bob 3"), rows(ROWS));
		// The count includes the connection rows() itself opens, so 1 means no other connection on
		// the test database stays open.
		assertEquals(List.of("connections 1"), rows(
				"SELECT 'connections', COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = '" + DB + "'"));
	}

	@Test
	public void updateAddsPlayersBeforeFirstMatch() throws Exception {
		sqlOn();
		// Sending to a player who is not online adds no row.
		run("join Alice 1", "join Bob 2", "join Carol 3", "join Dave 4", "level Dave 9", "Alice xp Nobody 1");
		assertEquals(List.of("Dave 9"), rows(ROWS));
		// The second row's name is Carol's.
		run("level Carol 5", "Alice xp Nobody 1");
		// Carol's row is followed by Alice's and Bob's, the players who joined before her.
		assertEquals(List.of("Dave 9", "Carol 5", "Alice 1", "Bob 2"), rows(ROWS));
		// Bob's level is the first row's.
		run("level Bob 9", "Alice xp Nobody 1");
		// Bob's row is followed by Alice's, the one player who joined before him.
		assertEquals(List.of("Dave 9", "Carol 5", "Alice 1", "Bob 2", "Bob 9", "Alice 1"), rows(ROWS));
	}
}
