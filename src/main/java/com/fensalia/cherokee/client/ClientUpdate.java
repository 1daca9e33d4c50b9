/*
 * Checks a remote version number against the locally stored one, downloads an update zip into the
 * directory holding the running code, extracts it there, records the new version and opens the
 * main client page. isNeedUpdate fills remoteVersion, which run later stores, so it has to be
 * called before run. getZipFile writes the archive that unzip reads, and both find its path
 * through getCurrentPath.
 */
package com.fensalia.cherokee.client;

import com.fensalia.cherokee.client.Utils.PropertiesUtils;
import com.fensalia.cherokee.client.Utils.ThreadPoolUtils;
import com.fensalia.cherokee.client.browser.thread.MainBrowserRunnable;
import com.fensalia.cherokee.client.constant.ClientConstants;
import com.fensalia.cherokee.client.helper.HttpHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ClientUpdate implements Runnable{
	private static String BASE_VERSION = "BASE_VERSION";		
	private static String DCS_CHECK_VERSION_URL = "DCS_CHECK_VERSION_URL";
	private static String DCS_CHECK_ZIP_URL = "DCS_CHECK_ZIP_URL";
	private static String DCS_CLIENT_MAIN_PAGE_URL = "DCS_CLIENT_MAIN_PAGE_URL";
	/**
	 * Holds the version endpoint's response; run saves it as the new base version after a
	 * successful extraction.
	 */
	private String remoteVersion;
	
	/**
	 * Compares versions as decimal numbers, e.g. remote "1.3" against local "1.25" gives 1.3 >
	 * 1.25 and returns true. An empty value or any parse failure returns false. Only the local
	 * value is trimmed before parsing.
	 */
	public boolean isNeedUpdate(){
		String updateUrl = PropertiesUtils.get(DCS_CHECK_VERSION_URL);
		remoteVersion = HttpHelper.connect(null, updateUrl);
		String version = PropertiesUtils.get(BASE_VERSION);		
		try {
			if(StringUtils.isNotEmpty(remoteVersion) && StringUtils.isNotEmpty(version)){
				double remote = Double.parseDouble(remoteVersion);
				version = StringUtils.trim(version);
				double local = Double.parseDouble(version);
				if(remote > local){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * A null or empty download writes no file, and write errors are ignored; in both cases unzip
	 * later finds no zip and returns false.
	 */
	public void getZipFile(){
		String zipUrl = PropertiesUtils.get(DCS_CHECK_ZIP_URL);
		byte[] bytes = HttpHelper.connectStream(null, zipUrl);
		if(bytes == null || bytes.length<1){
			return;
		}
		
		try {
			String dir = getCurrentPath();
			String zip = dir + ClientConstants.CLIENT_ZIP_NAME;
			FileUtils.writeByteArrayToFile(new File(zip), bytes);			
		} catch (IOException e) {}	
	}
	
	/**
	 * URL-decodes the code source location so escapes such as %20 become spaces. If the update jar
	 * name appears in the path, the path is cut at that name, leaving its directory.
	 */
	public static String getCurrentPath(){
		String dir = ClientUpdate.class.getProtectionDomain().getCodeSource().getLocation().getFile();	
		try {
			dir = URLDecoder.decode(dir, "utf-8");
		} catch (Exception e) {}
		
		int index = dir.indexOf(ClientConstants.CLIENT_JAR_UPDATE_NAME);		
		if(-1 != index){
			dir = dir.substring(0, index);
		}
		
		return dir;				
	}
	
	private boolean unzip(){
		String dir = getCurrentPath();
		String zip = dir + ClientConstants.CLIENT_ZIP_NAME;		
		ZipFile zipFile = null;
		ZipInputStream zis = null;

		try {	
			File file = new File(zip);		
			if(!file.exists()){
				return false;
			}
			
			zipFile = new ZipFile(file);
			ZipEntry entry = null;
			// This separate stream lists the entries, while zipFile supplies each entry's
			// contents.
			FileInputStream fis = new FileInputStream(file);        
		    zis = new ZipInputStream(new BufferedInputStream(fis));		    		    	    
		    
		    while ((entry = zis.getNextEntry()) != null) {	        
		        File f = new File(dir + entry.getName());
		        // skip entries that would be written outside the target directory
		        if(!f.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)){
		        	continue;
		        }
		        if(entry.isDirectory()){
		        	f.mkdirs();
		        	continue;
		        }
		        InputStream is = zipFile.getInputStream(entry);
		        FileUtils.copyInputStreamToFile(is, f);
		     }	
		    
		    IOUtils.closeQuietly(fis);		    		    
		    IOUtils.closeQuietly(zis);
			zipFile.close();		    			
			// The archive is deleted only after every entry has been processed, so a failure
			// leaves it in place.
			file.delete();			
			return true;
		} catch (Exception e) {		
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(zis);
			IOUtils.closeQuietly(zipFile);
		}
	}

	@Override
	public void run() {
		// The version is recorded only on successful extraction, but the main page opens either
		// way.
		if(unzip()){
			PropertiesUtils.set(BASE_VERSION, remoteVersion);
		}
		startMain();
	}
	
	public void startMain(){
		String mainUrl = PropertiesUtils.get(DCS_CLIENT_MAIN_PAGE_URL);			
		MainBrowserRunnable mbr = new MainBrowserRunnable(mainUrl);	
		// Hands the browser runnable to the shared pool instead of running it on this thread.
		ThreadPoolUtils.execute(mbr);
	}
}
