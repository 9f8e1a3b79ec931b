/**
 * Reads big-endian values from a byte array. Every read advances the shared position, so values
 * must be read in the order they were written, and reading past the end throws
 * ArrayIndexOutOfBoundsException.
 */
public final class Buffer {

	public static boolean loopFlag = false;
	public byte[] payload;
	public int position;

	public Buffer(byte check, byte[] payload) {
		this.payload = payload;
		this.position = 0;
	}

	public int readUnsignedByte() {
		return this.payload[this.position++] & 0xff;
	}

	public byte readSignedByte() {
		return this.payload[this.position++];
	}

	public int readUnsignedShort() {
		this.position += 2;
		// The two bytes are combined high byte first: 0x12 then 0x34 give 0x1234.
		return ((this.payload[this.position - 2] & 0xff) << 8) + (this.payload[this.position - 1] & 0xff);
	}

	public int readShort() {
		int value = this.readUnsignedShort();
		// The top half of the range maps to negatives: 65535 becomes -1 and 32768 becomes -32768.
		if (value > 32767) value -= 0x10000;
		return value;
	}

	public int readMedium() {
		this.position += 3;
		return ((this.payload[this.position - 3] & 0xff) << 16) + ((this.payload[this.position - 2] & 0xff) << 8)
				+ (this.payload[this.position - 1] & 0xff);
	}

	public int readInt() {
		this.position += 4;
		// A leading byte of 0x80 or more wraps the result into a negative int.
		return ((this.payload[this.position - 4] & 0xff) << 24) + ((this.payload[this.position - 3] & 0xff) << 16)
				+ ((this.payload[this.position - 2] & 0xff) << 8) + (this.payload[this.position - 1] & 0xff);
	}

	// a string runs up to the terminator byte 10
	public String readString() {
		int start = this.position;
		while (this.payload[this.position++] != 10) ;
		// Position has already passed the terminator, hence the - 1 in the length. Bytes become
		// characters in the platform's default charset.
		return new String(this.payload, start, this.position - start - 1);
	}
}
