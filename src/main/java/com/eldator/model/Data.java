package com.eldator.model;

/**
 * Holds the bytes that the model stores in a BLOB column.
 */
public class Data {
	private final byte[] m_bytes;

	public Data(byte[] bytes_) {
		m_bytes = bytes_;
	}

	public byte[] getBytes() {
		return m_bytes;
	}
}
