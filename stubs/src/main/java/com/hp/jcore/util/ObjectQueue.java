// Stand-in for the framework's object queue: Monsoon only constructs it.
package com.hp.jcore.util;

public class ObjectQueue {
}
