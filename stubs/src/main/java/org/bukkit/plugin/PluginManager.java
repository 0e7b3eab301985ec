/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.plugin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> handlers = new ArrayList<Method>();
	private final PrintStream log;
	
	/** A plug-in manager that logs a handler's error to the server's console. */
	public PluginManager(PrintStream log)
	{
		this.log = log;
	}
	
	/** Registers each public method of the listener that is marked @EventHandler and takes one event. */
	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for(Method method : listener.getClass().getMethods()){
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1){
				listeners.add(listener);
				handlers.add(method);
			}
		}
	}
	
	/** Hands the event to every handler that takes its type; a handler's error is logged. */
	public void callEvent(Object event)
	{
		for(int i = 0; i < handlers.size(); i++){
			if(handlers.get(i).getParameterTypes()[0].isInstance(event)){
				try {
					handlers.get(i).invoke(listeners.get(i), event);
				} catch(InvocationTargetException | IllegalAccessException e){
					log.println("Could not pass " + event.getClass().getSimpleName() + " to " + handlers.get(i));
					(e.getCause() == null ? e : e.getCause()).printStackTrace(log);
				}
			}
		}
	}
}
