// Stand-in for the Kotlin standard library's function of no arguments (kotlin.jvm.functions.Function0).
package b0;

public interface a_2
{
	Object a ();
}
