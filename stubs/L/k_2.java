// Stand-in for the Flutter engine's method call reply (MethodChannel.Result); the engine is the host.
package L;

public interface k_2
{
	void c (Object result);

	void a (String errorCode, String errorMessage, Object errorDetails);

	void b ();
}
