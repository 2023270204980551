// Stand-in for the Kotlin standard library's ArraysKt.plus (two arrays joined); hands on to kotlin-stdlib.
package S;

import kotlin.collections.ArraysKt;

public final class d_2
{
	public static byte[] E (byte[] first, byte[] second)
	{
		return ArraysKt.plus(first, second);
	}
}
