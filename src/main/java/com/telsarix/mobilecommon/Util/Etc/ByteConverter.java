package com.telsarix.mobilecommon.Util.Etc;

public class ByteConverter 
{
	public static final int INT16_SIZE = 2;
	public static final int INT32_SIZE = 4;

	/**
	 * Byte배열을 int32, int16으로 변환 (little endian)
	 * @param b	입력받은 byte array.
	 * @param index 	Offset.
	 * @param size	INT32_SIZE or INT16_SIZE
	 * @return 변환된 int32 or int16.
	 */
	 public static int byteArrayToInt(byte[] b, int index, int size) 
	 {
		 int value = 0;

		 if(INT16_SIZE == size)
		 {
			 // Little endian, so bytes {0x34, 0x12} give 0x1234.
			 value = ((b[index + 1] & 0xFF) << 8);
			 value += (b[index] & 0xFF);
		 }
		 else if(INT32_SIZE == size)
		 {
			 // The top byte is left unmasked so its sign carries through, so {0,0,0,0x80} gives
			 // Integer.MIN_VALUE.
			 value = (b[index+3]<<24);
			 value += ((b[index+2]&0xFF)<<16);
			 value += ((b[index+1]&0xFF)<<8);
			 value += (b[index]&0xFF);
		 }

		 // Any other size returns 0.
		 return value;
	 }
	 
	public static String byte2HexString(byte[] buffer)
	{
		final StringBuffer sBuf = new StringBuffer(buffer.length * 2);
		
		for (int i = 0; i < buffer.length; i++)
		{
			// Pads a zero because toString drops leading zeros, so 0x0A gives "0a".
			if ((buffer[i] & 0xFF) < 0x10)
			{
				sBuf.append("0");
			}
			
			sBuf.append(Long.toString(buffer[i] & 0xFF, 16));
		}
		
		return sBuf.toString();
	}
}
