// Stand-in for Sable's ForgeSableSubLevelContainerReadyEvent (stubs/): posted on the game bus when a level's container is ready.
package dev.ryanhcode.sable.neoforge.event;

import net.neoforged.bus.api.Event;

public class ForgeSableSubLevelContainerReadyEvent extends Event {
}
