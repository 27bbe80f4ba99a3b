/*
 * Extracts a tar file into a directory, which is created first, and prints each progress message
 * from the tar library to standard output.
 */
package com.m.expimp.importer;

import com.ice.tar.TarArchive;
import com.ice.tar.TarProgressDisplay;
import com.m.toolcom.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TarImportUnPack extends ImportUnPack implements TarProgressDisplay{
	
	public TarImportUnPack() {
	}

	public void unPack(String source, String temp) throws Exception {
		File destDir = null;
		TarArchive archive = null;
		InputStream inputStream = null;
		
		destDir = Util.makeDirectory(temp); // 1. create destination directory
		
		inputStream = new FileInputStream(source); // 2. create tar archive source file stream
		archive = new TarArchive(inputStream,20480); // 3. create tar archive stream
		
		archive.setTarProgressDisplay(this);
		// When makeDirectory returns null, nothing is extracted, but the archive and stream are
		// still closed.
		if (destDir != null)
			archive.extractContents(destDir);
		
		if(archive !=null) archive.closeArchive(); 	
		if(inputStream !=null) inputStream.close();
	}
	
	public void showTarProgressMessage(String msg) {
		System.out.println(msg);
	}
	
}
