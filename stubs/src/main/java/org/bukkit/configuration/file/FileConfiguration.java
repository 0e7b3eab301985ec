/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Settings kept by dotted path ("messages.prefix"), read from and written to a YAML file as nested sections. */
public class FileConfiguration
{
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Options options = new Options();
	private boolean copyDefaults;
	
	public class Options
	{
		/** Whether save writes the defaults beside the values that were read. */
		public Options copyDefaults(boolean value)
		{
			copyDefaults = value;
			return this;
		}
	}
	
	public void addDefault(String path, Object value)
	{
		defaults.put(path, value);
	}
	
	public Options options()
	{
		return options;
	}
	
	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	
	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}
	
	private Object get(String path)
	{
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}
	
	/** Replaces the values with those of the file, if it exists. */
	public void load(File file) throws IOException
	{
		values.clear();
		if(file.exists()){
			try(Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)){
				read("", new Yaml().load(reader));
			}
		}
	}
	
	private void read(String path, Object value)
	{
		if(value instanceof Map){
			for(Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()){
				read(path + entry.getKey() + ".", entry.getValue());
			}
		}
		else if(!path.isEmpty()){
			values.put(path.substring(0, path.length() - 1), value);
		}
	}
	
	/** Writes the values, and with copyDefaults the defaults they lack, in the order the defaults were added. */
	@SuppressWarnings("unchecked")
	public void save(File file) throws IOException
	{
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		if(copyDefaults){
			all.putAll(defaults);
		}
		all.putAll(values);
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		for(Map.Entry<String, Object> entry : all.entrySet()){
			String[] keys = entry.getKey().split("\\.");
			Map<String, Object> section = root;
			for(int i = 0; i < keys.length - 1; i++){
				if(!(section.get(keys[i]) instanceof Map)){
					section.put(keys[i], new LinkedHashMap<String, Object>());
				}
				section = (Map<String, Object>) section.get(keys[i]);
			}
			section.put(keys[keys.length - 1], entry.getValue());
		}
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try(Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)){
			new Yaml(dumperOptions).dump(root, writer);
		}
	}
}
