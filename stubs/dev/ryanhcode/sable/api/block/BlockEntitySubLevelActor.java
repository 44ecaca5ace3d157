// Stand-in for Sable's BlockEntitySubLevelActor (stubs/): the calls Sable makes on a block entity that sits on a sub-level.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public interface BlockEntitySubLevelActor {
    void onAttachedToSubLevel(ServerSubLevel subLevel);

    void onDetachedFromSubLevel(ServerSubLevel subLevel);
}
