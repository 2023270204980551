// Stand-in for the Flutter engine's method call handler (MethodChannel.MethodCallHandler).
package M;

public interface i_2
{
	void c (B.a_2 call, L.k_2 result);
}
