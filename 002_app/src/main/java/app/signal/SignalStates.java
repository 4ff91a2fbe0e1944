package app.signal;

import app.util.StateTable;

/**
 * Maps state codes 0 to 7 to display names. Codes and names are paired by position, so a new state
 * has to be added to both arrays at the same index.
 */
public class SignalStates{
  private static StateTable stateNames =
    new StateTable(
      new int[]{0, 1, 2, 3, 4, 5, 6, 7},
      new String[]{
        "unconnected", "connected", "initialized",
        "prepared", "running", "pause pending", "paused",
        "interrupt pending"
      }
    );
  
  /**
   * Returns a human-readable name for a signal or processor state.
   * @param state signal or processor state code
   * @return display name of corresponding state
   */
  public static String stateName(int state){
    return stateNames.getStateName(state);
  }
  
  /**
   * Returns a human-readable description of states corresponding
   * to particular state codes.
   * @param stateCodes state codes whose names are to be returned
   * @param useQuotes whether to surround names with quotes
   * @param separator string used to separate state names
   * @return list of state names separated by designed separator
   */
  public static String describeStates(
    int stateCodes[],
    boolean useQuotes,
    String separator
  ){
    return stateNames.joinStateNames(stateCodes, useQuotes, separator);
  }
}
