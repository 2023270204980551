// Stand-in for the Flutter engine's key responder callback (KeyEventChannel.EventResponseHandler).
package E;

public interface F_2
{
	void a (boolean handled);
}
