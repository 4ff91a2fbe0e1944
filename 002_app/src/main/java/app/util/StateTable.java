package app.util;

/** StateTable stores a list of named states.
 */
public class StateTable
{
	protected int stateCount;
	protected int[] stateValues;
	protected String[] stateNames;
	
	
	/** Initializes the state table to the given state values and corresponding
	 *  names (in order).
	 */
	public StateTable(int[] stateValues, String[] stateNames)
	/*****************************************************************************/
	{
		// Null arrays throw NullPointerException here.
		if (stateValues.length != stateNames.length) {
			throw new IllegalArgumentException("Number of states must equal number of state names.");
		}
		
		this.stateCount = stateValues.length;
		this.stateValues = new int[stateCount];
		// The arrays are copied, so later changes to the caller's arrays do not affect the table.
		System.arraycopy(stateValues, 0, this.stateValues, 0, stateCount);
		this.stateNames = new String[stateCount];
		System.arraycopy(stateNames, 0, this.stateNames, 0, stateCount);
	}
	
	
	/** Returns the name corresponding to a given state. If the state is unknown,
	 *  the string "<state N>" is returned, where N is the integer value of the state.
	 */
	public String getStateName(int state)
	/*****************************************************************************/
	{
		int i = 0;
		// Linear search. With duplicate values, the first name wins; an unknown 7 gives "<state
		// 7>".
		while (i != stateCount && stateValues[i] != state)
			i++;
		
		if (i == stateCount) {
			return "<state " + state + ">";
		} else {
			return stateNames[i];
		}
	}
	
	
	/** Returns a string with the names of the given states joined by the
	 *  given separator and optionally quoted.
	 */
	public String joinStateNames(int[] states, boolean quote, String separator)
	/*****************************************************************************/
	{
		// This local array hides the field of the same name.
		String[] stateNames = new String[states.length];
		for (int i = 0; i != states.length; i++)
			stateNames[i] = getStateName(states[i]);
		
		return TextFormat.joinQuoted(stateNames, quote, separator);
	}
	
} // end class StateTable
