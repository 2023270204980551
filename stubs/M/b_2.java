// Stand-in for the Flutter engine's message reply (BasicMessageChannel.Reply).
package M;

public interface b_2
{
	void d (Object reply);
}
