// Stand-in for the Flutter engine's method call (MethodCall): its name and a map of arguments.
package B;

import java.util.Map;

public final class a_2
{
	public final String c;
	private final Map<?, ?> arguments;

	public a_2 (String method, Map<?, ?> arguments)
	{
		this.c = method;
		this.arguments = arguments;
	}

	/** An argument from the map, null when there are none. */
	public Object i (String key)
	{
		return arguments == null ? null : arguments.get(key);
	}
}
