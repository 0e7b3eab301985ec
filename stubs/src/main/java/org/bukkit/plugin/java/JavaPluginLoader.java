/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Loads a plug-in as the server does: reads its plugin.yml, loads it with its own class loader and creates its main class. */
public final class JavaPluginLoader
{
	// Read by JavaPlugin's field initialisers, so the subclass's own fields can already use them
	static Server server;
	static PluginDescriptionFile description;
	static File dataFolder;
	
	/** Loads a plug-in jar (or a folder of classes) into the server, with its data folder in the plugins folder. */
	public static synchronized JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPluginLoader.class.getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if(yml == null){
			throw new IllegalArgumentException(file + " has no plugin.yml");
		}
		try(InputStream stream = yml.openStream()){
			description = new PluginDescriptionFile(stream);
		}
		JavaPluginLoader.server = server;
		dataFolder = new File(pluginsFolder, description.getName());
		return Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
	}
}
