/*
 * Reads the same files as ReadFile, but decodes length prefixes in a variable-size format. A lead
 * byte either is the length itself or names how many bytes of length follow (2, 4 or 8), or marks
 * end of data. Both length readers share this decoding; only the width of the returned value
 * differs.
 */
package com.m.expimp.common;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ReadFileV2 extends ReadFile{
	/**
	 * mappedByteBufferMax is passed on as the parent's maxRowSize.
	 */
	public ReadFileV2(boolean hasBlob, boolean hasClob, boolean hasNclob, boolean hasLong, boolean hasLongraw,
			String fileName, String schemaName, String objectName, boolean fileNameEncoding, long mappedByteBufferMax, boolean isGzipPack) throws IOException {
		super(hasBlob, hasClob, hasNclob, hasLong, hasLongraw,
				fileName, schemaName, objectName, fileNameEncoding, mappedByteBufferMax, isGzipPack);
	}

	public ReadFileV2(boolean hasBlob, boolean hasClob, boolean hasNclob, boolean hasLong, boolean hasLongraw,
			String fileName, String schemaName, String objectName, boolean fileNameEncoding, long mappedByteBufferMax, boolean isGzipPack
			,String partitionName,int fileNum, boolean isEncrypted) throws IOException {
		super(hasBlob, hasClob, hasNclob, hasLong, hasLongraw,
				fileName, schemaName, objectName, fileNameEncoding, mappedByteBufferMax, isGzipPack
				,partitionName,fileNum, isEncrypted);
	}
	
	/**
	 * One-byte buffer for the lead byte and two-byte buffer for the shortest extended length; the
	 * 4- and 8-byte cases reuse the parent's intBytes and longBytes.
	 */
	protected ByteBuffer leadBytes = ByteBuffer.allocate(1);
	protected ByteBuffer shortBytes = ByteBuffer.allocate(2);
	public int readLength() throws IOException, EOFException{
		int ret;
		int lead;
		ByteBuffer bb = null;
		
		leadBytes.clear();
		read(ReadFile.F_TABLE, leadBytes);
		// Masking with 0xFF maps the signed byte to 0..255 before it is compared with the Utils
		// markers.
		lead = leadBytes.array()[0] & 0xFF;
		
		if(lead <= Utils.LEN_1BYTE){  //no sign byte
			ret = lead;
		}else{
			switch(lead){
				// Returns -1 for the end-of-data marker, which callers can tell apart from the
				// EOFException thrown when the file itself runs out.
				case Utils.LEN_NULL: //EOD
					return -1;
				case Utils.LEN_5BYTES: //4 byte length
					bb = intBytes;
					break;
				case Utils.LEN_9BYTES: //8 byte length
					bb = longBytes;
					break;
				case Utils.LEN_3BYTES: //2 byte length
					bb = shortBytes;
					break;
				default:
					throw new IOException("Invalid data length");
			}
			
			bb.clear();
			read(ReadFile.F_TABLE, bb);
			// The decoded value is narrowed to int here; readLongLength keeps the full long for
			// 8-byte lengths.
			ret = (int)Utils.toLong(bb.array());
		}
		
		return ret;
	}

    public long readLongLength() throws IOException, EOFException{
            long ret;
            int lead;
            ByteBuffer bb = null;

            leadBytes.clear();
            read(ReadFile.F_TABLE, leadBytes);
            lead = leadBytes.array()[0] & 0xFF;

            if(lead <= Utils.LEN_1BYTE){  //no sign byte
                ret = lead;
            }else{
                    switch(lead){
                            case Utils.LEN_NULL: //EOD
                                    return -1;
                            case Utils.LEN_5BYTES: //4 byte length
                                    bb = intBytes;
                                    break;
                            case Utils.LEN_9BYTES: //8 byte length
                                    bb = longBytes;
                                    break;
                            case Utils.LEN_3BYTES: //2 byte length
                                    bb = shortBytes;
                                    break;
                            // Any lead byte above Utils.LEN_1BYTE that is not one of the listed
                            // markers is treated as corrupt data.
                            default:
                                    throw new IOException("Invalid data length");
                    }

                    bb.clear();
                    read(ReadFile.F_TABLE, bb);
                    ret = Utils.toLong(bb.array());
            }

            return ret;
    }
}
