// Stand-in for the framework's login interface: Monsoon only declares a variable of it.
package com.hp.jcore.framework;

public interface LoginIF {
}
