/*
 * Stand-in for Fragmentation's DefaultNoAnimator (library not served): a FragmentAnimator with
 * no animations.
 */
package me.yokeyword.fragmentation.anim;

public class DefaultNoAnimator extends FragmentAnimator {
    public DefaultNoAnimator() {
        enter = 0;
        exit = 0;
        popEnter = 0;
        popExit = 0;
    }
}
