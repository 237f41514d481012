package unnamed;

import java.util.Vector;

/**
 * One region of a level map: the header and NPC placements that MapLoader.parseRegions reads from
 * fh.map, and the tile, object and overlay layers that MapLoader.loadLayers reads from dutu<k>.map.
 */
public final class MapRegion {
    public int id;
    public int stageIndex;
    public int variantIndex;
    public int spawnRate;
    public int cooldown;
    /** The placed NPCs, GameState copies. */
    public Vector npcs;
    public int[][] tiles;
    public int[][] objects;
    public int[][] overlay;
}
