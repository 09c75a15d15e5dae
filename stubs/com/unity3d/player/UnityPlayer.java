package com.unity3d.player;

/**
 * Stand-in for Unity's player, whose engine can't run here. Each message that Unity would receive
 * is printed as one line, "target.method message", on standard output.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String target, String method, String message) {
        System.out.println(target + "." + method + " " + message);
    }
}
