/*
 * Opens one exported table's data file and its optional BLOB, CLOB, NCLOB, LONG and LONG RAW side
 * files as file channels, and reads length prefixes and raw bytes from them. Gzip-packed files
 * (and encrypted CLOB/NCLOB files) are first inflated to temporary ".unGzip" files, so every
 * stream can be repositioned. Two position snapshots are kept across all open channels: the save
 * point, which rollbackToSavePoint returns to, and the candidate point, which
 * raiseSavePointToCandidatePoint promotes to the save point. One EOF flag covers all streams: once
 * any read hits end of file, every read throws until a rollback clears it, and snapshots taken in
 * that state hold -1.
 */
package com.m.expimp.common;

import com.m.expimp.importer.ImportMain;
import com.m.toolcom.Util;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPInputStream;

/**
 * SavePoint,CandidatePoint는 한 Row가 완전하게 이어져 있으면(MaxRowSize 조건을 만점)
 * savePoint를 CandidatePoint로 설정 할 수 있다.
 */
public class ReadFile{
	/**
	 * Selectors for read(); getSavePoint and getCandidatePoint store each stream at index
	 * (constant - 1), e.g. F_CLOB=3 is index 2.
	 */
	public static final int F_TABLE=1;
	public static final int F_BLOB=2;
	public static final int F_CLOB=3;
	public static final int F_NCLOB=4;
	public static final int F_LONG=5;
	public static final int F_LONGRAW=6;
	
	private static final int BUFFER_SIZE = 8192;

	private long maxRowSize;
	/**
	 * Shared by all six streams: set by read() when any channel returns -1, and cleared only by
	 * rollbackToSavePoint.
	 */
	private boolean isEOF=false;
	
	private long posMappedTable;
	private long posMappedBlob;
	private long posMappedClob;
	private long posMappedNclob;
	private long posMappedLong;
	private long posMappedLongraw;

	private FileInputStream fisTable;
	private FileInputStream fisBlob;
	private FileInputStream fisClob;
	private FileInputStream fisNclob;
	private FileInputStream fisLong;
	private FileInputStream fisLongraw;

	private FileChannel fcTable;
	private FileChannel fcBlob;
	private FileChannel fcClob;
	private FileChannel fcNclob;
	private FileChannel fcLong;
	private FileChannel fcLongraw;

	/**
	 * Save point positions, one per stream; all are -1 if the snapshot was taken after EOF.
	 */
	private long posTable;
	private long posBlob;
	private long posClob;
	private long posNclob;
	private long posLong;
	private long posLongraw;
	/**
	 * Common path for every stream: the table file is prefix itself, and side files add ".BLOB",
	 * ".CLOB" and so on.
	 */
	private String prefix =null;
	
	private int mapCount = 0;
	
	/**
	 * Candidate point positions, taken the same way as the save point and copied into it by
	 * raiseSavePointToCandidatePoint.
	 */
	private long m_posTableCandidate;
	private long m_posBlobCandidate;
	private long m_posClobCandidate;
	private long m_posNclobCandidate;
	private long m_posLongCandidate;
	private long m_posLongrawCandidate;
	
	private boolean hasBlob;
	private boolean hasClob;
	private boolean hasNclob;
	private boolean hasLong;
	private boolean hasLongraw;
	
	private boolean fileNameEncoding;
	private String fileName;
	private String schemaName;
	private String objectName;
	
	private boolean isGzipPack;
	
	private InputStreamReader frLong;

	private boolean isEncrypted;

	/**
	 * Leaves isEncrypted false, partitionName null and fileNum -1, so the file name has no
	 * partition or number suffix.
	 */
	public ReadFile(boolean hasBlob, boolean hasClob, boolean hasNclob, boolean hasLong, boolean hasLongraw,
			String fileName, String schemaName, String objectName, boolean fileNameEncoding, long maxRowSize, boolean isGzipPack) throws IOException {
		super();
		
		this.hasBlob = hasBlob;
		this.hasClob = hasClob;
		this.hasNclob = hasNclob;
		this.hasLong = hasLong;
		this.hasLongraw = hasLongraw;
		this.fileName = fileName;
		this.schemaName = schemaName;
		this.objectName = objectName;
		this.fileNameEncoding = fileNameEncoding;
		this.maxRowSize = maxRowSize;
		this.isGzipPack = isGzipPack;
		
		// On failure, close() releases whichever channels and temporary files were already created
		// before the exception is rethrown; close() skips null channels.
		try {
			makeInputStream();
		} catch (IOException e) {
			close();
			throw e;
		}
		
		// Both snapshots start at the freshly opened positions, so a rollback before any commit
		// rereads from the start.
		setSavePoint();
		setCandidatePoint();
	}
	
	/**
	 * local INDEX 파티션 지원을 위한 파티션 이름.
	 */
	private String partitionName = null;
	public String getPartitionName() {
		return partitionName;
	}

	public void setPartitionName(String partitionName) {
		this.partitionName = partitionName;
	}
	
	/**
	 * 분할된 Data File명에 붙는 번호(index). -1이면 번호 없음.
	 */
	private int fileNum = -1;
	public void setFileNum(int fileNum){
		this.fileNum = fileNum;
	}
	public int getFileNum(){
		return fileNum;
	}

	public ReadFile(boolean hasBlob, boolean hasClob, boolean hasNclob, boolean hasLong, boolean hasLongraw,
			String fileName, String schemaName, String objectName, boolean fileNameEncoding, long maxRowSize, boolean isGzipPack
			,String partitionName,int fileNum, boolean isEncrypted) throws IOException {
		super();

		this.hasBlob = hasBlob;
		this.hasClob = hasClob;
		this.hasNclob = hasNclob;
		this.hasLong = hasLong;
		this.hasLongraw = hasLongraw;
		this.fileName = fileName;
		this.schemaName = schemaName;
		this.objectName = objectName;
		this.fileNameEncoding = fileNameEncoding;
		this.maxRowSize = maxRowSize;
		this.isGzipPack = isGzipPack;
		this.partitionName = partitionName;
		this.fileNum = fileNum;
		this.isEncrypted = isEncrypted;

		try {
			makeInputStream();
		} catch (IOException e) {
			close();
			throw e;
		}

		setSavePoint();
		setCandidatePoint();
	}
	
	/**
	 * Builds prefix from the directory, schema, object, optional partition and file number, then
	 * opens each stream selected by the has* flags.
	 */
	private void makeInputStream() throws FileNotFoundException, IOException{
		String encodedSchemaName = null;
		String encodedObjectName = null;
		String encodedPartitionName = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		
		// With encoding on, double quotes are stripped and each name is turned into a hex string
		// of its UTF-16BE bytes by Util.toHexaString.
		if(fileNameEncoding){
			encodedSchemaName = Util.toHexaString(schemaName.replaceAll("\"", ""),"UTF-16BE");
			encodedObjectName = Util.toHexaString(objectName.replaceAll("\"", ""),"UTF-16BE");
			if(partitionName != null && partitionName.trim().length() >0)
				encodedPartitionName = Util.toHexaString(partitionName.replaceAll("\"", ""),"UTF-16BE");
		}else{
			encodedSchemaName = schemaName;
			encodedObjectName = objectName;
			if(partitionName != null && partitionName.trim().length() >0)
				encodedPartitionName = partitionName;
		}

		sb.append(fileName).append("/");
		sb2.append(encodedSchemaName).append(".").append(encodedObjectName);

		// The partition name is added only together with a file number; with fileNum -1, a
		// partition name does not change the path.
		if(fileNum != -1){
			if(partitionName != null && partitionName.trim().length() >0){
				sb2.append(".")
				.append(encodedPartitionName)
				.append(".")
				.append(fileNum);
			}else{
				sb2.append(".")
				.append(fileNum);
			}
		}
		
    	//파일명 길이 체크
    	if( sb2.length() > 256){
    		// Names longer than 256 characters are cut: e.g. a 300-character name becomes
    		// characters 0-119, "G.", characters 121-239, "H." and fileNum, about 247 characters
    		// in all.
    		prefix = sb
    				.append(sb2.toString().substring(0, 120)).append("G.")
    				.append(sb2.toString().substring(121, 240))
    				.append("H.").append(fileNum).toString();
    	}else{
			prefix = new StringBuffer().append(sb.toString()).append(sb2.toString()).toString();
    	}
		
		// A gzip-packed file is inflated in full to prefix + ".unGzip" before opening, because the
		// channel must support position() for save points.
		if(isGzipPack){
			fisTable = getUnGzipedFileInputStream(prefix, new StringBuffer().append(prefix).append(".unGzip").toString());
		}else{
			fisTable = new FileInputStream(prefix);
		}

		fcTable = fisTable.getChannel();
		
		if(hasBlob){
			if(isGzipPack){
				fisBlob = getUnGzipedFileInputStream(new StringBuffer().append(prefix).append(".BLOB").toString(),new StringBuffer().append(prefix).append(".BLOB.unGzip").toString());
			}else{
				fisBlob = new FileInputStream(new StringBuffer().append(prefix).append(".BLOB").toString());
			}

			fcBlob = fisBlob.getChannel();
		}
		
		if(hasClob){
			// Encrypted CLOB and NCLOB files go through the same gzip inflation path, so they must
			// be readable as gzip streams.
			if(isGzipPack || isEncrypted){
				fisClob = getUnGzipedFileInputStream(new StringBuffer().append(prefix).append(".CLOB").toString(),new StringBuffer().append(prefix).append(".CLOB.unGzip").toString());
			}else{
				fisClob = new FileInputStream(new StringBuffer().append(prefix).append(".CLOB").toString());
			}

			fcClob = fisClob.getChannel();
		}
		
		if(hasNclob){
			if(isGzipPack || isEncrypted){
				fisNclob = getUnGzipedFileInputStream(new StringBuffer().append(prefix).append(".NCLOB").toString(),new StringBuffer().append(prefix).append(".NCLOB.unGzip").toString());
			}else{
				fisNclob = new FileInputStream(new StringBuffer().append(prefix).append(".NCLOB").toString());
			}

			fcNclob = fisNclob.getChannel();
		}

		if(hasLong){
			if(isGzipPack){
				fisLong = getUnGzipedFileInputStream(new StringBuffer().append(prefix).append(".LONG").toString(),new StringBuffer().append(prefix).append(".LONG.unGzip").toString());
			} else {
			fisLong = new FileInputStream(new StringBuffer().append(prefix).append(".LONG").toString());			
			}
			// 5.1 이후 Exporter는 LONG Column을 UTF-16BE로 기록한다.
			// => 이전 버전인 경우 기본 Charset으로 읽는다.
		      	if ((( ImportMain.exporterMajorVersion >= 5 )&&( ImportMain.exporterMinorVersion >= 1 )) || (ImportMain.exporterMajorVersion >= 6 )) {
			       	frLong = new InputStreamReader(fisLong, "UTF-16BE");
			     	} else {
			       	frLong = new InputStreamReader(fisLong);			     		
			     	}
			
			// frLong wraps the same FileInputStream as fcLong, so reads through either one advance
			// the same file position. For the version test above, 5.0 uses the default charset,
			// 5.1 uses UTF-16BE through the first clause and 6.0 through the second.
			fcLong = fisLong.getChannel();
		}

		if(hasLongraw){
			if(isGzipPack){
				fisLongraw = getUnGzipedFileInputStream(new StringBuffer().append(prefix).append(".LONGRAW").toString(),new StringBuffer().append(prefix).append(".LONGRAW.unGzip").toString());
			}else{
				fisLongraw = new FileInputStream(new StringBuffer().append(prefix).append(".LONGRAW").toString());
			}

			fcLongraw = fisLongraw.getChannel();
		}
	}

	/**
	 * Records the current position of each open channel. After EOF it stores -1 everywhere
	 * instead, and rollback and raise treat that as an EOFException.
	 */
	public void setSavePoint() throws IOException{
		if(isEOF){
			posTable = -1;
			posBlob = -1;
			posClob = -1;
			posNclob = -1;
			posLong = -1;
			posLongraw = -1;
		}else{
			posTable = fcTable.position();
			
			if(hasBlob) posBlob = fcBlob.position();
			if(hasClob) posClob = fcClob.position();
			if(hasNclob) posNclob = fcNclob.position();
			if(hasLong) posLong = fcLong.position();
			if(hasLongraw) posLongraw = fcLongraw.position();
		}
	}
	
	/**
	 * Absent streams report -1 whatever their field holds.
	 */
	public long[] getSavePoint(){
		long[] rglRet = new long[6];
		
		rglRet[0] = posTable;
		rglRet[1] = hasBlob ? posBlob : -1;
		rglRet[2] = hasClob ? posClob : -1;
		rglRet[3] = hasNclob ? posNclob : -1;
		rglRet[4] = hasLong ? posLong : -1;
		rglRet[5] = hasLongraw ? posLongraw : -1;
		
		return rglRet;
	}
	
	/**
	 * Same rules as setSavePoint, but it writes the candidate fields and leaves the save point
	 * alone.
	 */
	public void setCandidatePoint() throws IOException{
		if(isEOF){
			m_posTableCandidate = -1;
			m_posBlobCandidate = -1;
			m_posClobCandidate = -1;
			m_posNclobCandidate = -1;
			m_posLongCandidate = -1;
			m_posLongrawCandidate = -1;
		}else{
			m_posTableCandidate = fcTable.position();
			
			if(hasBlob) m_posBlobCandidate = fcBlob.position();
			if(hasClob) m_posClobCandidate = fcClob.position();
			if(hasNclob) m_posNclobCandidate = fcNclob.position();
			if(hasLong) m_posLongCandidate = fcLong.position();
			if(hasLongraw) m_posLongrawCandidate = fcLongraw.position();
		}
	}
	
	public long[] getCandidatePoint(){
		long[] rglRet = new long[6];
		
		rglRet[0] = m_posTableCandidate;
		rglRet[1] = hasBlob ? m_posBlobCandidate : -1;
		rglRet[2] = hasClob ? m_posClobCandidate : -1;
		rglRet[3] = hasNclob ? m_posNclobCandidate : -1;
		rglRet[4] = hasLong ? m_posLongCandidate : -1;
		rglRet[5] = hasLongraw ? m_posLongrawCandidate : -1;
		
		return rglRet;
	}

	/**
	 * Save points are -1 once EOF was reached when they were taken, so rolling back past EOF
	 * throws instead of seeking to -1. A rollback to a save point taken before EOF clears the EOF
	 * state, so the rows after the save point are read again.
	 */
	public void rollbackToSavePoint() throws IOException{
		// The EOF flag is cleared before seeking, so reads after the rollback work again.
		if(posTable != -1){
			isEOF = false;
			fcTable.position(posTable);
			
			if(hasClob) fcClob.position(posClob);
			if(hasNclob) fcNclob.position(posNclob);
			if(hasBlob) fcBlob.position(posBlob);
			if(hasLong) fcLong.position(posLong);
			if(hasLongraw) fcLongraw.position(posLongraw);
		}else{
			throw new EOFException();
		}
	}
	
	/**
	 * SavePoint를 CandidatePoint까지 끌어올린다. EOF 이후에는 EOFException을 발생시킨다.
	 */
	public void raiseSavePointToCandidatePoint() throws IOException{
		// Only the save point is checked for -1. A candidate taken after EOF is still copied,
		// which leaves posTable at -1, so the next rollback or raise throws.
		if(posTable != -1L){
			posTable = m_posTableCandidate;
			
			if(hasBlob) posBlob = m_posBlobCandidate;
			if(hasClob) posClob = m_posClobCandidate;
			if(hasNclob) posNclob = m_posNclobCandidate;
			if(hasLong) posLong = m_posLongCandidate;
			if(hasLongraw) posLongraw = m_posLongrawCandidate;
		}else{
			throw new EOFException();
		}		
	}

	public FileInputStream getFisBlob(){
		return fisBlob;
	}
	
	public FileInputStream getFisClob(){
		return fisClob;
	}
	
	public FileInputStream getFisNclob(){
		return fisNclob;
	}
	
	public FileInputStream getFisLong(){
		return fisLong;
	}

	public Reader getFrLong(){
		return frLong;
	}
	
	public FileInputStream getFisLongraw(){
		return fisLongraw;
	}

	public long getFcTablePosition() throws IOException {
		return fcTable.position();
	}
	
	/**
	 * Reusable buffers for fixed-size length prefixes, shared with subclasses that decode other
	 * length formats.
	 */
	protected ByteBuffer intBytes = ByteBuffer.allocate(4);
	protected ByteBuffer longBytes = ByteBuffer.allocate(8);
	
	/**
	 * Reads a 4-byte prefix from the table stream and converts it with Util.byte2int. At EOF,
	 * read() throws EOFException rather than returning a value.
	 */
	public int readLength() throws IOException, EOFException{
            int ret;
            intBytes.clear();
            read(F_TABLE, intBytes);
            ret = Util.byte2int(intBytes.array(), 0, 4);
            
            return ret;       
	}
	
    public long readLongLength() throws IOException, EOFException{
            long ret;
            longBytes.clear();
            read(F_TABLE, longBytes);
            ret = Util.byte2long(longBytes.array(), 0, 8);
       
            return ret;
    }    

	/**
	 * Performs one channel read into the remaining space of byteBuffer, so it may fill the buffer
	 * only partly. A return of 0 is not EOF; only -1 sets the flag.
	 */
	public void read(int type, ByteBuffer byteBuffer) throws IOException, EOFException{
		int rc=0;
		
		// Sticky EOF: a stream ending on any earlier read blocks reads on every stream, not only
		// the one that ended.
		if(isEOF) throw new EOFException();

		// A type outside F_TABLE..F_LONGRAW reads nothing and returns normally.
		switch(type){
			case F_TABLE:
				rc = fcTable.read(byteBuffer);
				if(rc < 0){
					isEOF = true;
				}
				break;
			case F_BLOB:
				rc = fcBlob.read(byteBuffer);
				if(rc < 0){
					isEOF = true;
				}
				break;
			case F_CLOB:
				rc = fcClob.read(byteBuffer);
				if(rc < 0){
					isEOF = true;
				}
				break;
			case F_NCLOB:
				rc = fcNclob.read(byteBuffer);
				if(rc < 0){
					isEOF = true;
				}
				break;
			case F_LONG:
				rc = fcLong.read(byteBuffer);
				if(rc < 0){
					isEOF = true;
				}
				break;
			case F_LONGRAW:
				rc = fcLongraw.read(byteBuffer);
				if(rc < 0){
					isEOF = true;
				}
				break;
		}
		
		if(isEOF){
			throw new EOFException();
		}
	}

	/**
	 * Failures while deleting the temporary file are ignored, so close() still goes on to the
	 * remaining streams.
	 */
	private void deleteFile(String fileName){
    	File file = new File(fileName);
    	try{file.delete();}catch(Exception e){}
    }
	
	/**
	 * Deletes each temporary ".unGzip" file only if its channel was opened, using the same
	 * gzip/encryption flags that makeInputStream used to create it.
	 */
	public void close() throws IOException{
		if(fcTable != null){
			fcTable.close();
			if(isGzipPack){
				deleteFile(new StringBuffer().append(prefix).append(".unGzip").toString());
			}
		}
		if(fcClob != null){
			fcClob.close();
			if(isGzipPack || isEncrypted){
				deleteFile(new StringBuffer().append(prefix).append(".CLOB.unGzip").toString());
			}
		}
		if(fcNclob != null){
			fcNclob.close();
			if(isGzipPack || isEncrypted){
				deleteFile(new StringBuffer().append(prefix).append(".NCLOB.unGzip").toString());
			}
		}
		if(fcBlob != null){
			fcBlob.close();
			if(isGzipPack){
				deleteFile(new StringBuffer().append(prefix).append(".BLOB.unGzip").toString());
			}
		}
		if(fcLong != null){
			fcLong.close();
			if(isGzipPack){
				deleteFile(new StringBuffer().append(prefix).append(".LONG.unGzip").toString());
			}
		}
		if(fcLongraw != null){
			fcLongraw.close();
			if(isGzipPack){
				deleteFile(new StringBuffer().append(prefix).append(".LONGRAW.unGzip").toString());
			}
		}
	}
	
    /**
     * Inflates gzipedFile into newFileName in BUFFER_SIZE chunks and returns a new stream on the
     * inflated copy. The output file is created before the source is opened.
     */
    private FileInputStream getUnGzipedFileInputStream(String gzipedFile,String newFileName) throws IOException{
    	BufferedOutputStream fos;
		GZIPInputStream gis;
		byte[] bytes;
		int count;
		
    	fos = new BufferedOutputStream(new FileOutputStream(newFileName),BUFFER_SIZE);
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(gzipedFile);
    		gis = new GZIPInputStream(fis,BUFFER_SIZE);

    		bytes = new byte[BUFFER_SIZE];

    		// GZIPInputStream.read returns -1 at end of stream; a count of 0 writes nothing and
    		// the loop goes on.
    		while((count = gis.read(bytes)) >= 0){
    			fos.write(bytes, 0, count);
    		}

    		gis.close();
    	} finally {
    		if(fis != null) fis.close();
    		fos.close();
    	}
        
        return new FileInputStream(newFileName);
    }
}
