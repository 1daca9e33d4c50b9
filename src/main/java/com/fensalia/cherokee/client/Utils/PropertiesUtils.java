/*
 * Shares one PropertiesConfiguration loaded once from the classpath config file, read by get and
 * written by set, reloading when the file changes.
 */
package com.fensalia.cherokee.client.Utils;

import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

public class PropertiesUtils {
	private static PropertiesConfiguration pc;
	static {
		initProperties();
	}

	private PropertiesUtils() {
	}

	public static String get(String property) {
		return pc.getString(property);
	}

	/**
	 * Each set is saved at once; a failed save is ignored, leaving the value only in memory.
	 */
	public static void set(String key, String value) {
		pc.setProperty(key, value);
		try {
			pc.save();
		} catch (ConfigurationException e) {
		}
	}

	/**
	 * On failure the stack trace is printed and pc stays null.
	 */
	private static void initProperties() {
		try {
			URL url = ResourceUtils.getConfig();
			pc = new PropertiesConfiguration(url);
			pc.setEncoding("utf-8");
			pc.setReloadingStrategy(new FileChangedReloadingStrategy());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
