/*
 * Holds a serial number string for ISerialNumber; only the full string is kept, and the sequence
 * and number-group accessors return null or 0.
 */
package ch.schiller.semaft.app;

import ch.schiller.deviceinfo.ISerialNumber;

public class SemaFTSerialNumber implements ISerialNumber {

	private final String serialNumber;

	public SemaFTSerialNumber(final String serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public String getAsString() {
		return serialNumber;
	}

	@Override
	public String getSequenceNumberAsString() {
		return null;
	}

	@Override
	public int getSequenceNumber() {
		return 0;
	}

	@Override
	public String getNumberGroupAsString() {
		return null;
	}

	@Override
	public int getNumberGroup() {
		return 0;
	}
}
