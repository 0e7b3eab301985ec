/*
 * Runs a server plugin that changes players' game modes through the /gm and /checkgm commands and
 * through chest-style menus. onEnable registers this class as its own event listener and fills the
 * config with default texts and item settings, which every message and menu later reads by key.
 * /gm with no arguments calls openPlayers, which shows one named head per online player plus a
 * "change all" item. onInventoryClick tells its menus apart by inventory title: a head click
 * stores the clicked player in menuTargets and opens openOther, and the "change all" item opens
 * openAll. A click in either of those sets the game mode of the stored target or of every online
 * player.
 */
package com.AlnoZa;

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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Plugin extends JavaPlugin implements Listener
{
	@Override
	public void onEnable()
	{
		// Registration must come first so that onInventoryClick receives events for the menus this
		// plugin opens.
		getServer().getPluginManager().registerEvents(this, this);
		// prefix is still empty here because loadConfiguration runs after these two lines, so the
		// startup messages go out without the configured prefix.
		console.sendMessage(prefix + "Loading " + pdf.getName() + " v" + pdf.getVersion());
		console.sendMessage(prefix + pdf.getName() + " by ExampleDev!");
		
		loadConfiguration();
	}
	
	/**
	 * Field initializers run when the object is constructed, so console and pdf are already set
	 * before onEnable uses them, even though they are declared below it.
	 */
	private CommandSender console = getServer().getConsoleSender();
	private PluginDescriptionFile pdf = getDescription();
	/**
	 * Holds the colour-translated messages.prefix value and is reassigned on every
	 * loadConfiguration call; every chat message sent later is built as prefix plus the translated
	 * config text.
	 */
	private String prefix = "";
	/**
	 * Maps the player viewing the menus to the player whose head they last clicked in the player
	 * list. onInventoryClick writes it when a head is clicked and reads it to know whose mode the
	 * per-player menu changes; a later head click by the same viewer replaces the entry.
	 */
	private HashMap<Player, Player> menuTargets = new HashMap<Player, Player>();
	
	/**
	 * Registers default values for every message, menu title, lore text and item setting, writes
	 * them into the config file, and reloads the file so that values edited by hand take
	 * precedence over these defaults.
	 */
	public void loadConfiguration()
	{
		getConfig().addDefault("messages.prefix", "&8[&3GM Control&8] &7");
		getConfig().addDefault("messages.no-console", "You can't run this command from the console!");
		getConfig().addDefault("messages.no-perm", "You don't have the permission to execute this.");
		// The %gamemode% and %target% placeholders in these messages are filled with
		// String.replace wherever the messages are sent, so renaming a placeholder here means
		// changing every replace call that uses it.
		getConfig().addDefault("messages.change", "Your gamemode has been changed into %gamemode%.");
		getConfig().addDefault("messages.set", "Your set the gamemode of %target% to %gamemode%.");
		getConfig().addDefault("messages.check", "The gamemode of %target% is %gamemode%.");
		getConfig().addDefault("messages.wrong-usage", "Run this command as %command%.");
		getConfig().addDefault("messages.player-offline", "This player is not online at the moment.");
		
		getConfig().addDefault("gui.name", "&6Change GameMode");
		getConfig().addDefault("gui.title.survival", "&4Survival");
		getConfig().addDefault("gui.title.adventure", "&6Adventure");
		getConfig().addDefault("gui.title.creative", "&2Creative");
		getConfig().addDefault("gui.title.spectator", "&9Spectator");
		
		// %name% is replaced with the target player's name in openOther; the text follows it
		// directly with "s", so "Alex" gives "Change Alexs GameMode...".
		getConfig().addDefault("gui.lore.survival", "&7Change %name%s GameMode to survival mode.");
		getConfig().addDefault("gui.lore.adventure", "&7Change %name%s GameMode to adventure mode.");
		getConfig().addDefault("gui.lore.creative", "&7Change %name%s GameMode to creative mode.");
		getConfig().addDefault("gui.lore.spectator", "&7Change %name%s GameMode to spectator mode.");
		
		getConfig().addDefault("gui.max-players", "They are too many players online to open this gui!");
		
		// These id, data and amount values are passed to Material.getMaterial and createItem in
		// openOther, which builds the four buttons of the per-player menu.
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
		
		getConfig().addDefault("gui.name", "&6Change GameMode");
		getConfig().addDefault("gui.title.survival", "&4Survival");
		getConfig().addDefault("gui.title.adventure", "&6Adventure");
		getConfig().addDefault("gui.title.creative", "&2Creative");
		getConfig().addDefault("gui.title.spectator", "&9Spectator");
		
		getConfig().addDefault("gui.all.lore.survival", "&7Change %name%s GameMode to survival mode.");
		getConfig().addDefault("gui.all.lore.adventure", "&7Change %name%s GameMode to adventure mode.");
		getConfig().addDefault("gui.all.lore.creative", "&7Change %name%s GameMode to creative mode.");
		getConfig().addDefault("gui.all.lore.spectator", "&7Change %name%s GameMode to spectator mode.");
		
		// The gui.all.* item settings feed openAll in the same way that the gui.* settings above
		// feed openOther.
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
		
		getConfig().addDefault("gui.all.lore.survival", "&7Change all GameModes to survival mode.");
		getConfig().addDefault("gui.all.lore.adventure", "&7Change all GameModes to adventure mode.");
		getConfig().addDefault("gui.all.lore.creative", "&7Change all GameModes to creative mode.");
		getConfig().addDefault("gui.all.lore.spectator", "&7Change all GameModes to spectator mode.");
		
		// Settings for the "change all" item that openPlayers places in the last slot of the
		// player list; clicking that slot opens openAll.
		getConfig().addDefault("gui.all.item.name", "&5Change all gamemodes");
		getConfig().addDefault("gui.all.item.lore", "&7Change all GameModes.");
		getConfig().addDefault("gui.all.item.id", 159);
		getConfig().addDefault("gui.all.item.data", 14);
		getConfig().addDefault("gui.all.item.amount", 1);
		// onInventoryClick recognises the all-players menu by comparing the inventory title with
		// this translated value, so it must stay different from gui.name and from every player
		// name.
		getConfig().addDefault("gui.all.name", "&5Change all GameModes");
		
		// With copyDefaults enabled, saveConfig writes any missing keys into the file with their
		// default values and keeps values that are already present.
		getConfig().options().copyDefaults(true);
		saveConfig();
		reloadConfig();
		// Derived only after reloadConfig, so a prefix edited in the file takes effect whenever
		// this method runs.
		prefix = translateColor(getConfig().getString("messages.prefix"));
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		// Handles both commands by name. Every path ends at the final return true, except an
		// offline target, which returns false so that Bukkit also shows the command's usage text.
		if(cmd.getName().equalsIgnoreCase("gm")){
			
			// Console branch: it needs exactly two arguments, mode and player name, and checks no
			// permissions. The mode is accepted either as a name or as the number 0 to 3, in any
			// letter case.
			if(!(sender instanceof Player)){
				
				if(args.length == 2){
					Player target = getServer().getPlayer(args[1]);
					String mode = args[0];
					
					if(target == null){
						sender.sendMessage(prefix + translateColor(getConfig().getString("messages.player-offline")));
						return false;
					}
					
					// These are separate ifs rather than else-ifs. They still run at most one
					// branch because a numeric mode is rewritten to a name that none of the later
					// checks match, e.g. "0" becomes "survival". An unrecognised mode sends no
					// reply.
					if(mode.equalsIgnoreCase("survival") || mode.equalsIgnoreCase("0")){
						if(mode.equalsIgnoreCase("0")){
							mode = "survival";
						}
						
						target.setGameMode(GameMode.SURVIVAL);
						// The sender receives messages.set and the target receives
						// messages.change. %gamemode% keeps the letter case the mode was typed in,
						// so "/gm CREATIVE Alex" shows "CREATIVE".
						sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode).replace("%target%", target.getName())));
						target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%target%", target.getName()).replace("%gamemode%", mode)));
					}
					
					if(mode.equalsIgnoreCase("creative") || mode.equalsIgnoreCase("1")){
						if(mode.equalsIgnoreCase("1")){
							mode = "creative";
						}
						
						target.setGameMode(GameMode.CREATIVE);
						sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode).replace("%target%", target.getName())));
						target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%target%", target.getName()).replace("%gamemode%", mode)));
					}
					if(mode.equalsIgnoreCase("adventure") || mode.equalsIgnoreCase("2")){
						if(mode.equalsIgnoreCase("2")){
							mode = "adventure";
						}
						
						target.setGameMode(GameMode.ADVENTURE);
						sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode).replace("%target%", target.getName())));
						target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%target%", target.getName()).replace("%gamemode%", mode)));
					}
					
					if(mode.equalsIgnoreCase("spectator") || mode.equalsIgnoreCase("3")){
						if(mode.equalsIgnoreCase("3")){
							mode = "spectator";
						}
						
						target.setGameMode(GameMode.SPECTATOR);
						sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode).replace("%target%", target.getName())));
						target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%target%", target.getName()).replace("%gamemode%", mode)));
					}
				}
				else {
					// Any argument count other than two sends the usage text with the console form
					// of the command.
					sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.wrong-usage").replace("%command%", "/gm <gamemode> <player>")));
				}
			} // End: ConsoleCommand
			
			else {
				Player player = (Player) sender;
				
				// With no arguments the player-list menu opens only for holders of gamemode.gui;
				// without it nothing is sent back.
				if(args.length == 0){
					
					if(player.hasPermission("gamemode.gui")){
						openPlayers(player);
					}
				}
					
					// Change own gamemode
					else if(args.length == 1){
					String mode = args[0];
						if(mode.equalsIgnoreCase("survival") || mode.equalsIgnoreCase("0")){
							if(player.hasPermission("gamemode.self.survival") || player.hasPermission("gamemode.self.*")){
								player.setGameMode(GameMode.SURVIVAL);
								if(mode.equalsIgnoreCase("0")){
									mode = "survival";
								}
								// The mode is lowercased before it goes into messages.set, and
								// %target% is the sender's own name, e.g. "/gm Creative" reports
								// "creative". Only the sender gets a message here.
								sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode.toLowerCase()).replace("%target%", player.getName())));
							}
							else {
								sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
							}
						}
						
						else if(mode.equalsIgnoreCase("creative") || mode.equalsIgnoreCase("1")){
							if(player.hasPermission("gamemode.self.creative") || player.hasPermission("gamemode.self.*")){
								player.setGameMode(GameMode.CREATIVE);
								if(mode.equalsIgnoreCase("1")){
									mode = "creative";
								}
								sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode.toLowerCase()).replace("%target%", player.getName())));
							}
							else {
								sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
							}
						}
						else if(mode.equalsIgnoreCase("adventure") || mode.equalsIgnoreCase("2")){
							if(player.hasPermission("gamemode.self.adventure") || player.hasPermission("gamemode.self.*")){
								player.setGameMode(GameMode.ADVENTURE);
								if(mode.equalsIgnoreCase("2")){
									mode = "adventure";
								}
								sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode.toLowerCase()).replace("%target%", player.getName())));
							}
							else {
								sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
							}
						}
						
						else if(mode.equalsIgnoreCase("spectator") || mode.equalsIgnoreCase("3")){
							if(player.hasPermission("gamemode.self.spectator") || player.hasPermission("gamemode.self.*")){
								player.setGameMode(GameMode.SPECTATOR);
								if(mode.equalsIgnoreCase("3")){
									mode = "spectator";
								}
								sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode.toLowerCase()).replace("%target%", player.getName())));
							}
							else {
								sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
							}
						}
					} // End: '/gm <gamemode>' for own gamemode
					
					// Changing someone else their gamemode
					else if(args.length == 2){
						Player target = getServer().getPlayer(args[1]);
						String mode = args[0];
						
						if(target == null){
							sender.sendMessage(prefix + translateColor(getConfig().getString("messages.player-offline")));
							return false;
						}
					
						if(mode.equalsIgnoreCase("survival") || mode.equalsIgnoreCase("0")){
							
							// When the permission is missing for a recognised mode, this branch
							// sends nothing to either player.
							if(player.hasPermission("gamemode.other.survival") || player.hasPermission("gamemode.other.*")){
								target.setGameMode(GameMode.SURVIVAL);
								if(mode.equalsIgnoreCase("0")){
									mode = "survival";
								}
								
								sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode.toLowerCase()).replace("%target%", target.getName())));
								// Unlike the messages.set line above, messages.change gets the
								// mode without lowercasing, so "Survival" typed by name keeps its
								// capital letter here.
								target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%target%", target.getName()).replace("%gamemode%", mode)));	
							}
						}
						
						else if(mode.equalsIgnoreCase("creative") || mode.equalsIgnoreCase("1")){
							
							if(player.hasPermission("gamemode.other.creative") || player.hasPermission("gamemode.other.*")){
								target.setGameMode(GameMode.CREATIVE);
								if(mode.equalsIgnoreCase("1")){
									mode = "creative";
								}
								
								sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode.toLowerCase()).replace("%target%", target.getName())));
								target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%target%", target.getName()).replace("%gamemode%", mode)));
							}
						}
						
						else if(mode.equalsIgnoreCase("adventure") || mode.equalsIgnoreCase("2")){
						
							if(player.hasPermission("gamemode.other.adventure") || player.hasPermission("gamemode.other.*")){
								target.setGameMode(GameMode.ADVENTURE);
								if(mode.equalsIgnoreCase("2")){
									mode = "adventure";
								}
							
								sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode.toLowerCase()).replace("%target%", target.getName())));
								target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%target%", target.getName()).replace("%gamemode%", mode)));
							}
						}
						
						else if(mode.equalsIgnoreCase("spectator") || mode.equalsIgnoreCase("3")){
							
							if(player.hasPermission("gamemode.other.spectator") || player.hasPermission("gamemode.other.*")){
								target.setGameMode(GameMode.SPECTATOR);
								if(mode.equalsIgnoreCase("3")){
									mode = "spectator";
								}
							
								sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.set").replace("%gamemode%", mode.toLowerCase()).replace("%target%", target.getName())));
								target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%target%", target.getName()).replace("%gamemode%", mode)));
							}
						}
						else {
							player.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
						}
					}
					
					// All for incorrect arguments
					else {
						sender.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.wrong-usage").replace("%command%", "/gm <gamemode> <player> or /gm <gamemode>")));
					}
			}
		} // End: /gm command
		
		else if(cmd.getName().equalsIgnoreCase("checkgm")){
			// /checkgm takes exactly one player name and checks gamemode.check before looking the
			// player up.
			if(args.length == 1){
				if(sender.hasPermission("gamemode.check")){
					Player target = getServer().getPlayer(args[0]);
					if(target == null){
						sender.sendMessage(prefix + translateColor(getConfig().getString("messages.player-offline")));
						return false;
					}
					
					// %gamemode% is filled with the GameMode enum name as it is, so it appears in
					// capitals, e.g. "CREATIVE".
					sender.sendMessage(prefix + translateColor(getConfig().getString("messages.check").replace("%target%", target.getName()).replace("%gamemode%", target.getGameMode().toString())));
				}
				else {
					sender.sendMessage(prefix + translateColor(getConfig().getString("messages.no-perm")));
				}
			}
			else {
				sender.sendMessage(prefix + translateColor(getConfig().getString("messages.wrong-usage").replace("%command%", "/checkgm <player>")));
			}
		}
		return true;
	} // End: command
	
	/**
	 * Sizes the player-list menu to the smallest multiple of nine that leaves at least one slot
	 * after all heads, fills the slots from 0 with one head per online player, and puts the
	 * "change all" item in the last slot. Example: 12 players gives 18 slots, heads in slots 0 to
	 * 11 and the item in slot 17. With 54 or more players it only sends gui.max-players and opens
	 * nothing.
	 */
	public void openPlayers(Player player)
	{
		Inventory inv = null;
		if(getServer().getOnlinePlayers().size() <= 8){
			// The title comes from gui.name; onInventoryClick matches on this title to recognise
			// the player list, and the holder is null so that the click handler's holder check
			// lets this menu through.
			inv = getServer().createInventory(null, 9, translateColor(getConfig().getString("gui.name")));
		}
		else if(getServer().getOnlinePlayers().size() <= 17){
			inv = getServer().createInventory(null, 18, translateColor(getConfig().getString("gui.name")));
		}
		else if(getServer().getOnlinePlayers().size() <= 26){
			inv = getServer().createInventory(null, 27, translateColor(getConfig().getString("gui.name")));
		}
		else if(getServer().getOnlinePlayers().size() <= 35){
			inv = getServer().createInventory(null, 36, translateColor(getConfig().getString("gui.name")));
		}
		else if(getServer().getOnlinePlayers().size() <= 44){
			inv = getServer().createInventory(null, 45, translateColor(getConfig().getString("gui.name")));
		}
		else if(getServer().getOnlinePlayers().size() <= 53){
			inv = getServer().createInventory(null, 54, translateColor(getConfig().getString("gui.name")));
		}
		else {
			player.sendMessage(prefix + translateColor(getConfig().getString("gui.max-players")));
			return;
		}
		
		// One head per online player, in consecutive slots
		int slot = 0;
		// Head order follows the order in which the server returns online players. The click
		// handler accepts a head only if its display name equals an online player's name, so
		// renaming the head breaks selection.
		for(Player target : getServer().getOnlinePlayers()){
			
			ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
			SkullMeta meta = (SkullMeta)item.getItemMeta();
			meta.setOwner(target.getName());
			// The display name is set to the plain player name, which is what onInventoryClick
			// compares against each online player's name.
			meta.setDisplayName(target.getName());
			item.setItemMeta(meta);
			
			inv.setItem(slot++, item);
		}
		
		// The "change all" item is built from the gui.all.item.* settings; its slot below must
		// match the slot that onInventoryClick checks for the same player count.
		ItemStack item = createItem(Material.getMaterial(getConfig().getInt("gui.all.item.id")), getConfig().getInt("gui.all.item.amount"), getConfig().getInt("gui.all.item.data"), translateColor(getConfig().getString("gui.all.item.name")), translateColor(getConfig().getString("gui.all.item.lore")));
		if(getServer().getOnlinePlayers().size() <= 8){
			inv.setItem(8, item);
		}
		else if(getServer().getOnlinePlayers().size() <= 17){
			inv.setItem(17, item);
		}
		else if(getServer().getOnlinePlayers().size() <= 26){
			inv.setItem(26, item);
		}
		else if(getServer().getOnlinePlayers().size() <= 35){
			inv.setItem(35, item);
		}
		else if(getServer().getOnlinePlayers().size() <= 44){
			inv.setItem(44, item);
		}
		else if(getServer().getOnlinePlayers().size() <= 53){
			inv.setItem(53, item);
		}
		else {
			player.sendMessage(prefix + translateColor(getConfig().getString("gui.max-players")));
		}
		
		player.openInventory(inv);
	}
	
	/**
	 * Turns '&' colour codes into the server's colour codes, e.g. "&4Survival" becomes a coloured
	 * "Survival". Every config text shown to players or compared with menu titles and item names
	 * goes through here first, so both sides of each comparison use the same form.
	 */
	public static String translateColor(String msg)
	{
		return ChatColor.translateAlternateColorCodes('&', msg);
	}
	
	/**
	 * Builds a single menu button: the data value is passed as the stack's short damage value, and
	 * the lore always holds exactly one line.
	 */
	public ItemStack createItem(Material item, int amount, int data, String name, String lore)
	{
		ItemStack stack = new ItemStack(item, amount, (short) data);
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(name);
		ArrayList<String> loreList = new ArrayList<String>();
		loreList.add(lore);
		meta.setLore(loreList);
		stack.setItemMeta(meta);
		return stack;
	}
	
	/**
	 * Handles clicks in all three menus, which it tells apart by inventory title: the all-players
	 * menu by gui.all.name, the player list by gui.name, and the per-player menu by the name
	 * stored in menuTargets for the clicking player. A click is cancelled only when it hits a
	 * recognised button, and the checks are not exclusive, so one click can be tested against more
	 * than one menu.
	 */
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event){
		
		// Every branch below compares the clicked item's display name, so empty slots, air and
		// items whose meta has no display name are ignored here.
		if(event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR || event.getCurrentItem().getItemMeta().getDisplayName() == null){
			return;
		}
		
		// The plugin's own menus are created without a holder; chests and other block or entity inventories have one
		if(event.getInventory().getHolder() != null){
			return;
		}
		
		// Each button sets the game mode of every online player, closes the clicker's menu and
		// sends each player messages.change. %gamemode% is taken from the new mode's lowercased
		// enum name, e.g. SURVIVAL becomes "survival".
		if(event.getInventory().getName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.name")))){
			
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.title.survival")))){
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				for(Player targets : getServer().getOnlinePlayers()){
					targets.setGameMode(GameMode.SURVIVAL);
					targets.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%gamemode%", targets.getGameMode().toString().toLowerCase())));
				}
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.title.adventure")))){
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				for(Player targets : getServer().getOnlinePlayers()){
					targets.setGameMode(GameMode.ADVENTURE);
					targets.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%gamemode%", targets.getGameMode().toString().toLowerCase())));
				}
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.title.creative")))){
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				for(Player targets : getServer().getOnlinePlayers()){
					targets.setGameMode(GameMode.CREATIVE);
					targets.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%gamemode%", targets.getGameMode().toString().toLowerCase())));
				}
			}
			if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.all.title.spectator")))){
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				for(Player targets : getServer().getOnlinePlayers()){
					targets.setGameMode(GameMode.SPECTATOR);
					targets.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%gamemode%", targets.getGameMode().toString().toLowerCase())));
				}
			}
		}
		
		// A head is accepted when the raw slot is one of the first n slots, n being the number of
		// online players, and its display name equals an online player's name. Raw slots of the
		// top inventory come first, so this also limits matches to the menu rather than the
		// clicker's own inventory. Example: with 5 players, clicking slot 2 that shows "Alex"
		// stores Alex as the target and opens his menu.
		if(event.getInventory().getName().equalsIgnoreCase(translateColor(getConfig().getString("gui.name")))){
			for(Player target : getServer().getOnlinePlayers()){
				for(int i = 0; i <= getServer().getOnlinePlayers().size() -1; i++){
					if(event.getRawSlot() == i && event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(target.getName())){
						// The target must be stored before openOther runs, because the per-player
						// menu is recognised later only through this entry.
						menuTargets.put((Player)event.getWhoClicked(), target);
						event.setCancelled(true);
						openOther((Player)event.getWhoClicked(), target);
					}
				}
			}
			// The "change all" item sits in the last slot of the player list
			if(getServer().getOnlinePlayers().size() <= 8){
				if(event.getRawSlot() == 8){
					event.setCancelled(true);
					openAll((Player)event.getWhoClicked());
				}
			}
			else if(getServer().getOnlinePlayers().size() <= 17){
				if(event.getRawSlot() == 17){
					event.setCancelled(true);
					openAll((Player)event.getWhoClicked());
				}
			}
			else if(getServer().getOnlinePlayers().size() <= 26){
				if(event.getRawSlot() == 26){
					event.setCancelled(true);
					openAll((Player)event.getWhoClicked());
				}
			}
			else if(getServer().getOnlinePlayers().size() <= 35){
				if(event.getRawSlot() == 35){
					event.setCancelled(true);
					openAll((Player)event.getWhoClicked());
				}
			}
			else if(getServer().getOnlinePlayers().size() <= 44){
				if(event.getRawSlot() == 44){
					event.setCancelled(true);
					openAll((Player)event.getWhoClicked());
				}
			}
			else if(getServer().getOnlinePlayers().size() <= 53){
				if(event.getRawSlot() == 53){
					event.setCancelled(true);
					openAll((Player)event.getWhoClicked());
				}
			}
		}
		// The per-player menu is recognised only when its title equals the name of the target
		// stored for this clicker, as openOther titles it with that plain name.
		Player target = menuTargets.get(event.getWhoClicked());
		if(target != null){
			if(event.getInventory().getName().equalsIgnoreCase(target.getName())){
				// Each mode button sets the stored target's mode, cancels the click, messages the
				// target (not the clicker) with the lowercased enum name, and closes the clicker's
				// menu.
				if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.title.survival")))){
					target.setGameMode(GameMode.SURVIVAL);
					event.setCancelled(true);
					target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%gamemode%", target.getGameMode().toString().toLowerCase())));
					event.getWhoClicked().closeInventory();
				}
				if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.title.adventure")))){
					target.setGameMode(GameMode.ADVENTURE);
					event.setCancelled(true);
					target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%gamemode%", target.getGameMode().toString().toLowerCase())));
					event.getWhoClicked().closeInventory();
				}
				if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.title.creative")))){
					target.setGameMode(GameMode.CREATIVE);
					event.setCancelled(true);
					target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%gamemode%", target.getGameMode().toString().toLowerCase())));
					event.getWhoClicked().closeInventory();
				}
				if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(translateColor(getConfig().getString("gui.title.spectator")))){
					target.setGameMode(GameMode.SPECTATOR);
					event.setCancelled(true);
					target.sendMessage(prefix + "" + translateColor(getConfig().getString("messages.change").replace("%gamemode%", target.getGameMode().toString().toLowerCase())));
					event.getWhoClicked().closeInventory();
				}
			}
		}
	}
	
	/**
	 * Opens a 27-slot menu titled with the target's plain name, which is what onInventoryClick
	 * compares against the stored target. The four buttons sit in slots 10, 12, 14 and 16, that is
	 * positions 1, 3, 5 and 7 of the middle row (slots 9 to 17).
	 */
	public void openOther(Player player, Player target)
	{
		Inventory inv = getServer().createInventory(null, 27, target.getName());
		
		// Each button's display name is the translated gui.title.<mode> text, which
		// onInventoryClick compares to pick the mode, so two modes must not share a title.
		ItemStack survivalItem = createItem(Material.getMaterial(getConfig().getInt("gui.survival.id")), getConfig().getInt("gui.survival.amount"), getConfig().getInt("gui.survival.data"), translateColor(getConfig().getString("gui.title.survival")), translateColor(getConfig().getString("gui.lore.survival").replace("%name%", target.getName())));
		ItemStack adventureItem = createItem(Material.getMaterial(getConfig().getInt("gui.adventure.id")), getConfig().getInt("gui.adventure.amount"), getConfig().getInt("gui.adventure.data"), translateColor(getConfig().getString("gui.title.adventure")), translateColor(getConfig().getString("gui.lore.adventure").replace("%name%", target.getName())));
		ItemStack creativeItem = createItem(Material.getMaterial(getConfig().getInt("gui.creative.id")), getConfig().getInt("gui.creative.amount"), getConfig().getInt("gui.creative.data"), translateColor(getConfig().getString("gui.title.creative")), translateColor(getConfig().getString("gui.lore.creative").replace("%name%", target.getName())));
		ItemStack spectatorItem = createItem(Material.getMaterial(getConfig().getInt("gui.spectator.id")), getConfig().getInt("gui.spectator.amount"), getConfig().getInt("gui.spectator.data"), translateColor(getConfig().getString("gui.title.spectator")), translateColor(getConfig().getString("gui.lore.spectator").replace("%name%", target.getName())));
		
		inv.setItem(10, survivalItem);
		inv.setItem(12, adventureItem);
		inv.setItem(14, creativeItem);
		inv.setItem(16, spectatorItem);
		
		player.openInventory(inv);
	}
	
	/**
	 * Opens the 27-slot all-players menu titled with gui.all.name, using the same button slots as
	 * openOther and the gui.all.* item settings. Its button names come from gui.all.title.<mode>,
	 * which the click handler matches to choose the mode for every online player.
	 */
	public void openAll(Player player)
	{
		Inventory inv = getServer().createInventory(null, 27, translateColor(getConfig().getString("gui.all.name")));
		
		ItemStack survivalItem = createItem(Material.getMaterial(getConfig().getInt("gui.all.survival.id")), getConfig().getInt("gui.all.survival.amount"), getConfig().getInt("gui.all.survival.data"), translateColor(getConfig().getString("gui.all.title.survival")), translateColor(getConfig().getString("gui.all.lore.survival")));
		ItemStack adventureItem = createItem(Material.getMaterial(getConfig().getInt("gui.all.adventure.id")), getConfig().getInt("gui.all.adventure.amount"), getConfig().getInt("gui.all.adventure.data"), translateColor(getConfig().getString("gui.all.title.adventure")), translateColor(getConfig().getString("gui.all.lore.adventure")));
		ItemStack creativeItem = createItem(Material.getMaterial(getConfig().getInt("gui.all.creative.id")), getConfig().getInt("gui.all.creative.amount"), getConfig().getInt("gui.all.creative.data"), translateColor(getConfig().getString("gui.all.title.creative")), translateColor(getConfig().getString("gui.all.lore.creative")));
		ItemStack spectatorItem = createItem(Material.getMaterial(getConfig().getInt("gui.all.spectator.id")), getConfig().getInt("gui.all.spectator.amount"), getConfig().getInt("gui.all.spectator.data"), translateColor(getConfig().getString("gui.all.title.spectator")), translateColor(getConfig().getString("gui.all.lore.spectator")));
		
		inv.setItem(10, survivalItem);
		inv.setItem(12, adventureItem);
		inv.setItem(14, creativeItem);
		inv.setItem(16, spectatorItem);
		
		player.openInventory(inv);
	}
}
