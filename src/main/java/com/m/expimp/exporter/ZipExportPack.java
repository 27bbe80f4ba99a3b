/*
 * Packs the files found under a temporary directory into a ZIP stream, naming each entry by its
 * path after the first directory component of the first file listed. The first pack uses the
 * FileManager's ZipOutputStream if it holds one, or else opens one on the target file, then
 * appends every file and closes the stream. The second pack appends to a stream the caller
 * supplies, skips the dump file, deletes each file once it is stored and leaves the stream open.
 */
package com.m.expimp.exporter;

import com.m.expimp.common.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipExportPack extends ExportPack{

  //======
  // pack
  //======
  public void pack(String tempDirName, String targetFileName, FileManager exportFile)
      throws Exception {
    List files = makeFiles(tempDirName);
    
    ZipOutputStream zos;
    
    // A stream the FileManager already holds takes precedence over targetFileName, and the finally
    // block closes it just like a new one.
    if (exportFile.getCompressObj() != null) {
      zos = (ZipOutputStream) exportFile.getCompressObj();
    } else {
      zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFileName)));
      
      zos.setMethod(ZipOutputStream.DEFLATED);
      // Entries still use the deflate format but at level zero, so the data is stored
      // uncompressed.
      zos.setLevel(Deflater.NO_COMPRESSION);
    }
    int limit = files.size();
    try {
      if (limit > 0) {
        File curFile = (File) files.get(0);
        String path = curFile.getPath();
        int index = path.indexOf(File.separator);
        // For example, a first path of tmp/a/b.dat gives index 3 and a baseDir of tmp/, so that
        // file is stored as a/b.dat.
        String baseDir = path.substring(0, index) + File.separator;
        append(zos, baseDir, curFile);
        for (int i = 1; i < limit; i++) {
          curFile = (File) files.get(i);
          append(zos, baseDir, curFile);
        }
      }
    } finally {
      zos.close();
    }
  }
  
  public void pack(String tempDirName, Object obj)
      throws Exception {
    List files = makeFiles(tempDirName);
    // The dump file is still being written, so it is left for the final pack.
    files.remove(new File(tempDirName, FileManager.DUMP_FILE_NAME));
    
    ZipOutputStream zos;
    zos = (ZipOutputStream) obj;
    
    zos.setMethod(ZipOutputStream.DEFLATED);
    zos.setLevel(Deflater.NO_COMPRESSION);
    
    int limit = files.size();
    if (limit > 0) {
      File curFile = (File) files.get(0);
      String path = curFile.getPath();
      int index = path.indexOf(File.separator);
      String baseDir = path.substring(0, index) + File.separator;
      
      append(zos, baseDir, curFile);
      // Deleting each file after it is written means a later listing of the directory no longer
      // finds it.
      curFile.delete();
      for (int i = 1; i < limit; i++) {
        curFile = (File) files.get(i);
        append(zos, baseDir, curFile);
        curFile.delete();
      }
    }
  }
  
  public void append(ZipOutputStream zos, String baseDir, File source) throws Exception {
    FileInputStream fis = new FileInputStream(source);
    BufferedInputStream bis = new BufferedInputStream(fis);
    
    try {
      // The entry name is the file's path with the first baseDir.length() characters cut off,
      // which assumes every file sits under that same prefix.
      ZipEntry zipEntry = new ZipEntry(source.toString().substring(baseDir.length()));
      zos.putNextEntry(zipEntry);
      
      int nRead;
      byte[] readBuffer = new byte[4096];
      int total = 0;
      while ((nRead = bis.read(readBuffer)) != -1) {
        zos.write(readBuffer, 0, nRead);
        total += nRead;
      }
    } finally {
      bis.close();
    }
  }
}
