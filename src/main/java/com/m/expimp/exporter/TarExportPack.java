/*
 * Writes the files of an export directory into a tar archive. One pack writes them all and closes
 * the archive; the other appends into an archive the caller keeps open, deleting each file once it
 * is written. Both paths name entries relative to the directory through appendEntry. Progress
 * messages from the incremental path are printed to standard output.
 */
package com.m.expimp.exporter;

import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;
import com.ice.tar.TarProgressDisplay;
import com.m.expimp.common.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class TarExportPack extends ExportPack implements TarProgressDisplay
{
    public void pack(String tempDirName, String targetFileName, FileManager exportFile) throws Exception
    {
        List       files   = makeFiles(tempDirName);
        TarArchive archive = null;

        // An archive already opened by the FileManager is reused, so entries appended earlier by
        // the incremental pack stay in the same archive. Otherwise a new file is opened with a 20
        // KB block size.
        if(exportFile.getCompressObj() != null)
        {
            archive = (TarArchive)exportFile.getCompressObj();
        }
        else
        {
            OutputStream os = new FileOutputStream(targetFileName);
            archive = new TarArchive(os, 20 * 1024);
        }

        int limit = files.size();

        // The trailing separator lets appendEntry strip the directory prefix exactly. For example,
        // /tmp/exp becomes /tmp/exp/, and /tmp/exp/a.dat is stored as a.dat.
        if(!tempDirName.endsWith(File.separator))
        {
            tempDirName = tempDirName + File.separator;
        }

        try
        {
            if(limit > 0)
            {
                File curFile = (File)files.get(0);

                appendEntry(archive, tempDirName, curFile);

                for(int i = 1; i < limit; i++)
                {
                    curFile = (File)files.get(i);

                    appendEntry(archive, tempDirName, curFile);
                }
            }
        }
        finally
        {
            // Closing here also ends an archive that the FileManager opened, even if appending
            // failed.
            if(archive != null)
            {
                archive.closeArchive();
            }
        }
    }

    /**
     * Incremental packing into an open archive: files are appended and deleted one by one, and the
     * archive is left open.
     */
    public void pack(String tempDirName, Object obj) throws Exception
    {
        List files = makeFiles(tempDirName);
        // The dump file is still being written, so it is left for the final pack.
        files.remove(new File(tempDirName, FileManager.DUMP_FILE_NAME));

        TarArchive archive = (TarArchive)obj;
        archive.setTarProgressDisplay(this);

        File curFile = null;

        int limit = files.size();

        if(!tempDirName.endsWith(File.separator))
        {
            tempDirName = tempDirName + File.separator;
        }

        if(limit > 0)
        {
            curFile = (File)files.get(0);

            appendEntry(archive, tempDirName, curFile);

            // Each file is deleted right after its entry is written, so a later call on the same
            // directory appends only files created since.
            curFile.delete();

            for(int i = 1; i < limit; i++)
            {
                curFile = (File)files.get(i);

                appendEntry(archive, tempDirName, curFile);

                curFile.delete();
            }
        }
    }

    public void appendEntry(TarArchive archive, String baseDir, File file) throws IOException
    {
        TarEntry entry = new TarEntry(file);
        // baseDir must be a prefix of the file's path and end in a separator, or the cut leaves a
        // wrong name.
        entry.setName(file.toString().substring(baseDir.length()));
        entry.setUSTarFormat();
        // false keeps the library from descending into a directory entry.
        archive.writeEntry(entry, false);
    }

    /**
     * The archive calls this after setTarProgressDisplay in the incremental pack.
     */
    public void showTarProgressMessage(String msg)
    {
        System.out.println(msg);
    }
}
