// Stand-in for the server API: the base of every event.
package org.bukkit.event;

public abstract class Event {
}
