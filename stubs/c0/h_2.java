// Stand-in for the Kotlin standard library's Intrinsics.areEqual (null-safe equality); hands on to kotlin-stdlib.
package c0;

import kotlin.jvm.internal.Intrinsics;

public final class h_2
{
	public static boolean a (Object first, Object second)
	{
		return Intrinsics.areEqual(first, second);
	}
}
