// Stand-in for Sable's ServerSubLevelContainer (stubs/): holds a server level's sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final List<ServerSubLevel> subLevels = new ArrayList<>();

    public void add(ServerSubLevel subLevel) {
        subLevels.add(subLevel);
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return subLevels;
    }

    public ServerSubLevel getSubLevel(UUID id) {
        for (ServerSubLevel subLevel : subLevels) {
            if (subLevel.getUniqueId().equals(id)) return subLevel;
        }
        return null;
    }
}
