/*
 * Stand-in for Fragmentation's FragmentAnimator (library not served): the four animation
 * resources (0 = none) that a SupportFragment's transactions use.
 */
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
    public int enter;
    public int exit;
    public int popEnter;
    public int popExit;
}
