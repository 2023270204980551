// Stand-in for a lock object of the Flutter engine's code; it only serves synchronized blocks.
package B;

public final class b_2
{
	public b_2 (int kind)
	{
	}
}
