/*
 * Base for archive writers that pack the files of an export directory, either into a new archive
 * file or into an archive object that is already open.
 */
package com.m.expimp.exporter;

import com.m.expimp.common.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ExportPack
{
    /**
     * Lists only the direct children of rootName; listFiles returns null if rootName is not a
     * readable directory.
     */
    protected List makeFiles(String rootName) throws Exception
    {
        List files = new ArrayList();

        File[] list = new File(rootName).listFiles();

		for(int i = 0; i < list.length; i++)
		{
			files.add(list[i]);
		}

        return files;
    }

    public abstract void pack(String tempDirName, String targetFileName, FileManager exportFile) throws Exception;
    public abstract void pack(String tempDirName, Object obj) throws Exception;
}
