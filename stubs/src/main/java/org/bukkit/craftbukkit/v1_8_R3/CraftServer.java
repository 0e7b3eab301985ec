/*
 * Stand-in for a Minecraft server: a plain console program that loads plug-in jars as a server does
 * and lets you join players, type their commands and click their menus. See README.md.
 */
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class CraftServer implements Server
{
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, CraftPlayer> players = new LinkedHashMap<String, CraftPlayer>();
	private final ConsoleCommandSender console = new Console();
	/** A sender that is neither a player nor the main console, as a remote console (rcon) is. */
	private final CommandSender remote = new Sender("Rcon");
	
	/** A sender that is not a player and has every permission. */
	private class Sender implements CommandSender
	{
		private final String name;
		
		Sender(String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			return name;
		}
		
		public void sendMessage(String message)
		{
			out.println("[" + name + "] " + message);
		}
		
		public boolean hasPermission(String permission)
		{
			return true;
		}
	}
	
	private class Console extends Sender implements ConsoleCommandSender
	{
		Console()
		{
			super("Console");
		}
	}
	
	/** A server working in the folder (plug-in data goes to its plugins/), printing what happens to out. */
	public CraftServer(File folder, PrintStream out)
	{
		this.folder = folder;
		this.out = out;
		this.pluginManager = new PluginManager(out);
	}
	
	/** Usage: java -jar server.jar <plugin.jar> ...; then one console line a step from standard input. */
	public static void main(String[] args) throws IOException
	{
		CraftServer server = new CraftServer(new File("."), new PrintStream(System.out, true, "UTF-8"));
		for(String jar : args){
			server.load(new File(jar));
		}
		server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}
	
	/** Loads and enables a plug-in jar, or a folder of its classes. */
	public void load(File jar)
	{
		try {
			JavaPlugin plugin = JavaPluginLoader.load(this, jar, new File(folder, "plugins"));
			plugin.onEnable();
			plugins.add(plugin);
		} catch(Exception e){
			out.println("Could not load " + jar + ": " + e);
			e.printStackTrace(out);
		}
	}
	
	/** Handles console lines until "stop" or the end of input. */
	public void run(BufferedReader in) throws IOException
	{
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")){
			handle(line.trim());
		}
		out.println("Stopping the server");
	}
	
	/**
	 * One console line: "join <player> [permission ...]", "<player>: /<command> [args]",
	 * "click <player> <slot>", "chest <player> [title]", "give <player> <item id>", "rcon <command>",
	 * or a console command such as "gm creative Steve".
	 */
	public void handle(String line)
	{
		String[] words = line.split(" +");
		if(line.isEmpty()){
			return;
		}
		if(words[0].equals("join") && words.length > 1){
			CraftPlayer player = new CraftPlayer(words[1], Arrays.asList(words).subList(2, words.length), pluginManager, out);
			players.put(words[1].toLowerCase(), player);
			out.println(words[1] + " joined the game");
			pluginManager.callEvent(new PlayerJoinEvent(player));
			return;
		}
		if(words[0].equals("rcon") && words.length > 1){
			dispatch(remote, line.split(" +", 2)[1]);
			return;
		}
		boolean typed = words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/");
		boolean clicked = words[0].equals("click") && words.length == 3 && words[2].matches("-?\\d{1,3}");
		boolean given = words[0].equals("give") && words.length == 3 && words[2].matches("\\d{1,3}") && Material.getMaterial(Integer.parseInt(words[2])) != null;
		if(!typed && !clicked && !given && !(words[0].equals("chest") && words.length > 1)){
			dispatch(console, line);
			return;
		}
		CraftPlayer player = getPlayer(typed ? words[0].substring(0, words[0].length() - 1) : words[1]);
		if(player == null){
			out.println("That player is not online");
		}
		else if(typed){
			dispatch(player, line.substring(line.indexOf('/') + 1));
		}
		else if(clicked){
			player.click(Integer.parseInt(words[2]));
		}
		else if(given){
			player.give(new ItemStack(Material.getMaterial(Integer.parseInt(words[2])), 1, (short) 0));
		}
		else {
			// A chest placed in the world has a holder; the player keeps their head in it
			Inventory chest = createInventory("chest", 27, ChatColor.translateAlternateColorCodes('&', words.length > 2 ? line.split(" +", 3)[2] : "Chest"));
			ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
			head.getItemMeta().setDisplayName(player.getName());
			((SkullMeta) head.getItemMeta()).setOwner(player.getName());
			chest.setItem(0, head);
			player.openInventory(chest);
		}
	}
	
	/** Hands a command to the plug-in whose plugin.yml declares it. */
	private void dispatch(CommandSender sender, String commandLine)
	{
		String[] words = commandLine.split(" +");
		for(JavaPlugin plugin : plugins){
			for(String name : plugin.getDescription().getCommands()){
				if(name.equalsIgnoreCase(words[0])){
					try {
						plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
					} catch(RuntimeException e){
						sender.sendMessage("An internal error occurred while attempting to perform this command");
						e.printStackTrace(out);
					}
					return;
				}
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}
	
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}
	
	public ConsoleCommandSender getConsoleSender()
	{
		return console;
	}
	
	public CraftPlayer getPlayer(String name)
	{
		return players.get(name.toLowerCase());
	}
	
	public Collection<CraftPlayer> getOnlinePlayers()
	{
		return players.values();
	}
	
	public Inventory createInventory(Object holder, int size, String title)
	{
		return new Inventory(holder, size, title);
	}
}
