package com.m.expimp.importer.converter;

import com.m.internal.jdbc.util.MInternalResourceBundle;

import java.sql.SQLException;
import java.util.MissingResourceException;

/**
 * <P>MSQLException extends the <code>java.sql.SQLException</code> class. 
 * It is thrown when a warning or error occurs while accessing a database.
 */
public class MSQLException extends SQLException
{
	private static final long serialVersionUID = -4246010380113127776L;
	private static final String ORA_ERR_CODE_FILE = "com.tmax.tibero.jdbc.OracleErrcode_gen";
	private int errCode = 0;
	/**
	 * Line and column stay 0 unless the setters are called after construction.
	 */
	private int dmlLine = 0;
	private int dmlCol = 0;

	/**
	 * The bundle is loaded once when the class is initialized, so a missing bundle fails class
	 * loading rather than a single lookup.
	 */
	private static MInternalResourceBundle _oraErrBundle =
		new MInternalResourceBundle( getBundleFileName() );

	/**
	 *	returns the name of ErrorResourceBundle file.
	 */
	public static String getBundleFileName() 
	{
		return ORA_ERR_CODE_FILE;
	}

	/**
	 *	returns the mapped error code by referencing ErrorResourceBundle.
	 *
	 *	@param		codeNo error code.
	 *	@return		mapped error code, or -1 if none is found
	 */
	public static final int getOraErrCode(int codeNo) 
	{
		try 
		{
			// A bundle value that is not a decimal integer throws NumberFormatException here,
			// which is not caught; only a missing key yields -1.
			return (new Integer(_oraErrBundle.getValue(codeNo))).intValue();
		} 
		catch( MissingResourceException ex ) 
		{
			return -1;
		}
	}

	/**
	 * The vendor code passed to SQLException is the caller's code unchanged, so the base class
	 * error code equals errCode.
	 */
	public static int getVendorErrCode(int errcode) 
	{
		return errcode;
	}

	/**
	 * Constructs a MSQLException object.
	 * The error description is looked up from the error code,
	 * the vendor error code is derived from the error code, and the
	 * SQLState is initialized to null.
	 *
	 *	@param		codeNo	the error code.
	 */
	public MSQLException(int codeNo) 
 	{
		// SQLState is always null from this constructor; only the three-argument form sets it.
		super(MError.getMsg(codeNo), null, getVendorErrCode(codeNo));
		errCode = codeNo;
	}

	/**
	 * Constructs a MSQLException object.
	 * The error description is looked up from the error code,
	 * the SQLState is set to null, and
	 * the moreInfo value is added to the description.
	 *
	 *	@param	codeNo	 	the error code.
	 *	@param	moreInfo	additional error information.
	 */
	public MSQLException(int codeNo, String moreInfo) 
	{
		// The message is the looked-up text, a " - " separator and moreInfo; a null moreInfo
		// appears as the text "null".
		super(MError.getMsg(codeNo) + " - " + moreInfo, null, getVendorErrCode(codeNo));
		errCode = codeNo;
	}

	/**
	 * Constructs a MSQLException object.
	 * The vendor error code is derived from codeNo, the description
	 * is set to description and the SQLState is set to sqlState.
	 *
	 *	@param	codeNo	 	the error code.
	 *	@param	sqlState 	an XOPEN or SAG code identifying the exception.
	 *	@param	description	description to the error.
	 */
	public MSQLException(int codeNo, String sqlState, String description) 
	{
		super(description, sqlState, getVendorErrCode(codeNo));
		errCode = codeNo;
	}

	/**
	 * gets dmlErrorCol.
	 * @return	dmlErrorCol
	 */
	public int getDmlErrorCol() 
	{
		return dmlCol;
	}
	
	/**
	 * gets dmlErrorLine.
	 * @return dmlErrorLine
	 */
	public int getDmlErrorLine() 
	{
		return dmlLine;
	}

	/**
	 * gets errCode.
	 * @return		error
	 */
	public int getErrorCode()
	{
		return errCode;
	}

	/**
	 * sets dmlErrorCol.
	 * @param col dmlErrorCol value
	 */
	public void setDmlErrorCol(int col)
	{
		dmlCol = col;
	}


	/**
	 * sets dmlErrorLine.
	 * @param line dmlErrorLine value
	 */
	public void setDmlErrorLine(int line)
	{
		dmlLine = line;
	}
	
}
