/*
 * Base of the tar and zip extractors that unpack export archives.
 */
package com.m.expimp.importer;

abstract public class ImportUnPack {
    public abstract void unPack(String fileOriginal, String dirName) throws Exception;
}
