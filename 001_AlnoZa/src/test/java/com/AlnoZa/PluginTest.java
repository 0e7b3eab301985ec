/*
 * Drives the plug-in compiled into target/classes through the CraftServer console loop. Each test
 * feeds scripted lines (joins with permissions, typed commands, menu clicks, chests, gives, rcon)
 * and then checks the printed transcript, the players' game modes and the config.yml written under
 * the temporary folder. Every run call builds a new server in the same folder, so a later run in
 * one test reads the config an earlier run wrote. The field server always points at the latest
 * server, and mode reads players from it. Exact-text assertions tie these tests to the message
 * defaults, the prefix and the menu layout.
 */
package com.AlnoZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each job of shared/jobs.md, typed at the console of the stand-in server that loads this part. */
public class PluginTest
{
	/**
	 * The default prefix '&8[&3GM Control&8] &7' as ChatColor.translateAlternateColorCodes turns
	 * it: each & before a colour code becomes the section sign. Every plug-in message below starts
	 * with this text.
	 */
	private static final String PREFIX = "\u00a78[\u00a73GM Control\u00a78] \u00a77";
	
	/**
	 * A new folder is made for each test method and shared by all run calls inside it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Replaced by each run, so mode looks up players of the most recent run only.
	 */
	private CraftServer server;
	
	/** Starts the server in the temporary folder with this part loaded and types the lines; returns all it printed. */
	private String run(String... lines) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		server = new CraftServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		server.load(new File("target/classes"));
		// The lines become console input joined by newlines. At end of input the loop prints
		// "Stopping the server", which is why the endsWith checks finish with that line.
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		String printed = out.toString("UTF-8");
		// load and dispatch print stack traces for load failures and RuntimeExceptions, so any
		// "Exception" in the transcript fails the test, with the transcript as the failure
		// message.
		assertFalse(printed, printed.contains("Exception"));
		return printed;
	}
	
	private Path config()
	{
		// CraftServer hands folder/plugins to the loader, and the plug-in keeps its settings in
		// its own subfolder there.
		return folder.getRoot().toPath().resolve("plugins/GMControl/config.yml");
	}
	
	private GameMode mode(String player)
	{
		// getPlayer lowercases the name and returns null for a player who never joined, so this
		// throws for unknown names.
		return server.getPlayer(player).getGameMode();
	}
	
	@Test
	public void startAnnouncesThePluginWritesEveryDefaultAndRegistersTheListener() throws IOException
	{
		// With one player online, slot 8 holds the change-all item. A 27-slot menu opening after
		// the click shows that the click listener was registered at start-up.
		String out = run("join Steve gamemode.gui", "Steve: /gm", "click Steve 8");
		assertTrue(out.startsWith("[Console] Loading GMControl v1.0\n[Console] GMControl by ExampleDev!\n"));
		List<String> lines = Files.readAllLines(config(), StandardCharsets.UTF_8);
		assertEquals("  prefix: '&8[&3GM Control&8] &7'", lines.get(1));
		// Only section headers end with a colon, so this counts leaf settings. Adding a default
		// setting changes the expected count.
		assertEquals(56, lines.stream().filter(line -> !line.endsWith(":")).count());
		assertTrue(out.contains("[Steve] opens menu \"\u00a75Change all GameModes\" (27 slots)"));
	}
	
	@Test
	public void editedSettingsWinAndMissingOnesAreFilledIn() throws IOException
	{
		// The first run writes the full default config, which is then overwritten with only an
		// edited prefix.
		run();
		Files.write(config(), "messages:\n  prefix: '&a[GM] '\n".getBytes(StandardCharsets.UTF_8));
		// Bob never joined, so checkgm prints the offline message, and it carries the edited
		// prefix '&a[GM] ' translated.
		assertTrue(run("checkgm Bob").contains("[Console] \u00a7a[GM] This player is not online at the moment."));
		String written = new String(Files.readAllBytes(config()), StandardCharsets.UTF_8);
		// save puts the defaults first and the read values over them in one LinkedHashMap. The
		// edited prefix therefore keeps its default position, and the missing no-console setting
		// follows it.
		assertTrue(written.contains("  prefix: '&a[GM] '\n  no-console: You can't run this command from the console!\n"));
		assertTrue(written.contains("  all:\n    lore:\n      survival: '&7Change all GameModes to survival mode.'"));
	}
	
	@Test
	public void consoleSetsAPlayersModeByNameOrNumber() throws IOException
	{
		// Both a name and a number are accepted: creative for Steve, and 3 for spectator. "gm 1"
		// without a player gets the usage line. "gm 1 Bob" before Bob joins gets the offline line.
		// rcon then sends the command as a sender that is neither console nor player, and it still
		// sets Bob to adventure.
		String out = run("join Steve", "join Alex", "gm creative Steve", "gm 3 Alex", "gm 1", "gm 1 Bob", "join Bob", "rcon gm 2 Bob");
		assertEquals(GameMode.CREATIVE, mode("Steve"));
		assertEquals(GameMode.ADVENTURE, mode("Bob"));
		assertEquals(GameMode.SPECTATOR, mode("Alex"));
		assertTrue(out.contains("[Console] " + PREFIX + "Your set the gamemode of Steve to creative.\n[Steve] " + PREFIX + "Your gamemode has been changed into creative.\n"));
		assertTrue(out.contains("[Alex] " + PREFIX + "Your gamemode has been changed into spectator.\n"));
		assertTrue(out.contains("[Console] " + PREFIX + "Run this command as /gm <gamemode> <player>.\n[Console] " + PREFIX + "This player is not online at the moment.\n"));
	}
	
	@Test
	public void playerChangesOwnModeOnlyWithPermission() throws IOException
	{
		// Steve holds only gamemode.self.creative, so survival is refused. Alex's wildcard
		// permission covers adventure, and the capitalised mode name still matches.
		String out = run("join Steve gamemode.self.creative", "join Alex gamemode.self.*", "Steve: /gm 1", "Steve: /gm survival", "Alex: /gm Adventure");
		assertEquals(GameMode.CREATIVE, mode("Steve"));
		assertEquals(GameMode.ADVENTURE, mode("Alex"));
		assertTrue(out.contains("[Steve] " + PREFIX + "Your set the gamemode of Steve to creative.\n[Steve] " + PREFIX + "You don't have the permission to execute this.\n"));
		assertTrue(out.contains("[Alex] " + PREFIX + "Your set the gamemode of Alex to adventure.\n"));
	}
	
	@Test
	public void playerChangesAnothersModeAndBothAreTold() throws IOException
	{
		// Steve may set others to adventure only. Alex must end in adventure, so the creative
		// request never takes effect, and the remaining lines must print in this order.
		String out = run("join Steve gamemode.other.adventure", "join Alex", "Steve: /gm 2 Alex", "Steve: /gm 1 Alex", "Steve: /gm 1 Bob", "Steve: /gm fly Alex", "Steve: /gm 1 Alex now");
		assertEquals(GameMode.ADVENTURE, mode("Alex"));
		assertTrue(out.contains("[Steve] " + PREFIX + "Your set the gamemode of Alex to adventure.\n[Alex] " + PREFIX + "Your gamemode has been changed into adventure.\n"
				+ "[Steve] " + PREFIX + "This player is not online at the moment.\n[Steve] " + PREFIX + "You don't have the permission to execute this.\n"
				+ "[Steve] " + PREFIX + "Run this command as /gm <gamemode> <player> or /gm <gamemode>.\n"));
	}
	
	@Test
	public void checkgmTellsAPlayersMode() throws IOException
	{
		// Console and permitted players may check a mode, which is printed as the uppercase enum
		// name. Alex lacks gamemode.check, Bob is offline, and checkgm with no argument prints the
		// usage.
		String out = run("join Steve gamemode.check", "join Alex", "gm 1 Alex", "checkgm Steve", "Steve: /checkgm Alex", "Alex: /checkgm Steve", "Steve: /checkgm Bob", "checkgm");
		assertTrue(out.contains("[Console] " + PREFIX + "The gamemode of Steve is SURVIVAL.\n[Steve] " + PREFIX + "The gamemode of Alex is CREATIVE.\n"
				+ "[Alex] " + PREFIX + "You don't have the permission to execute this.\n[Steve] " + PREFIX + "This player is not online at the moment.\n"
				+ "[Console] " + PREFIX + "Run this command as /checkgm <player>.\n"));
	}
	
	@Test
	public void menuShowsAHeadPerPlayerAndTheChangeAllItem() throws IOException
	{
		// Alex lacks gamemode.gui, so his /gm opens nothing. Steve's menu puts heads in join order
		// from slot 0 and the change-all item in the last slot, and nothing is printed after it.
		String out = run("join Steve gamemode.gui", "join Alex", "Alex: /gm", "Steve: /gm");
		assertTrue(out.endsWith("[Steve] opens menu \"\u00a76Change GameMode\" (9 slots)\n"
				+ "  slot 0: SKULL_ITEM:3 x1 \"Steve\" head of Steve\n  slot 1: SKULL_ITEM:3 x1 \"Alex\" head of Alex\n"
				+ "  slot 8: STAINED_CLAY:14 x1 \"\u00a75Change all gamemodes\" [\u00a77Change all GameModes.]\nStopping the server\n"));
		assertFalse(out.contains("[Alex] opens"));
		
		List<String> crowd = new ArrayList<String>();
		// 53 joins plus Steve make 54 players, which is too many for the menu.
		for(int i = 0; i < 53; i++){
			crowd.add("join Player" + i);
		}
		crowd.add("Steve: /gm");
		// Inserting at index 0 puts Steve's permitted join first, while his /gm stays the last
		// line.
		crowd.add(0, "join Steve gamemode.gui");
		out = run(crowd.toArray(new String[0]));
		assertTrue(out.contains("[Steve] " + PREFIX + "They are too many players online to open this gui!"));
		assertFalse(out.contains("opens menu"));
	}
	
	@Test
	public void headThenModeItemSetsThatPlayersMode() throws IOException
	{
		// Slot 1 holds Alex's head because he joined second. Slot 14 of Alex's 27-slot menu is
		// creative, so Alex changes while the clicker Steve stays survival.
		String out = run("join Steve gamemode.gui", "join Alex", "Steve: /gm", "click Steve 1", "click Steve 14");
		assertEquals(GameMode.CREATIVE, mode("Alex"));
		assertEquals(GameMode.SURVIVAL, mode("Steve"));
		assertTrue(out.contains("[Steve] opens menu \"Alex\" (27 slots)\n"
				+ "  slot 10: STAINED_CLAY:14 x1 \"\u00a74Survival\" [\u00a77Change Alexs GameMode to survival mode.]\n"
				+ "  slot 12: STAINED_CLAY:4 x1 \"\u00a76Adventure\" [\u00a77Change Alexs GameMode to adventure mode.]\n"
				+ "  slot 14: STAINED_CLAY:5 x1 \"\u00a72Creative\" [\u00a77Change Alexs GameMode to creative mode.]\n"
				+ "  slot 16: STAINED_CLAY:3 x1 \"\u00a79Spectator\" [\u00a77Change Alexs GameMode to spectator mode.]\n"
				+ "[Alex] " + PREFIX + "Your gamemode has been changed into creative.\n[Steve] closes menu \"Alex\"\n"));
		// The transcript prints "takes" whenever an item leaves a menu, so its absence shows that
		// the menu clicks were cancelled.
		assertFalse(out.contains("takes"));
		
		// Two staff members at once: each one's mode items act on the player whose head they clicked
		run("join Steve gamemode.gui", "join Alex gamemode.gui", "join Bob", "Steve: /gm", "click Steve 2", "Alex: /gm", "click Alex 0", "click Steve 14", "click Alex 12");
		assertEquals(GameMode.CREATIVE, mode("Bob"));
		assertEquals(GameMode.ADVENTURE, mode("Steve"));
	}
	
	@Test
	public void changeAllItemThenModeItemSetsEveryonesMode() throws IOException
	{
		List<String> lines = new ArrayList<String>();
		lines.add("join Steve gamemode.gui");
		// Steve plus eight players fill slots 0 to 8, which moves the change-all item to slot 17.
		// Slot 16 of the change-all menu is spectator.
		for(int i = 0; i < 8; i++){
			lines.add("join Player" + i);
		}
		lines.add("Steve: /gm");
		lines.add("click Steve 17");
		lines.add("click Steve 16");
		String out = run(lines.toArray(new String[0]));
		for(String player : new String[] { "Steve", "Player0", "Player7" }){
			assertEquals(GameMode.SPECTATOR, mode(player));
			assertTrue(out.contains("[" + player + "] " + PREFIX + "Your gamemode has been changed into spectator.\n"));
		}
		assertTrue(out.contains("  slot 17: STAINED_CLAY:14 x1 \"\u00a75Change all gamemodes\""));
		assertTrue(out.contains("[Steve] opens menu \"\u00a75Change all GameModes\" (27 slots)\n"));
		assertFalse(out.contains("takes"));
	}
	
	@Test
	public void emptySlotsAndChestsAreIgnored() throws IOException
	{
		// Slot 4 is empty. Slot 8 opens the change-all menu, whose slot 0 is empty. A chest titled
		// like the plug-in's menu then lets Steve take his head, so the plug-in ignores it and
		// Steve stays survival.
		String out = run("join Steve gamemode.gui", "Steve: /gm", "click Steve 4", "click Steve 8", "click Steve 0", "chest Steve &6Change GameMode", "click Steve 0");
		assertEquals(GameMode.SURVIVAL, mode("Steve"));
		assertTrue(out.endsWith("[Steve] opens menu \"\u00a76Change GameMode\" (27 slots)\n  slot 0: SKULL_ITEM:3 x1 \"Steve\" head of Steve\n"
				+ "[Steve] takes SKULL_ITEM:3 x1 \"Steve\" head of Steve from slot 0\nStopping the server\n"));
		
		// An unnamed item of one's own inventory, below a menu
		run("join Steve gamemode.gui", "join Alex", "give Steve 159", "Steve: /gm", "click Steve 1", "click Steve 27");
		assertEquals(GameMode.SURVIVAL, mode("Alex"));
	}
}
