// Stand-in for Kotlin standard library helpers (ResultKt, MapsKt, CloseableKt); hands on to kotlin-stdlib.
package a;

import java.io.Closeable;

import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

public final class a_2
{
	/** A failure as a value. */
	public static Object g (Throwable exception)
	{
		return ResultKt.createFailure(exception);
	}

	/** A map's capacity for the given number of entries. */
	public static int o (int expectedSize)
	{
		return MapsKt.mapCapacity(expectedSize);
	}

	/** Closes, keeping the first failure. */
	public static void f (Closeable closeable, Throwable cause)
	{
		CloseableKt.closeFinally(closeable, cause);
	}
}
