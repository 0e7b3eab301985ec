/*
 * Bukkit plugin that changes players' game modes through the gm command, through chest-style menus
 * and automatically on join, and reports a player's mode through checkgm. onEnable registers the
 * class as its own event listener, writes and rereads the configuration, and extracts the server's
 * internal package version, which sendActionBar later needs to reach server classes by reflection.
 * The menu flow starts in openPlayers; onInventoryClick then either opens openOther for one chosen
 * player, remembering that choice in menuTargets, or openAll for everyone, and a second click in
 * those menus applies the mode. Chat texts are read from the configuration when they are sent and
 * passed through translateColor, while the prefix is cached once in loadConfiguration and the
 * action bar texts are fixed in code.
 */
package com.AlnoZa;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance acts as the plugin, as the handler for the gm and checkgm commands, and as the
 * event listener. The commands must be declared in the plugin description for Bukkit to route them
 * to onCommand.
 */
public class Plugin extends JavaPlugin implements Listener {
	
	/**
	 * Runs once when the server enables the plugin. The steps run in the order written here, and
	 * the prefix and nmsver are only set part-way through.
	 */
	@Override
	public void onEnable() {

		// Registering this object is what lets the two @EventHandler methods below receive join
		// and inventory click events.
		getServer().getPluginManager().registerEvents(this, this);
		
		// The prefix is still empty here, because loadConfiguration assigns it only afterwards, so
		// these two console lines go out without the configured prefix.
		console.sendMessage(prefix + "Loading " + pdf.getName() + " v" + pdf.getVersion());
		console.sendMessage(prefix + pdf.getName() + " by ExampleDev!");
	
		loadConfiguration();
		
		// Takes the last segment of the package name of the server implementation class. For a
		// package ending in .v1_8_R3, lastIndexOf finds the final dot and substring returns
		// v1_8_R3, which sendActionBar splices into class names.
		nmsver = getServer().getClass().getPackage().getName();
		nmsver = nmsver.substring(nmsver.lastIndexOf(".") + 1);
	}
		

	/**
	 * Starts true and is set to false by sendActionBar whenever a reflective step throws.
	 */
	public static boolean works = true;
	/**
	 * Stays null until onEnable fills it. Until then, sendActionBar's Class.forName lookups would
	 * search for package names containing the text null, so action bars can only work after
	 * enabling.
	 */
	public static String nmsver;
	
	/**
	 * Both values are taken while the plugin instance is constructed, and the rest of the class
	 * reuses them.
	 */
	private CommandSender console = getServer().getConsoleSender();
	private PluginDescriptionFile pdf = getDescription();
	/**
	 * Empty until loadConfiguration replaces it with the colour-translated messages.prefix value.
	 * It is prepended to every chat message this class sends.
	 */
	private String prefix = "";
	/**
	 * Maps the player using the menus to the player whose head they clicked. onInventoryClick
	 * writes an entry before opening the per-player menu and reads it to decide whose mode that
	 * menu changes. A later head click by the same player overwrites their entry.
	 */
	private HashMap<Player, Player> menuTargets = new HashMap<Player, Player>();
	

	/**
	 * Registers every default, makes copyDefaults write the missing keys to the file, saves it,
	 * and rereads it so that later getConfig calls see the file's values. It must run before any
	 * message is sent, because it also sets the prefix.
	 */
	public void loadConfiguration() {		
		
		// messages	
		getConfig().addDefault("messages.prefix", "&aExampleNet &8» &7");
		getConfig().addDefault("messages.no-console", "Kommandos von der Console sind unzulaessig.");
		getConfig().addDefault("messages.no-perm", "Du hast nicht genug Rechte!");
		// The %target%, %gamemode% and %command% placeholders are filled with String.replace at
		// each call site, not here.
		getConfig().addDefault("messages.change", "Deine Gamemode wurde gewechselt zu %gamemode%.");
		getConfig().addDefault("messages.set", "Du hast den Gamemode von %target% gewechselt zu %gamemode%.");
		getConfig().addDefault("messages.check", "Der Spieler %target% ist im Gamemode %gamemode%.");
		getConfig().addDefault("messages.wrong-usage", "Falsche Aussage. Benutze %command%.");
		getConfig().addDefault("messages.player-offline", "Dieser Spieler ist momentan offline.");

		// GUI Option (/gm)
		getConfig().addDefault("gui.name", "&6Wechsel Gamemodes");

		getConfig().addDefault("gui.title.survival", "&4Survival");
		getConfig().addDefault("gui.title.adventure", "&6Adventure");
		getConfig().addDefault("gui.title.creative", "&2Creative");
		getConfig().addDefault("gui.title.spectator", "&9Spectator");

		getConfig().addDefault("gui.lore.survival", "&7Wechsel %name%s Gamemode zu Survival.");
		getConfig().addDefault("gui.lore.adventure", "&7Wechsel %name%s Gamemode zu Adventure.");
		getConfig().addDefault("gui.lore.creative", "&7Wechsel %name%s Gamemode zu Creative.");
		getConfig().addDefault("gui.lore.spectator", "&7Wechsel %name%s Gamemode zu Spectator.");
		
		getConfig().addDefault("gui.max-players", "Es sind zu viele Spieler online!");
		
		// Each id is looked up as a numeric id through Material.getMaterial, each data value
		// becomes the item's damage value in createItem, and each amount is the stack size.
		getConfig().addDefault("gui.survival.id", 159);
		getConfig().addDefault("gui.adventure.id", 159);
		getConfig().addDefault("gui.creative.id", 159);
		getConfig().addDefault("gui.spectator.id", 159);
		
		getConfig().addDefault("gui.survival.data", 14);
		getConfig().addDefault("gui.adventure.data", 4);
		getConfig().addDefault("gui.creative.data", 5);
		getConfig().addDefault("gui.spectator.data", 3);

		getConfig().addDefault("gui.survival.amount", 1);
		getConfig().addDefault("gui.adventure.amount", 1);
		getConfig().addDefault("gui.creative.amount", 1);
		getConfig().addDefault("gui.spectator.amount", 1);

		
		// GUI Option (all players)
		getConfig().addDefault("gui.name", "&6Wechsel Gamemodes");
		
		getConfig().addDefault("gui.title.survival", "&4Survival");
		getConfig().addDefault("gui.title.adventure", "&6Adventure");
		getConfig().addDefault("gui.title.creative", "&2Creative");
		getConfig().addDefault("gui.title.spectator", "&9Spectator");
		
		getConfig().addDefault("gui.all.lore.survival", "&7Wechsel %name%s Gamemode zu Survival.");
		getConfig().addDefault("gui.all.lore.adventure", "&7Wechsel %name%s Gamemode zu Adventure.");
		getConfig().addDefault("gui.all.lore.creative", "&7Wechsel %name%s Gamemode zu Creative.");
		getConfig().addDefault("gui.all.lore.spectator", "&7Wechsel %name%s Gamemode zu Spectator.");
		
		getConfig().addDefault("gui.all.survival.id", 159);
		getConfig().addDefault("gui.all.adventure.id", 159);
		getConfig().addDefault("gui.all.creative.id", 159);
		getConfig().addDefault("gui.all.spectator.id", 159);
		
		getConfig().addDefault("gui.all.survival.data", 14);
		getConfig().addDefault("gui.all.adventure.data", 4);
		getConfig().addDefault("gui.all.creative.data", 5);
		getConfig().addDefault("gui.all.spectator.data", 3);
		
		getConfig().addDefault("gui.all.survival.amount", 1);
		getConfig().addDefault("gui.all.adventure.amount", 1);
		getConfig().addDefault("gui.all.creative.amount", 1);
		getConfig().addDefault("gui.all.spectator.amount", 1);
		
		getConfig().addDefault("gui.all.title.survival", "&4Survival");
		getConfig().addDefault("gui.all.title.adventure", "&6Adventure");
		getConfig().addDefault("gui.all.title.creative", "&2Creative");
		getConfig().addDefault("gui.all.title.spectator", "&9Spectator");
		
		// addDefault stores one value per key, so these lines replace the gui.all.lore defaults
		// set a few lines above. The saved defaults therefore carry the alle texts.
		getConfig().addDefault("gui.all.lore.survival", "&7Wechsel alle Gamemodes zu Survival.");
		getConfig().addDefault("gui.all.lore.adventure", "&7Wechsel alle Gamemodes zu Adventure.");
		getConfig().addDefault("gui.all.lore.creative", "&7Wechsel alle Gamemodes zu Creative.");
		getConfig().addDefault("gui.all.lore.spectator", "&7Wechsel alle Gamemodes zu Spectator.");
		
		
		getConfig().addDefault("gui.all.item.name", "&5Wechsel alle Gamemodes");
		getConfig().addDefault("gui.all.item.lore", "&7Wechsel alle Gamemodes.");
		getConfig().addDefault("gui.all.item.id", 159);
		getConfig().addDefault("gui.all.item.data", 14);
		getConfig().addDefault("gui.all.item.amount", 1);
		getConfig().addDefault("gui.all.name", "&5Wechsel alle Gamemodes");
		
		//Join Settings
		getConfig().addDefault("join.setdefaultgamemode", true);
		// Read as an int on join: 0 means survival, 1 creative, 2 adventure and 3 spectator. Any
		// other number leaves the joining player's mode unchanged, because the switch has no
		// default branch.
		getConfig().addDefault("join.defaultgamemode", 0);
		
		
		// With copyDefaults(true), saveConfig writes every key above that the file lacks and keeps
		// the values the file already holds.
		getConfig().options().copyDefaults(true);
		
		saveConfig();
		reloadConfig();
		
		// The prefix is cached, so an edited messages.prefix only takes effect after this method
		// runs again.
		prefix = translateColor(getConfig().getString("messages.prefix"));
		
		}
	
	
	/**
	 * Dispatches on the registered command name rather than the alias used. A non-player sender
	 * must give a mode and a player name with gm. A player may give no arguments to open the menu,
	 * one to change their own mode, or two to change someone else's. Modes are accepted by name in
	 * any case or as the digits 0 to 3. The method returns false only when a named player is
	 * offline, and Bukkit then also prints the command's usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("gm")) {
			if (!(sender instanceof Player)) {
				// Console and other non-player senders skip every permission check in this branch.
				if (args.length == 2) {
					Player target = getServer().getPlayer(args[1]);
					String mode = args[0];

					if (target == null) {
						sender.sendMessage(prefix
								+ translateColor(getConfig().getString("messages.player-offline")));
						return false;
					}
					
					// These four checks are separate ifs rather than a chain. Once a digit is
					// rewritten to its name, the later checks cannot match again, so at most one
					// mode is applied. An unrecognised mode sends no reply at all.
					if ((mode.equalsIgnoreCase("survival")) || (mode.equalsIgnoreCase("0"))) {
						if (mode.equalsIgnoreCase("0"))
							mode = "survival";
						target.setGameMode(GameMode.SURVIVAL);
						// The console's confirmation keeps the mode exactly as typed, so /gm
						// Creative Bob reports Creative while /gm 1 Bob reports creative.
						sender.sendMessage(prefix
								+ translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode)
										.replace("%target%", target.getName())));
						target.sendMessage(prefix + translateColor(getConfig().getString("messages.change")
								.replace("%target%", target.getName()).replace("%gamemode%", mode)));
						sendActionBar(target, translateColor("&eDein Gamemode wurde gewechselt zu &6Survival"));
					}

					if ((mode.equalsIgnoreCase("creative")) || (mode.equalsIgnoreCase("1"))) {
						if (mode.equalsIgnoreCase("1"))
							mode = "creative";
						target.setGameMode(GameMode.CREATIVE);
						sender.sendMessage(prefix
								+ translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode)
										.replace("%target%", target.getName())));
						target.sendMessage(prefix + translateColor(getConfig().getString("messages.change")
								.replace("%target%", target.getName()).replace("%gamemode%", mode)));
						sendActionBar(target, translateColor("&eDein Gamemode wurde gewechselt zu &6Creative"));
					}

					if ((mode.equalsIgnoreCase("adventure")) || (mode.equalsIgnoreCase("2"))) {
						if (mode.equalsIgnoreCase("2"))
							mode = "adventure";
						target.setGameMode(GameMode.ADVENTURE);
						sender.sendMessage(prefix
								+ translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode)
										.replace("%target%", target.getName())));
						target.sendMessage(prefix + translateColor(getConfig().getString("messages.change")
								.replace("%target%", target.getName()).replace("%gamemode%", mode)));
						sendActionBar(target, translateColor("&eDein Gamemode wurde gewechselt zu &6Adventure"));
					}

					if ((mode.equalsIgnoreCase("spectator")) || (mode.equalsIgnoreCase("3"))) {
						if (mode.equalsIgnoreCase("3"))
							mode = "spectator";
						target.setGameMode(GameMode.SPECTATOR);
						sender.sendMessage(prefix
								+ translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode)
										.replace("%target%", target.getName())));
						target.sendMessage(prefix + translateColor(getConfig().getString("messages.change")
								.replace("%target%", target.getName()).replace("%gamemode%", mode)));
						sendActionBar(target, translateColor("&eDein Gamemode wurde gewechselt zu &6Spectator"));
					}
				} else {
					sender.sendMessage(prefix + translateColor(getConfig().getString("messages.wrong-usage")
							.replace("%command%", "/gm <gamemode> <player>")));
				}
			} else {
				Player player = (Player) sender;
				// A bare /gm does nothing and sends no message when the player lacks gamemode.gui.
				if (args.length == 0) {
					if (player.hasPermission("gamemode.gui")) {
						openPlayers(player);
					}
				} else if (args.length == 1) {
					String mode = args[0];
					// Each mode needs its own gamemode.self permission or the gamemode.self.*
					// string; both are tested explicitly with OR. An unrecognised mode falls
					// through all four branches without any reply.
					if ((mode.equalsIgnoreCase("survival")) || (mode.equalsIgnoreCase("0"))) {
						if (player.hasPermission("gamemode.self.survival") || player.hasPermission("gamemode.self.*")) {
							player.setGameMode(GameMode.SURVIVAL);
							// The digit is rewritten only for the message text; the mode has
							// already been set. The player's own confirmation reuses messages.set,
							// naming themselves as %target%.
							if (mode.equalsIgnoreCase("0"))
								mode = "survival";
							sendActionBar(player, translateColor("&eDein Gamemode wurde gewechselt zu &6Survival"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.set")
									.replace("%gamemode%", mode.toLowerCase()).replace("%target%", player.getName())));
						} else {
							sendActionBar(player, translateColor("&cNicht genug Rechte!"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
						}
					} else if ((mode.equalsIgnoreCase("creative")) || (mode.equalsIgnoreCase("1"))) {
						if (player.hasPermission("gamemode.self.creative") || player.hasPermission("gamemode.self.*")) {
							player.setGameMode(GameMode.CREATIVE);
							if (mode.equalsIgnoreCase("1"))
								mode = "creative";
							sendActionBar(player, translateColor("&eDein Gamemode wurde gewechselt zu &6Creative"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.set")
									.replace("%gamemode%", mode.toLowerCase()).replace("%target%", player.getName())));
							
						} else {
							sendActionBar(player, translateColor("&cNicht genug Rechte!"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
						}
					} else if ((mode.equalsIgnoreCase("adventure")) || (mode.equalsIgnoreCase("2"))) {
						if (player.hasPermission("gamemode.self.adventure") || player.hasPermission("gamemode.self.*")) {
							player.setGameMode(GameMode.ADVENTURE);
							if (mode.equalsIgnoreCase("2"))
								mode = "adventure";
							sendActionBar(player, translateColor("&eDein Gamemode wurde gewechselt zu &6Adventure"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.set")
									.replace("%gamemode%", mode.toLowerCase()).replace("%target%", player.getName())));
						} else {
							sendActionBar(player, translateColor("&cNicht genug Rechte!"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
						}
					} else if ((mode.equalsIgnoreCase("spectator")) || (mode.equalsIgnoreCase("3"))) {
						if (player.hasPermission("gamemode.self.spectator") || player.hasPermission("gamemode.self.*")) {
							player.setGameMode(GameMode.SPECTATOR);
							if (mode.equalsIgnoreCase("3"))
								mode = "spectator";
							sendActionBar(player, translateColor("&eDein Gamemode wurde gewechselt zu &7Spectator"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.set")
									.replace("%gamemode%", mode.toLowerCase()).replace("%target%", player.getName())));
						} else {
							sendActionBar(player, translateColor("&cNicht genug Rechte!"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
						}
					}
				} else if (args.length == 2) {
					// The offline check comes before mode parsing, so an unknown name is reported
					// even when the mode is also invalid.
					Player target = getServer().getPlayer(args[1]);
					String mode = args[0];
					if (target == null) {
						sendActionBar(player, translateColor("&7Player " + args[1] + " ist nicht online!"));
						sender.sendMessage(
								prefix + translateColor(getConfig().getString("messages.player-offline")));
						return false;
					}
					// Changing another player needs gamemode.other.<mode> or gamemode.other.*. For
					// a recognised mode without permission nothing is sent. The final else,
					// reached only for an unrecognised mode, answers with the no-permission text.
					if ((mode.equalsIgnoreCase("survival")) || (mode.equalsIgnoreCase("0"))) {
						if (player.hasPermission("gamemode.other.survival") || player.hasPermission("gamemode.other.*")) {
							target.setGameMode(GameMode.SURVIVAL);
							if (mode.equalsIgnoreCase("0"))
								mode = "survival";
							sendActionBar(player, translateColor("&eGamemode gewechselt. Target:" + target.getName()));
							sendActionBar(target, translateColor("&eDein Gamemode wurde gewechselt zu &6Survival"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.set")
									.replace("%gamemode%", mode.toLowerCase()).replace("%target%", target.getName())));
							// The target's line uses mode after the digit rewrite but without
							// lowercasing, unlike the sender's line just above it.
							target.sendMessage(prefix + translateColor(getConfig().getString("messages.change")
									.replace("%target%", target.getName()).replace("%gamemode%", mode)));
						}
					} else if ((mode.equalsIgnoreCase("creative")) || (mode.equalsIgnoreCase("1"))) {
						if (player.hasPermission("gamemode.other.creative") || player.hasPermission("gamemode.other.*")) {
							target.setGameMode(GameMode.CREATIVE);
							if (mode.equalsIgnoreCase("1"))
								mode = "creative";
							sendActionBar(player, translateColor("&eGamemode gewechselt. Target:" + target.getName()));
							sendActionBar(target, translateColor("&eDein Gamemode wurde gewechselt zu &6Creative"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.set")
									.replace("%gamemode%", mode.toLowerCase()).replace("%target%", target.getName())));
							target.sendMessage(prefix + translateColor(getConfig().getString("messages.change")
									.replace("%target%", target.getName()).replace("%gamemode%", mode)));
						}
					} else if ((mode.equalsIgnoreCase("adventure")) || (mode.equalsIgnoreCase("2"))) {
						if (player.hasPermission("gamemode.other.adventure") || player.hasPermission("gamemode.other.*")) {
							target.setGameMode(GameMode.ADVENTURE);
							if (mode.equalsIgnoreCase("2"))
								mode = "adventure";
							sendActionBar(player, translateColor("&eGamemode gewechselt. Target:" + target.getName()));
							sendActionBar(target, translateColor("&eDein Gamemode wurde gewechselt zu &6Adventure"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.set")
									.replace("%gamemode%", mode.toLowerCase()).replace("%target%", target.getName())));
							target.sendMessage(prefix + translateColor(getConfig().getString("messages.change")
									.replace("%target%", target.getName()).replace("%gamemode%", mode)));
						}
					} else if ((mode.equalsIgnoreCase("spectator")) || (mode.equalsIgnoreCase("3"))) {
						if (player.hasPermission("gamemode.other.spectator") || player.hasPermission("gamemode.other.*")) {
							target.setGameMode(GameMode.SPECTATOR);
							if (mode.equalsIgnoreCase("3"))
								mode = "spectator";
							sendActionBar(player, translateColor("&eGamemode gewechselt. Target:" + target.getName()));
							sendActionBar(target, translateColor("&eDein Gamemode wurde gewechselt zu &6Spectator"));
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.set")
									.replace("%gamemode%", mode.toLowerCase()).replace("%target%", target.getName())));
							target.sendMessage(prefix + translateColor(getConfig().getString("messages.change")
									.replace("%target%", target.getName()).replace("%gamemode%", mode)));
						}
					} else {
						sendActionBar(player, translateColor("&cNicht genug Rechte!"));
						player.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
					}
				} else {
					// Reached with three or more arguments.
					sendActionBar(player, translateColor("&7Benutze /gm <gamemode> (player)"));
					sender.sendMessage(prefix + translateColor(getConfig().getString("messages.wrong-usage")
							.replace("%command%", "/gm <gamemode> <player> or /gm <gamemode>")));
				}
			}
		} else if (cmd.getName().equalsIgnoreCase("checkgm")) {
			// Works for console and players alike. %gamemode% is filled with the enum constant's
			// name, such as SURVIVAL, not a configured title.
			if (args.length == 1) {
				if (sender.hasPermission("gamemode.check")) {
					Player target = getServer().getPlayer(args[0]);
					if (target == null) {
						sender.sendMessage(
								prefix + translateColor(getConfig().getString("messages.player-offline")));
						return false;
					}
					sender.sendMessage(prefix
							+ translateColor(getConfig().getString("messages.check")
									.replace("%target%", target.getName())
									.replace("%gamemode%", target.getGameMode().toString())));
				} else {
					sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
				}
			} else {
				sender.sendMessage(prefix + translateColor(getConfig().getString("messages.wrong-usage")
						.replace("%command%", "/checkgm <player>")));
			}
		}
		return true;
	}
	
	/**
	 * Builds a 54-slot, six-row menu titled gui.name, with one head per online player from slot 0
	 * upward and an all-players button placed after them. onInventoryClick recognises this menu by
	 * that same title.
	 */
	public void openPlayers(Player player) {
		Inventory inv = getServer().createInventory(null, 54, translateColor(getConfig().getString("gui.name")));
		
		// With 54 or more players online, the heads would fill every slot and leave none for the
		// button, so the menu is not opened at all.
		if (getServer().getOnlinePlayers().size() >= 54) {
			player.sendMessage(prefix + translateColor(getConfig().getString("gui.max-players")));
			return;
		}
		
		int place = 0;
		
		for(Player target : getServer().getOnlinePlayers()) {
			// The head uses damage value 3 and has its owner set to the target. Its display name
			// is the plain player name, which onInventoryClick compares against online player
			// names.
			ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
			SkullMeta meta = (SkullMeta)item.getItemMeta();
			meta.setOwner(target.getName());
			meta.setDisplayName(target.getName());
			item.setItemMeta(meta);
			inv.setItem(place, item);
			place = place + 1;
		}
		
		// The button's material, amount, damage value, name and single lore line come from the
		// gui.all.item keys.
		ItemStack item = createItem(
				Material.getMaterial(getConfig().getInt("gui.all.item.id")),
				getConfig().getInt("gui.all.item.amount"),
				getConfig().getInt("gui.all.item.data"),
				translateColor(getConfig().getString("gui.all.item.name")),
				translateColor(getConfig().getString("gui.all.item.lore")));
		
		// The "all players" item goes into the last slot of the first row not filled by player heads
		if(getServer().getOnlinePlayers().size() <= 8) {
			// Worked example: with 12 players online, heads fill slots 0 to 11, the first test
			// fails, and 12 <= 17 puts the button in slot 17, the right end of the second row.
			inv.setItem(8, item);
		}else if(getServer().getOnlinePlayers().size() <= 17) {
			inv.setItem(17, item);
		}else if(getServer().getOnlinePlayers().size() <= 26) {
			inv.setItem(26, item);
		}else if(getServer().getOnlinePlayers().size() <= 35) {
			inv.setItem(35, item);
		}else if(getServer().getOnlinePlayers().size() <= 44) {
			inv.setItem(44, item);
		}else if(getServer().getOnlinePlayers().size() <= 53) {
			inv.setItem(53, item);
		}else {
		player.sendMessage(prefix + translateColor(getConfig().getString("gui.max-players")));
		}
		
		// The inventory has no holder, so onInventoryClick can tell it apart from other menus only
		// by its title.
		player.openInventory(inv);
	}
	
	/**
	 * Replaces colour codes written with & by the form the client renders, so configured texts
	 * such as &6Adventure show in colour. It is static so that other static code, such as the
	 * action bar callers, can use it.
	 */
	public static String translateColor(String msg) {
		return ChatColor.translateAlternateColorCodes('&', msg);
	}
	
	/**
	 * The int data is narrowed to short for the item's damage value, and the single lore string
	 * becomes a one-line lore list.
	 */
	public ItemStack createItem(Material item, int amount, int data, String name, String lore){
		ItemStack stack = new ItemStack(item, amount, (short)data);
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(name);
		ArrayList<String> loreList = new ArrayList<String>();
		loreList.add(lore);
		meta.setLore(loreList);
		stack.setItemMeta(meta);	
		return stack;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		// When join.setdefaultgamemode is false, joining players keep the mode the server gave
		// them and receive no action bar.
		if(getConfig().getBoolean("join.setdefaultgamemode")){
			switch (getConfig().getInt("join.defaultgamemode")){
			case 0:
				event.getPlayer().setGameMode(GameMode.SURVIVAL);
				sendActionBar(event.getPlayer(), translateColor("&eYour gamemode has been changed into &6Survival"));
			break;
			case 1:
				event.getPlayer().setGameMode(GameMode.CREATIVE);
				sendActionBar(event.getPlayer(), translateColor("&eYour gamemode has been changed into &6Creative"));
			break;
			case 2:
				event.getPlayer().setGameMode(GameMode.ADVENTURE);
				sendActionBar(event.getPlayer(), translateColor("&eYour gamemode has been changed into &6Adventure"));
			break;
			case 3:
				event.getPlayer().setGameMode(GameMode.SPECTATOR);
				sendActionBar(event.getPlayer(), translateColor("&eYour gamemode has been changed into &6Spectator"));
			break;
			}
		}
	}
	
	/**
	 * Handles clicks for three menus, each identified only by its inventory title: the all-players
	 * menu (gui.all.name), the head menu (gui.name), and a per-player menu titled with the chosen
	 * target's name. The three sections run one after another on every click, so a title matching
	 * more than one of them is handled by each.
	 */
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		if(event.getInventory().getName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.name")))) {
			// Empty slots, air and items without a display name are ignored before any name
			// comparison.
			if(event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR || event.getCurrentItem().getItemMeta().getDisplayName() == null) {
				return;
			}
			// A button is recognised by comparing its display name, ignoring case, with the
			// colour-translated configured title. The click is cancelled so the item stays in the
			// menu, the menu is closed, and then every online player is switched.
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.title.survival")))) {
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				for(Player targets : getServer().getOnlinePlayers()) {
					targets.setGameMode(GameMode.SURVIVAL);
					// The mode is read back after it is set, so the message names the lowercased
					// enum constant, such as adventure, rather than the configured title.
					targets.sendMessage(prefix + translateColor(getConfig().getString("messages.change").replace("%gamemode%", targets.getGameMode().toString().toLowerCase())));
				}
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.title.adventure")))) {
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				for(Player targets : getServer().getOnlinePlayers()) {
					targets.setGameMode(GameMode.ADVENTURE);
					targets.sendMessage(prefix + translateColor(getConfig().getString("messages.change").replace("%gamemode%", targets.getGameMode().toString().toLowerCase())));
				}
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.title.creative")))) {
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				for(Player targets : getServer().getOnlinePlayers()) {
					targets.setGameMode(GameMode.CREATIVE);
					targets.sendMessage(prefix + translateColor(getConfig().getString("messages.change").replace("%gamemode%", targets.getGameMode().toString().toLowerCase())));
				}
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.title.spectator")))) {
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				for(Player targets : getServer().getOnlinePlayers()) {
					targets.setGameMode(GameMode.SPECTATOR);
					targets.sendMessage(prefix + translateColor(getConfig().getString("messages.change").replace("%gamemode%", targets.getGameMode().toString().toLowerCase())));
				}
			}
		}
		if(event.getInventory().getName().equalsIgnoreCase(translateColor(getConfig().getString("gui.name")))) {
			// For each online player and each head slot index, a click counts only when its raw
			// slot is that index and the clicked item's display name equals that player's name.
			// Raw slots of the clicker's own inventory start after the menu's 54 slots, so they
			// never match.
			for(Player target : getServer().getOnlinePlayers()) {
				for(int i = 0; i <= getServer().getOnlinePlayers().size() - 1; i++) {
					if(event.getRawSlot() == i && event.getCurrentItem().getType() != Material.AIR) {
						if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(target.getName())) {
							// The choice is stored before openOther runs, because clicks in the
							// per-player menu are resolved through menuTargets.
							menuTargets.put((Player) event.getWhoClicked(), target);
							event.setCancelled(true);
							openOther((Player) event.getWhoClicked(), target);
						}
					}
				}
			}
			// Recomputes the button slot with the same thresholds as openPlayers. This finds the
			// button only while the online count is the same as when the menu was opened.
			if(getServer().getOnlinePlayers().size() <= 8) {
				if(event.getRawSlot() == 8) {
					event.setCancelled(true);
					openAll((Player) event.getWhoClicked());
				}
			}else if(getServer().getOnlinePlayers().size() <= 17) {
				if(event.getRawSlot() == 17) {
					event.setCancelled(true);
					openAll((Player) event.getWhoClicked());
				}
			}else if(getServer().getOnlinePlayers().size() <= 26) {
				if(event.getRawSlot() == 26) {
					event.setCancelled(true);
					openAll((Player) event.getWhoClicked());
				}
			}else if(getServer().getOnlinePlayers().size() <= 35) {
				if(event.getRawSlot() == 35) {
					event.setCancelled(true);
					openAll((Player) event.getWhoClicked());
				}
			}else if(getServer().getOnlinePlayers().size() <= 44) {
				if(event.getRawSlot() == 44) {
					event.setCancelled(true);
					openAll((Player) event.getWhoClicked());
				}
			}else if(getServer().getOnlinePlayers().size() <= 53){
				if(event.getRawSlot() == 53) {
					event.setCancelled(true);
					openAll((Player) event.getWhoClicked());
				}
			}
		}
		// Runs on every click, whichever menu produced it. It acts only when the clicker has a
		// stored target and the open inventory's title equals that target's name, which is the
		// title openOther gives the per-player menu.
		Player target = menuTargets.get(event.getWhoClicked());
		if(target != null) {
			if(event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR || event.getCurrentItem().getItemMeta().getDisplayName() == null) {
				return;
			}
		if(event.getInventory().getName().equalsIgnoreCase(target.getName())){
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.title.survival")))) {
				target.setGameMode(GameMode.SURVIVAL);
				event.setCancelled(true);
				// The change message goes to the target, not to the player who clicked, and it
				// names the lowercased enum constant.
				target.sendMessage(prefix + translateColor(getConfig().getString("messages.change").replace("%gamemode%", target.getGameMode().toString().toLowerCase())));
				event.getWhoClicked().closeInventory();
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.title.adventure")))) {
				target.setGameMode(GameMode.ADVENTURE);
				event.setCancelled(true);
				target.sendMessage(prefix + translateColor(getConfig().getString("messages.change").replace("%gamemode%", target.getGameMode().toString().toLowerCase())));
				event.getWhoClicked().closeInventory();
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.title.creative")))) {
				target.setGameMode(GameMode.CREATIVE);
				event.setCancelled(true);
				target.sendMessage(prefix + translateColor(getConfig().getString("messages.change").replace("%gamemode%", target.getGameMode().toString().toLowerCase())));
				event.getWhoClicked().closeInventory();
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.title.spectator")))) {
				target.setGameMode(GameMode.SPECTATOR);
				event.setCancelled(true);
				target.sendMessage(prefix + translateColor(getConfig().getString("messages.change").replace("%gamemode%", target.getGameMode().toString().toLowerCase())));
				event.getWhoClicked().closeInventory();
			}
			}
		}
	}
		
	/**
	 * Opens a 27-slot, three-row menu titled with the target's plain name. %name% in each lore
	 * line is replaced with that name, and the four buttons go in slots 10, 12, 14 and 16, the
	 * middle row with a gap between each.
	 */
	public void openOther(Player player, Player target) {
		Inventory inv = getServer().createInventory(null, 27, target.getName());
		
		ItemStack survivalItem = createItem(
				Material.getMaterial(getConfig().getInt("gui.survival.id")), 
				getConfig().getInt("gui.survival.amount"), 
				getConfig().getInt("gui.survival.data"), 
				translateColor(getConfig().getString("gui.title.survival")), 
				translateColor(getConfig().getString("gui.lore.survival").replace("%name%", target.getName())));
		ItemStack adventureItem = createItem(
				Material.getMaterial(getConfig().getInt("gui.adventure.id")), 
				getConfig().getInt("gui.adventure.amount"), 
				getConfig().getInt("gui.adventure.data"), 
				translateColor(getConfig().getString("gui.title.adventure")), 
				translateColor(getConfig().getString("gui.lore.adventure").replace("%name%", target.getName())));
		ItemStack creativeItem = createItem(
				Material.getMaterial(getConfig().getInt("gui.creative.id")), 
				getConfig().getInt("gui.creative.amount"), 
				getConfig().getInt("gui.creative.data"), 
				translateColor(getConfig().getString("gui.title.creative")), 
				translateColor(getConfig().getString("gui.lore.creative").replace("%name%", target.getName())));
		ItemStack spectatorItem = createItem(
				Material.getMaterial(getConfig().getInt("gui.spectator.id")), 
				getConfig().getInt("gui.spectator.amount"), 
				getConfig().getInt("gui.spectator.data"), 
				translateColor(getConfig().getString("gui.title.spectator")), 
				translateColor(getConfig().getString("gui.lore.spectator").replace("%name%", target.getName())));
		
		// The title and the display names set here must stay equal to what onInventoryClick
		// compares them with, or clicks in this menu are ignored.
		inv.setItem(10, survivalItem);
		inv.setItem(12, adventureItem);
		inv.setItem(14, creativeItem);
		inv.setItem(16, spectatorItem);
		
		player.openInventory(inv);
	}
	
	/**
	 * Uses the same layout as openOther, but reads the gui.all keys and titles the menu with
	 * gui.all.name, which is the title onInventoryClick uses to recognise it.
	 */
	public void openAll(Player player) {
		Inventory inv = getServer().createInventory(null, 27, translateColor(getConfig().getString("gui.all.name")));
		
		ItemStack survivalItem = createItem(
				Material.getMaterial(getConfig().getInt("gui.all.survival.id")), 
				getConfig().getInt("gui.all.survival.amount"), 
				getConfig().getInt("gui.all.survival.data"), 
				translateColor(getConfig().getString("gui.all.title.survival")), 
				translateColor(getConfig().getString("gui.all.lore.survival")));
		ItemStack adventureItem = createItem(
				Material.getMaterial(getConfig().getInt("gui.all.adventure.id")), 
				getConfig().getInt("gui.all.adventure.amount"), 
				getConfig().getInt("gui.all.adventure.data"), 
				translateColor(getConfig().getString("gui.all.title.adventure")), 
				translateColor(getConfig().getString("gui.all.lore.adventure")));
		ItemStack creativeItem = createItem(
				Material.getMaterial(getConfig().getInt("gui.all.creative.id")), 
				getConfig().getInt("gui.all.creative.amount"), 
				getConfig().getInt("gui.all.creative.data"), 
				translateColor(getConfig().getString("gui.all.title.creative")), 
				translateColor(getConfig().getString("gui.all.lore.creative")));
		ItemStack spectatorItem = createItem(
				Material.getMaterial(getConfig().getInt("gui.all.spectator.id")), 
				getConfig().getInt("gui.all.spectator.amount"), 
				getConfig().getInt("gui.all.spectator.data"), 
				translateColor(getConfig().getString("gui.all.title.spectator")), 
				translateColor(getConfig().getString("gui.all.lore.spectator")));
		
		inv.setItem(10, survivalItem);
		inv.setItem(12, adventureItem);
		inv.setItem(14, creativeItem);
		inv.setItem(16, spectatorItem);
		
		player.openInventory(inv);
	}
	
	/**
	 * Builds a PacketPlayOutChat carrying the message and the byte 2, using reflection against the
	 * server classes of the version in nmsver, then writes it to the player's connection. Any
	 * exception along the way is printed and recorded in works instead of being thrown, so callers
	 * such as onCommand go on normally.
	 */
	public static void sendActionBar(Player player, String message) {
	    try {

	      // The CraftPlayer class name includes the version token, and the cast checks that the
	      // Player really is that implementation before getHandle is called on it.
	      Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + nmsver + ".entity.CraftPlayer");

	      Object craftPlayer = craftPlayerClass.cast(player);
	      Object packet = null;
	      Class<?> packetChatClass = Class.forName("net.minecraft.server." + nmsver + ".PacketPlayOutChat");
	      Class<?> packetClass = Class.forName("net.minecraft.server." + nmsver + ".Packet");
	      // v1_8_R1, and every version not starting with v1_8_, take the JSON path through the
	      // ChatSerializer method named a. The remaining 1.8 revisions build a ChatComponentText
	      // from the raw text instead.
	      if (Plugin.nmsver.equalsIgnoreCase("v1_8_R1") || !nmsver.startsWith("v1_8_")) {

	        Class<?> serializerClass = Class.forName("net.minecraft.server." + nmsver + ".ChatSerializer");
	        Class<?> baseComponentClass = Class.forName("net.minecraft.server." + nmsver + ".IChatBaseComponent");

	        Method serializeMethod = serializerClass.getDeclaredMethod("a", new Class[] { String.class });

	        // The message is placed inside a JSON object before being parsed. For the message Hi,
	        // the string passed is {"text": "Hi"}.
	        Object chatComponent = baseComponentClass.cast(serializeMethod.invoke(serializerClass, new Object[] { "{\"text\": \"" + message + "\"}" }));

	        packet = packetChatClass.getConstructor(new Class<?>[] { baseComponentClass, byte.class }).newInstance(new Object[] { chatComponent, Byte.valueOf((byte) 2) });
	      } else {

	        Class<?> textComponentClass = Class.forName("net.minecraft.server." + nmsver + ".ChatComponentText");

	        Class<?> baseComponentClass = Class.forName("net.minecraft.server." + nmsver + ".IChatBaseComponent");

	        Object component = textComponentClass.getConstructor(new Class<?>[] { String.class }).newInstance(new Object[] { message });

	        packet = packetChatClass.getConstructor(new Class<?>[] { baseComponentClass, byte.class }).newInstance(new Object[] { component, Byte.valueOf((byte) 2) });
	      }
	      // getHandle returns the server-side player object, whose playerConnection field holds
	      // the connection that sendPacket writes to.
	      Method getHandleMethod = craftPlayerClass.getDeclaredMethod("getHandle", new Class[0]);

	      Object handle = getHandleMethod.invoke(craftPlayer, new Object[0]);

	      // getDeclaredField only finds fields declared in that exact runtime class, not inherited
	      // ones, so this lookup depends on the field being declared there.
	      Field connectionField = handle.getClass().getDeclaredField("playerConnection");

	      Object connection = connectionField.get(handle);

	      // getDeclaredMethod needs exact parameter types, which is why the generic Packet class
	      // is looked up separately above rather than using the chat packet's own class.
	      Method sendPacketMethod = connection.getClass().getDeclaredMethod("sendPacket", new Class[] { packetClass });
	      sendPacketMethod.invoke(connection, new Object[] { packet });
	    } catch (Exception ex) {
	      // A failure here only prints a stack trace and does not stop the command or event that
	      // triggered the send.
	      ex.printStackTrace();
	      Plugin.works = false;
	    }
	  }
	
}
