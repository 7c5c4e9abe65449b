package com.cybozu.common.blob;

/**
 * fake blob service.<br />
 * This service creates IBlob instance from arbitrary blob ID.
 * 
 * 
 */
public interface SlashBlobService {

	/**
	 * get IBlob instance from blob ID without checking.
	 * 
	 * @param blobId blob ID
	 * @return IBlob instance.
	 */
	public IBlob get(String blobId);
}
