/*
 * Holds one StateEntry, set in the constructor and never reassigned.
 */
package unnamed;

public final class StateHolder {

    public final StateEntry currentState;

    public StateHolder(StateEntry currentState) {
        this.currentState = currentState;
    }
}
