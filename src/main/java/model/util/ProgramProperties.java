/*
 * Holds one shared static Properties table and keeps most-recently-used file lists in it as
 * ';'-joined strings, under keys such as RECENT_TREE_KEY. The table is saved to or loaded from a
 * properties file, and I/O errors in store and load are caught and ignored.
 */
package model.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * manage the properties of this program
 *
 */
public class ProgramProperties {
	public static final Properties props = new Properties();
	
	public static final String PROGRAME_NAME = "Hybroscale";
	public static final String RECENT_TREE_KEY= "Recent_Trees";
	public static final String RECENT_VIEW_KEY= "Recent_Views";

	private final static int maxRecentFileNumber=10;
	
	public static void addRecentFile(String fileName, String key){
		if(!props.containsKey(key)){
			props.put(key,"");
		}
		String[] recentFileNames = props.getProperty(key).split(";");
		// The given name goes first and any earlier copy of it is dropped, so re-adding 'b' to
		// 'a;b;c;' gives 'b;a;c;'.
		String newValue= fileName+";";
		
		int counter=0;
		for(String f: recentFileNames){
			if(!f.equals(fileName)){
				newValue= newValue.concat(f+";");
				if(counter++>maxRecentFileNumber){
					break;
				}
			}
		}

		props.put(key, newValue);
	}
	
	public static String[] getRecentFiles(String key){
		if(props.containsKey(key)){
			return props.getProperty(key).split(";");
		}
		return new String[0];
	}
	
	public static void store(File propertiesFile) {
		try (FileOutputStream os = new FileOutputStream(propertiesFile)) {
			props.store(os, PROGRAME_NAME);
		}catch(IOException e) {}
	}
	
	public static void load(File propertiesFile) {
		// Loading merges into props, overwriting keys found in the file and keeping all others.
		try (FileInputStream is = new FileInputStream(propertiesFile)) {
			props.load(is);
		}catch(Exception e) {}
	}
	
}
