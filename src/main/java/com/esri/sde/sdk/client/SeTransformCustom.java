/*
 * A transform of type SE_TRANSFORM_CUSTOM (4) holding an int custom type and its own copy of a
 * non-empty byte array. Copies are taken on the way in and on the way out.
 */
package com.esri.sde.sdk.client;

public final class SeTransformCustom extends SeTransform implements Cloneable {

	int customType;

	/**
	 * Always equals customData.length after setCustomValues, and getCustomData uses it as the copy
	 * length.
	 */
	int dataLength;

	byte[] customData;

	public SeTransformCustom(int type, byte[] customData, String name) throws SeException {
		super(4, name);
		setCustomValues(type, customData);

	}

	public Object clone() throws CloneNotSupportedException {

		SeTransformCustom retVal = null;
		try {
			retVal = new SeTransformCustom(customType, this.customData, super.getName());
		} catch (SeException e) {
			// Null or empty data errors are rethrown as NullPointerException, and any other
			// SeException becomes CloneNotSupportedException.
			if (e.getSeError().getSdeError() == -65
					|| e.getSeError().getSdeError() == -66) {
				throw new NullPointerException();
			}
			throw new CloneNotSupportedException(e.getMessage());
		}

		return retVal;
	}

	public byte[] getCustomData() throws SeException {

		// Returns a copy, so callers cannot change the stored bytes through the result.
		byte[] customDataClone = new byte[dataLength];
		System.arraycopy(this.customData, 0, customDataClone, 0, dataLength);
		return customDataClone;

	}

	int getDataLength() {
		return this.dataLength;
	}

	public int getCustomType() throws SeException {
		return this.customType;
	}

	public void setCustomData(int customType, byte[] customData) throws SeException {
		setCustomValues(customType, customData);
	}

	private void setCustomValues(int customType, byte[] customData) throws SeException {

		if (customData == null) {
			throw new SeException(-65, "SE_INVALID_POINTER");
		}
		// Empty arrays are refused, so custom data always has at least one byte.
		if (customData.length <= 0) {
			throw new SeException(-66, "SE_INVALID_PARAM_VALUE");
		}

		this.customType = customType;
		this.dataLength = customData.length;

		// Copies the caller's array, so later changes to it do not affect this transform.
		this.customData = new byte[dataLength];
		System.arraycopy(customData, 0, this.customData, 0, customData.length);

	}

	/**
	* Returns a string representation for this custom transformation.
	*/
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CustomTransformation: type=").append(customType);
		sb.append(" data[").append(customData.length).append("]=");
		sb.append(SeRasterData.toHexDump(customData, 0, customData.length, customData.length, customData.length));
		sb.append(" name=").append(super.getName());
		return sb.toString();
	}
}
