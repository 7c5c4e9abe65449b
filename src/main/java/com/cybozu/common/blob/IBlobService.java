package com.cybozu.common.blob;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Collection;

/**
 * Service of IBlob<br/>
 * Interface for getting IBlob instance.<br/>
 * 
 * @see IBlob
 * 
 */
public interface IBlobService {

	/**
	 * Get byte total size of allocate blob.
	 * 
	 * @return byte size
	 */
	public long getTotalSize();

	/**
	 * Get IBlob instance by blobID.
	 * 
	 * @param blobID
	 *            blob ID
	 * @return instance of {@link IBlob}
	 */
	public IBlob get(String blobID);

	/**
	 * Put data from inputstream and then generate IBlob instance.
	 * 
	 * @param is
	 *            InputStream
	 * @return new generated blob ID.
	 * @throws IOException
	 */
	public String put(InputStream is) throws IOException;

	/**
	 * Judge whether the string is a blob id.
	 * 
	 * @param id
	 *            identifier of blob
	 * @return validation result of id
	 */
	public boolean isBlobID(String id);

	/**
	 * Remove blob from datastore
	 * 
	 * @param blob
	 *            {@link IBlob} instance to be removed
	 * @param conn
	 *            database connection
	 */
	public void remove(IBlob blob, Connection conn);

	/**
	 * Remove blobs from datastore
	 * 
	 * @param blobs
	 *            collection of {@link IBlob} instances to be removed
	 * @param conn
	 *            database connection
	 */
	public void remove(Collection<IBlob> blobs, Connection conn);
}
