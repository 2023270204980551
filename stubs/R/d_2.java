// Stand-in for the Kotlin standard library's Result.exceptionOrNull (a: a failure's exception, else null), a name
// that Java can't call; hands on to kotlin-stdlib.
package R;

import kotlin.Result;

public final class d_2
{
	public static Throwable a (Object value)
	{
		return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
	}
}
