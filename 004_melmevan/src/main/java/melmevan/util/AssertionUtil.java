/*
 * Reads an assertion reply split into fields: field 0 must start with "RETASSERT" and field 1
 * holds the type. The id, date and Base64 data in fields 2 to 4 are returned only when field 2 is
 * non-empty, otherwise null.
 */
package melmevan.util;

public class AssertionUtil
{

	public static String extractAssertionType(ByteArray[] lstbt)
	{
		if (lstbt[0].convertToString().startsWith("RETASSERT"))
			return lstbt[1].convertToString();
		return null;
	}

	public static String extractAssertionID(ByteArray[] lstbt)
	{
		if (lstbt[0].convertToString().startsWith("RETASSERT") && lstbt[2].length() > 0)
			return lstbt[2].convertToString();
		return null;
	}

	public static String extractAssertionDate(ByteArray[] lstbt)
	{
		if (lstbt[0].convertToString().startsWith("RETASSERT") && lstbt[2].length() > 0)
			return lstbt[3].convertToString();
		return null;
	}

	public static ByteArray extractAssertionData(ByteArray[] lstbt)
	{
		if (lstbt[0].convertToString().startsWith("RETASSERT") && lstbt[2].length() > 0)
			return decodeSplit(lstbt[4]);
		return null;
	}

	/**
	 * Decodes a copy of the field.
	 */
	public static ByteArray decodeSplit(ByteArray btsplit)
	{
		ByteArray bt2 = new ByteArray();
		bt2.append(btsplit);
		return bt2.decodeBase64();
	}
}
