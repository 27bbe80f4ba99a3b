package com.m.expimp.importer;

import com.m.toolcom.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipImportUnPack extends ImportUnPack {
	
	public ZipImportUnPack() {
	}

	/**
	 * Extracts every file entry of source into temp. The zip is closed even when extraction
	 * throws.
	 */
	public void unPack(String source, String temp) throws Exception {
		ZipFile zipFile;
		ZipEntry entry;
		
		zipFile = new ZipFile(source); // 1. zipFile create
		try {
			Util.makeDirectory(temp); //make directory if not exist
			Enumeration en = zipFile.entries(); //2. read entry List
			
			while(en.hasMoreElements()) {
				
				entry = (ZipEntry)en.nextElement();
				
				//3. Store every entry; a directory entry holds no file (the files are stored flat)
				if (!entry.isDirectory())
					saveEntry(temp, entry, zipFile.getInputStream(entry));
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Writes one entry into temp and closes the entry stream afterwards.
	 */
	public void saveEntry(String temp, ZipEntry target, InputStream is) throws Exception{
		FileOutputStream fos;
		BufferedOutputStream bos;
		byte[] readBuffer;
		int nRead = 0;
		int nTotal = 0;
		int index;
		
		//1. InputStream create
		BufferedInputStream bis = new BufferedInputStream(is);
		
		//2. File(target) create
		String entryName = target.getName();
		// Keeps the text after the last '/' or '\\', so "a/b/c.txt" is saved as "c.txt". Two
		// entries with one base name write the same file. With no separator, index is -1 and the
		// whole name is kept.
		index = Math.max(entryName.lastIndexOf('/'), entryName.lastIndexOf('\\'));
		File file = new File(temp + File.separator + entryName.substring(index + 1));
		
		//3. OutputStream create
		fos = new FileOutputStream(file);
		bos = new BufferedOutputStream(fos);
		
		//4. File copy
		readBuffer = new byte[4096];
		while((nRead = bis.read(readBuffer)) != -1) {
			bos.write(readBuffer, 0, nRead);
			nTotal += nRead;
		}
		
		//5. Close
		bis.close();
		bos.close();
	}

}
