package com.cybozu.common.blob;

import com.cybozu.common.file.FileType;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * File IO Interface.<br/>
 * 
 * <p>
 * This interface represents file object in blob service, and provides various
 * access methods.
 * </p>
 * 
 * <p>
 * Note: <br/>
 * This interface caches the value of properties, such as size and file type, in
 * the remote system. So if you want to get latest value, you have to create new
 * instance.
 * </p>
 * 
 * 
 */
public interface IBlob {

	/**
	 * get unique ID.
	 * 
	 * @return ID in string;
	 */
	String getId();

	/**
	 * get file type.
	 * 
	 * @return file type
	 * @throws IOException
	 *             IO Exception
	 */
	FileType getType() throws IOException;

	/**
	 * get exist status
	 * 
	 * @return exist or not.
	 * @throws IOException
	 *             IO Exception
	 */
	boolean exists() throws IOException;

	/**
	 * get blob length
	 * 
	 * @return length of current blob
	 * @throws IOException
	 *             IO Exception
	 */
	long length() throws IOException;

	/**
	 * remove from shard DB table.
	 * 
	 * @param connection
	 *            database connection
	 * @throws SQLException
	 *             SQL Exception
	 */
	void remove(Connection connection) throws SQLException;

	/**
	 * get reproxy url.
	 * 
	 * @return reproxy url string
	 */
	String getReproxyURL();

	/**
	 * get InputStream.
	 * 
	 * @return inputStream instance of {@link InputStream}
	 * @throws IOException
	 *             IO Exception
	 */
	InputStream open() throws IOException;

	/**
	 * get blob parameter.
	 * 
	 * @return instance of {@link BlobParameter}
	 */
	BlobParameter getBlobParameter();

	/**
	 * get ancestor IBlob instance of current IBlob.
	 * 
	 * 
	 * @return blob provider.
	 */
	IBlob getAncestor();

	/**
	 * get descendant with given parameter.
	 * 
	 * @param parameter
	 *            instance of {@link BlobParameter}
	 * @return blob provider
	 */
	IBlob getDescendant(BlobParameter parameter);

	/**
	 * remove the descendants
	 * 
	 * @return the number of descendants removed
	 * @throws IOException
	 *             IO Exception
	 */
	int remove() throws IOException;

	/**
	 * is dummy thumbnail.
	 * 
	 * @return true: uses an image with fixed square size, because blob is not
	 *         an image./false: standard.
	 * @throws IOException
	 *             IO Exception
	 */
	boolean isDummyThumbnail() throws IOException;

}
