// Stand-in for the Kotlin standard library's Charsets (a: UTF-8); hands on to kotlin-stdlib.
package i0;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class a_2
{
	public static final Charset a = Charsets.UTF_8;
}
