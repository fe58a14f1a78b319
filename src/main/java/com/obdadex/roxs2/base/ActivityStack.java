/*
 * Keeps one process-wide stack of StackEntry objects and one shared ActivityStack instance, with
 * no other state.
 */
package com.obdadex.roxs2.base;

import java.util.Stack;

/**
 * 存储全部的 Activity
 */
public final class ActivityStack {

    /**
     * 全局 Activity 栈
     */
    public static final Stack<StackEntry> activities = new Stack<>();

    public static final ActivityStack instance = new ActivityStack();

}
