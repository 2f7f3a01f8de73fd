/*
 * Stand-in for the native game behind JNI: a method answers with the value the game side set
 * for its name (null when none), and each void call is kept as its name and arguments.
 */
package com.elex.chatservice.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class JniController {
    private static final JniController instance = new JniController();
    /** Set by the game side: method name to the value it answers. */
    public final HashMap<String, Object> results = new HashMap<>();
    /** The void calls received, as "name[args]". */
    public final ArrayList<String> voidCalls = new ArrayList<>();

    public static JniController getInstance() {
        return instance;
    }

    public Object excuteJNIMethod(String methodName, Object[] params) {
        return results.get(methodName);
    }

    public void excuteJNIVoidMethod(String methodName, Object[] params) {
        voidCalls.add(methodName + Arrays.toString(params));
    }
}
