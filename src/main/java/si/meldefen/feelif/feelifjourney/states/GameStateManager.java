package si.meldefen.feelif.feelifjourney.states;

import java.util.Stack;

/**
 * Manages the play state in a stack.
 */
public class GameStateManager {
    /**
     * Stack containing all PlayStates.
     */
    private Stack<PlayState> states;

    /**
     * Initializes a new states stack.
     */
    public GameStateManager() {
        // The stack starts empty, so push must run before update, render, peek, set or finalCrash;
        // each of those throws EmptyStackException on an empty stack.
        states = new Stack<PlayState>();
    }

    /**
     * Adds a new state to the top of the stack.
     *
     * @param state which needs to get added to the stack
     */
    public void push(PlayState state) {
        states.push(state);
    }

    /**
     * Removes a state from the top of the stack.
     *
     * @return the state which was removed
     */
    public PlayState pop() {
        return states.pop();
    }

    /**
     * Gets a state at the top of the stack without removing it.
     *
     * @return the state at the top of the stack
     */
    public PlayState peek() {
        return states.peek();
    }

    /**
     * Removes the state at the top of the stack, and adds the
     * state passed into this method.
     *
     * @param state which needs to get added to the stack (and remove a state)
     */
    public void set(PlayState state) {
        // Needs at least one state: on an empty stack this pop throws before the new state is
        // pushed.
        states.pop();
        states.push(state);
    }

    /**
     * Executes the update method on the state which is at the
     * peek of the stack.
     *
     * @param delta is the time delta since the last frame
     */
    public void update(float delta) {
        // Pass on if the game should be paused (0 delta)
        if (states.peek().isGamePaused()) {
            // A paused state is still updated, only with delta 0, so time-based movement stops
            // while the update call itself still happens.
            delta = 0;
        }

        // Pass through to the peeked state
        states.peek().update(delta);
    }

    /**
     * Renders the peeked state.
     */
    public void render() {
        states.peek().render();
    }

    public void finalCrash() {
        // Only the state on top gets the flag; states below it are left unchanged.
        states.peek().setFinalCrash(true);
    }
}
