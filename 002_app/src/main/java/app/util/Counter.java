package app.util;

/**
 * A Counter returns successively higher numbers when you call
 * {@link #nextValue()}. An initial value of 0 is assumed by the parameterless
 * constructor.
 *
 */

public class Counter
{
	public Counter()			{ value = 0; }
	public Counter(int value) { this.value = value; }
	
	/** Returns the next available integer. The first call to <I>nextValue()</i>
	 * returns the initial value, for example, 0 if the parameterless constructor
	 * was used.
	 * 
	 * @return the next available integer
	 */

	public int nextValue() { return value++; }


	/** Advances the counter <i>if</i> <i>advance</i> is <i>true</i>. A "peek"
	 * at the current position is done if <i>advance</i> is <i>false</i>.
	 * 
	 * @return the next available integer
	 */

	public int advanceOrPeek(boolean advance)
	{
		int tmp;
		if (advance)
		{
			tmp = value;
			value++;
		}
		else
			tmp = value;
		
		return tmp;
	}


	/** Ensures that the counter value is at least equal to the given argument
	 * 
	 * @param minValue lower bound on the counter value
	 */
	public void ensureAtLeast(int minValue)
	{
		// Never lowers the counter.
		if (minValue > value)
			value = minValue;
	}

	/** The counter value */
	private int value;
}
