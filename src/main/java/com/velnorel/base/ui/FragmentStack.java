/*
 * Keeps fragments and their tags in two parallel stacks behind one lazily created shared instance;
 * push, pop and clear change both stacks together, so a position in one always matches the same
 * position in the other.
 */
package com.velnorel.base.ui;

import android.support.v4.app.Fragment;

import java.util.Stack;

/**
 * 自定义的 Fragment 栈, 同时记录每个 fragment 的 tag
 */
class FragmentStack {
    private Stack<Fragment> fragments;
    private Stack<String> tags;
    /**
     * Volatile together with the double check below, so a thread that sees a non-null instance
     * also sees its stacks already built.
     */
    private static volatile FragmentStack instance;
    private static final Object lock = new Object();

    private FragmentStack() {
        fragments = new Stack<Fragment>();
        tags = new Stack<String>();
    }

    public static FragmentStack getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FragmentStack();
                }
            }
        }
        return instance;
    }

    /**
     * 统一先清除
     */
    public void clear() {
        fragments.clear();
        tags.clear();
    }

    /**
     * 入栈 ~ 设置栈顶tag
     */
    public void push(Fragment fragment, String tag) {
        fragments.push(fragment);
        tags.push(tag);
    }

    /**
     * 出栈 ~ 返回前一个栈
     */
    public Fragment pop() {
        if (tags.isEmpty()) {
            return null;
        } else {
            // Drops the top pair and returns the fragment now on top, or null when this pop
            // emptied the stack; with exactly one entry, pop returns null.
            fragments.pop();
            tags.pop();
            return tags.isEmpty() ? null : fragments.peek();
        }
    }

    /**
     * 窥视栈顶
     */
    public Fragment peek() {
        if (tags.isEmpty()) {
            return null;
        }
        return fragments.peek();
    }

    public int size() {
        return fragments.size();
    }

    /**
     * 窥视栈顶tag
     */
    public String peekTag() {
        if (tags.isEmpty()) {
            return null;
        }
        return tags.peek();
    }
}
