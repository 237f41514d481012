/*
 * Parses the game's text map data into an ItemStore. loadMap builds the item table from all.map
 * only once and keeps it on the hud. It then reads a level's fh.map: its first brace block gives
 * npcs, its second gives map objects, and each later block gives one region whose placements refer
 * to npcs by id. loadLayers is called separately with a region and its id; it reads that region's
 * binary layer file and sets the hud's map size in pixels. loadLayers builds its path from the
 * store passed to the last loadMap call, so loadMap must run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class MapLoader
{

    public static final MapLoader INSTANCE = new MapLoader();

    /**
     * Store from the last loadMap call; loadLayers reads its levelNo, so it is null until loadMap
     * has run.
     */
    private ItemStore mapData;

    /**
     * Parallel arrays: npcIds[i] is the first npc seen with some type, and npcTypes[i] is that
     * type plus one. The plus one lets 0 mark an unused slot even for type 0. npcCount is the next
     * free slot out of sixty.
     */
    private int npcIds[];
    private int npcTypes[];
    private int npcCount;
    
    private MapLoader()
    {
    }

    /**
     * The all.map table is parsed only on the first call and kept on the hud. Level data under
     * /map/level<levelNo>/ is reread on every call.
     */
    public final void loadMap(ItemStore store)
    {
        mapData = store;
        // A null hud table means all.map has not been parsed yet; later calls keep the first
        // table.
        if(GameManager.instance.hud.itemTable == null)
        {
            String text = GameUtil.readResourceText("/map/all.map");
            // Comments are stripped first. Then only the text between the first '{' and the next
            // '}' is parsed.
            int i = (text = GameUtil.stripComments(text)).indexOf("{");
            text = text.substring(i + 1, text.indexOf("}", i));
            Tokenizer records = new Tokenizer(text, "#");
            Hashtable  table = new Hashtable();
            PlayerStats item = null;
            // The put in the loop header runs after each record body and stores the item under its
            // id. A later record with the same id replaces the earlier one.
            for(; records.hasMoreTokens(); table.put(new Integer(item.id), item))
            {
                String record = records.nextToken();
                // A blank record ends the table. Because the break comes before the header's put,
                // nothing is stored for it.
                if(record.trim().length() == 0)
                {
                    break;
                }
                // Twelve "|" columns: id, type, an unused number, name, category, description,
                // price, attack2, defense2, speed2, luck, useClass. The price is halved and rounded
                // down, so 75 becomes 37.
                item = new PlayerStats();
                Tokenizer columns = new Tokenizer(record, "|");
                item.id = Integer.parseInt(columns.nextToken().trim());
                item.type = Integer.parseInt(columns.nextToken().trim());
                // third column must be a number but is not kept
                Integer.parseInt(columns.nextToken().trim());
                item.name = columns.nextToken().trim();
                item.category = Integer.parseInt(columns.nextToken().trim());
                item.description = columns.nextToken().trim();
                item.price = Integer.parseInt(columns.nextToken().trim()) / 2;
                item.attack2 = Integer.parseInt(columns.nextToken().trim());
                item.defense2 = Integer.parseInt(columns.nextToken().trim());
                item.speed2 = Integer.parseInt(columns.nextToken().trim());
                item.luck = Integer.parseInt(columns.nextToken().trim());
                item.useClass = Integer.parseInt(columns.nextToken().trim());
            }

            GameManager.instance.hud.itemTable = table;
        }
        String levelText = GameUtil.stripComments(GameUtil.readResourceText("/map/level" + mapData.levelNo + "/fh.map"));
        // j and k bracket each block in turn; every search for the next '{' starts after the
        // previous '}'.
        int j = levelText.indexOf("{");
        int k = levelText.indexOf("}", j);
        // First block is npcs, second is objects. Npcs must be parsed before regions, which look
        // them up by id.
        parseNpcs(levelText.substring(j + 1, k), mapData);
        j = levelText.indexOf("{", k + 1);
        k = levelText.indexOf("}", j + 1);
        parseObjects(levelText.substring(j + 1, k), mapData);
        // every further {...} block describes one region
        for(; (j = levelText.indexOf("{", k + 1)) >= 0; parseRegions(levelText.substring(j + 1, k), mapData)){
            // This must run before the header's parseRegions call, which uses this k as the
            // block's end. The loop ends once indexOf finds no further '{'.
            k = levelText.indexOf("}", j + 1);
        }
    }

    /**
     * Builds store.npcsById keyed by npc id. Columns: id, type, sprite id, name, role, hp,
     * mp, level, gold, then extra columns set by role.
     */
    private void parseNpcs(String text, ItemStore store)
    {
        Tokenizer records = new Tokenizer(text, "#");
        Hashtable  npcs = new Hashtable();
        String record = null;
        String listText = null;
        PlayerStats item = null;
        Tokenizer entries = null;
        GameState npc = null;
        // The type bookkeeping is reset on each call, so sprites are shared only among npcs of the
        // same fh.map.
        npcIds = new int[60];
        npcTypes = new int[60];
        npcCount = 0;
        // As in loadMap, the put in the header runs after each body, so a later npc with the same
        // id replaces the earlier one. A blank record stops the loop before any put.
        for(; records.hasMoreTokens(); npcs.put(new Integer(npc.id), npc))
        {
            record = records.nextToken();
            if(record.trim().length() == 0)
               break;

            npc = new GameState();
            Tokenizer columns = new Tokenizer(record, "|");
            npc.id = Integer.parseInt(columns.nextToken().trim());
            npc.type = Integer.parseInt(columns.nextToken().trim());
            int spriteId = Integer.parseInt(columns.nextToken().trim());
            // some types share the sprite and image of another type
            if(npc.type != 7 && npc.type != 12 && npc.type != 14 && npc.type != 20){
             
                if(npc.type == 11 || npc.type == 15 || npc.type == 16 || npc.type == 19) {
                    npc.type = 5;
                    spriteId = 5;
                }
            }else{
                npc.type = 13;
                spriteId = 13;
            }
            npc.name = columns.nextToken().trim();
            npc.role = Integer.parseInt(columns.nextToken().trim());
            npc.hp = Integer.parseInt(columns.nextToken().trim());
            // reuse the sprite of an earlier npc of the same type
            GameState sameType = null;
            // The scan looks through used slots for one that holds npc.type + 1, stopping at the
            // first 0 or the end of the array. Example: after a type-5 npc is recorded, a slot
            // holds 6, so a later type-5 npc finds it.
            int i = 0;
            do
            {
                if(i >= npcIds.length || npcTypes[i] == 0)
                    break;
                if(npcTypes[i] == npc.type + 1) {
                    sameType = (GameState)npcs.get(Integer.valueOf(npcIds[i]));
                    break;
                }
                i++;
            } while(true);
           
        
            // With no earlier npc of this type, the npc is recorded. Its sprite is loaded from
            // /npc/<spriteId>.sprite and /npc/<type>.png, using the remapped values.
            if(sameType == null)
            {
                npcIds[npcCount] = npc.id;
                npcTypes[npcCount++] = npc.type + 1;
                npc.sprite = new Sprite("/npc/" + spriteId + ".sprite", "/npc/" + npc.type + ".png");
            } else
            {
                // Later npcs of a type get a Sprite built from the first one's sprite instead of
                // loading the files again.
                npc.sprite = new Sprite(sameType.sprite);
            }
            // mp, level and gold follow hp in the record; the sprite lookup in between reads no
            // columns.
            npc.mp = Integer.parseInt(columns.nextToken().trim());
            npc.level = Integer.parseInt(columns.nextToken().trim());
            npc.gold = Integer.parseInt(columns.nextToken().trim());
            // Roles 1, 2 and 7 read a "^" list of text lines. Roles 2 to 7 read a bracketed "^"
            // list of ids from the all.map table. Other roles read no more columns.
            if(npc.role == 1)
            {
                // Each '^'-separated entry becomes one trimmed line in npc.lines.
                if((listText = columns.nextToken()) != null)
                {
                    entries = new Tokenizer(listText.trim(), "^");
                    Vector lines = new Vector();
                    while(entries.hasMoreTokens())
                        lines.addElement(entries.nextToken().trim());
                    npc.lines = lines;
                }
            } else if(npc.role == 2)
            {
                if((listText = columns.nextToken()) != null)
                {
                    entries = new Tokenizer(listText.trim(), "^");
                    Vector lines = new Vector();
                    while(entries.hasMoreTokens())
                        lines.addElement(entries.nextToken().trim());
                    npc.lines = lines;
                }
                npc.skills = new Vector();
                // The column is trimmed and its first and last characters are dropped, so "[3^7]"
                // yields ids 3 and 7. Ids are not trimmed, so spaces around '^' make
                // Integer.valueOf throw.
                listText = columns.nextToken().trim();
                listText = listText.substring(1, listText.length() - 1);
                entries = new Tokenizer(listText, "^");
                Hashtable itemTable = GameManager.instance.hud.itemTable;
                while(entries.hasMoreElements()) 
                {
                    // An id missing from the item table gives null, and that null is added to the
                    // vector.
                    item = (PlayerStats)itemTable.get(Integer.valueOf(entries.nextToken()));
                    npc.skills.addElement(item);
                }
            } else if(npc.role == 3)
            {
                // Roles 3 to 6 parse the same bracketed id list as role 2. They differ only in the
                // vector filled: equips, pets, quests or friends.
                npc.equips = new Vector();
                listText = columns.nextToken().trim();
                listText = listText.substring(1, listText.length() - 1);
                entries = new Tokenizer(listText, "^");
                Hashtable itemTable = GameManager.instance.hud.itemTable;
                while(entries.hasMoreElements()) 
                {
                    item = (PlayerStats)itemTable.get(Integer.valueOf(entries.nextToken()));
                    npc.equips.addElement(item);
                }
            } else if(npc.role == 4)
            {
                npc.pets = new Vector();
                listText = columns.nextToken().trim();
                listText = listText.substring(1, listText.length() - 1);
                entries = new Tokenizer(listText, "^");
                Hashtable itemTable = GameManager.instance.hud.itemTable;
                while(entries.hasMoreElements()) 
                {
                    item = (PlayerStats)itemTable.get(Integer.valueOf(entries.nextToken()));
                    npc.pets.addElement(item);
                }
            } else if(npc.role == 5)
            {
                npc.quests = new Vector();
                listText = columns.nextToken().trim();
                listText = listText.substring(1, listText.length() - 1);
                entries = new Tokenizer(listText, "^");
                Hashtable itemTable = GameManager.instance.hud.itemTable;
                while(entries.hasMoreElements()) 
                {
                    item = (PlayerStats)itemTable.get(Integer.valueOf(entries.nextToken()));
                    npc.quests.addElement(item);
                }
            } else if(npc.role == 6)
            {
                npc.friends = new Vector();
                listText = columns.nextToken().trim();
                listText = listText.substring(1, listText.length() - 1);
                entries = new Tokenizer(listText, "^");
                Hashtable itemTable = GameManager.instance.hud.itemTable;
                while(entries.hasMoreElements()) 
                {
                    item = (PlayerStats)itemTable.get(Integer.valueOf(entries.nextToken()));
                    npc.friends.addElement(item);
                }
            } else
            if(npc.role == 7)
            {
                // Role 7 reads text lines and then an id list, like role 2, but stores the ids in
                // buffs.
                if((listText = columns.nextToken()) != null)
                {
                    entries = new Tokenizer(listText.trim(), "^");
                    Vector lines = new Vector();
                    while(entries.hasMoreTokens())
                        lines.addElement(entries.nextToken().trim());
                    npc.lines = lines;
                }
                npc.buffs = new Vector();
                listText = columns.nextToken().trim();
                listText = listText.substring(1, listText.length() - 1);
                entries = new Tokenizer(listText, "^");
                Hashtable itemTable = GameManager.instance.hud.itemTable;
                while(entries.hasMoreElements()) 
                {
                    item = (PlayerStats)itemTable.get(Integer.valueOf(entries.nextToken()));
                    npc.buffs.addElement(item);
                }
            }
        }

        // This replaces any earlier npc table on the store; parseRegions runs later and looks npcs
        // up here.
        store.npcsById = npcs;
    }

    /**
     * "|"-separated entries, each wrapped in one character at each end, with ten "," fields: id,
     * sprite, tileX, tileY, rows, cols, kind, dir, regionId, destination.
     */
    private static void parseObjects(String text, ItemStore store) {
        // Example entry "(4,door,3,5,1,2,0,1,2,7)" gives id 4, sprite "door", tile 3,5, 1 row, 2
        // cols, kind 0, dir 1, region 2 and destination 7.
        Tokenizer entries = new Tokenizer(text, "|");
        Hashtable objects = new Hashtable();

        // Every token must be a full entry, because unlike the npc loop there is no blank-token
        // check.
        while (entries.hasMoreTokens()) {
            String token = entries.nextToken().trim();
            String trimmed = token.substring(1, token.length() - 1);

            Tokenizer fields = new Tokenizer(trimmed, ",");

            MapObject obj = new MapObject();
            obj.id = Integer.parseInt(fields.nextToken().trim());
            obj.sprite = fields.nextToken().trim();
            obj.tileX = Integer.parseInt(fields.nextToken().trim());
            obj.tileY = Integer.parseInt(fields.nextToken().trim());
            obj.rows = Integer.parseInt(fields.nextToken().trim());
            obj.cols = Integer.parseInt(fields.nextToken().trim());
            obj.kind = Integer.parseInt(fields.nextToken().trim());
            obj.dir = Integer.parseInt(fields.nextToken().trim());
            obj.regionId = Integer.parseInt(fields.nextToken().trim());
            obj.destination = Integer.parseInt(fields.nextToken().trim());

            objects.put(new Integer(obj.id), obj);
        }

        // The object table is rebuilt on each call and replaces the store's previous one.
        store.objectsById = objects;
    }

    /**
     * The first "#" section is the header: id, a skipped column, stageIndex, variantIndex, spawnRate,
     * cooldown and an unused number. Only the id is trimmed.
     */
    private static void parseRegions(String text, ItemStore store) {
        Tokenizer sections = new Tokenizer(text, "#");

        // Regions accumulate in the store's existing table, and a new table is made only when the
        // store has none. Regions from an earlier loadMap call on the same store are therefore
        // kept, and a region with a repeated id replaces the older one.
        Hashtable regions = store.regions;
        if (store.regions == null) {
            regions = new Hashtable();
        }

        // A space around any untrimmed header number throws NumberFormatException. That exception
        // is not caught here, so it propagates out of loadMap.
        Tokenizer headerColumns = new Tokenizer(sections.nextToken(), "|");

        String idToken = headerColumns.nextToken().trim();
        MapRegion region = new MapRegion();
        region.id = Integer.parseInt(idToken);

        // The second column is read and discarded without parsing, so any text is accepted there.
        headerColumns.nextToken(); 
        region.stageIndex = Integer.parseInt(headerColumns.nextToken());
        region.variantIndex = Integer.parseInt(headerColumns.nextToken());
        region.spawnRate = Integer.parseInt(headerColumns.nextToken());
        region.cooldown = Integer.parseInt(headerColumns.nextToken());

        // last header column must be a number but is not kept
        Integer.parseInt(headerColumns.nextToken());

        region.npcs = new Vector();

        // Placements look like "(3,10,4,1)": npc 3 at tile 10,4 with animation 1.
        Tokenizer placements = new Tokenizer(sections.nextToken().trim(), "|");

        // A bad placement or an unknown npc id throws inside this try; an unknown id gives a null
        // npc. The stack trace is printed and the remaining placements are skipped. The region is
        // still stored with the npcs read so far.
        try {
            while (placements.hasMoreTokens()) {
                String placement = placements.nextToken();
                // One wrapper character is dropped from each end, so "(3,10,4,1)" becomes
                // "3,10,4,1".
                String trimmed = placement.substring(1, placement.length() - 1);

                // c1 to c3 are the first three commas; everything after c3 is the animation
                // number.
                int c1 = trimmed.indexOf(",");
                int c2 = trimmed.indexOf(",", c1 + 1);
                int c3 = trimmed.indexOf(",", c2 + 1);

                // The id text is not trimmed, so it must sit directly after the opening character.
                GameState npc = (GameState) store.npcsById.get(Integer.valueOf(trimmed.substring(0, c1)));

                npc.tileX = Integer.parseInt(trimmed.substring(c1 + 1, c2));
                npc.tileY = Integer.parseInt(trimmed.substring(c2 + 1, c3));
                // mapX and mapY start equal to the tile position, so at this point both pairs are
                // in tiles.
                npc.mapX = npc.tileX;
                npc.mapY = npc.tileY;
                npc.animation = Integer.parseInt(trimmed.substring(c3 + 1));

                // The npc from npcsById is changed in place before GameUtil.copyGameState is
                // added. The table entry therefore keeps the last placement's position and
                // animation.
                region.npcs.addElement(GameUtil.copyGameState(npc));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Stored under the header id; the store field is set even when the table was just created.
        regions.put(new Integer(region.id), region);
        store.regions = regions;
    }

    /**
     * Reads /map/level<levelNo>/dutu<regionId>.map. It has a 5-byte header with width at byte 2 and
     * height at byte 3, then four width*height byte layers: tiles, objects, one skipped, overlay.
     * Example: 20x15 gives 5 + 4*300 = 1205 bytes.
     */
    public final void loadLayers(MapRegion region, int regionId){
        DataInputStream dis = null;
       

        try {
            // If the resource is missing, the first read fails inside the try and the error is
            // only printed. The region then keeps its previous arrays and the hud size is not
            // changed.
            dis = new DataInputStream(getClass().getResourceAsStream("/map/level" + mapData.levelNo + "/dutu" + regionId + ".map"));

            // Counting header bytes from 0, byte 1 is the width and byte 2 the height in tiles.
            // Bytes 0, 3 and 4 are read and dropped, and read() caps each size at 255.
            dis.read(); 
            int mapWidth = dis.read();
            int mapHeight = dis.read();
            // Party scrolls the camera within the map, measured in 24-pixel tiles.
            GameManager.instance.hud.mapWidth = mapWidth * 24;
            GameManager.instance.hud.mapHeight = mapHeight * 24;
            dis.read(); 
            dis.read(); 

            // Arrays are indexed [row][col], so a cell at x, y is at tiles[y][x].
            region.tiles = new int[mapHeight][mapWidth];
            region.objects = new int[mapHeight][mapWidth];
            region.overlay = new int[mapHeight][mapWidth];

            // 255 marks an empty cell
            for(int row=0; row < mapHeight; row++){
                for(int col=0; col < mapWidth; col++){
                    // Cells are stored row by row, each row left to right. Example: in a 20-wide
                    // map, row 1 col 2 of the tile layer is at byte offset 5 + 1*20 + 2 = 27.
                    region.tiles[row][col] = dis.read();
                    if(region.tiles[row][col] == 255)
                        region.tiles[row][col] = -1;
                }
            }

            for(int row=0; row < mapHeight; row++){
                for(int col=0; col < mapWidth; col++){
                    region.objects[row][col] = dis.read();
                    if(region.objects[row][col] == 255)
                        region.objects[row][col] = -1;
                }
            }

            // Skipping the third layer puts the next read at the overlay. For 20x15 the offset
            // moves from 605 to 905.
            dis.skip(mapHeight * mapWidth);

            for(int row=0; row < mapHeight; row++){
                for(int col=0; col < mapWidth; col++){
                    // Overlay cells keep 255 as it is, unlike tiles and objects, which turn 255
                    // into -1.
                    region.overlay[row][col] = dis.read();
                }
            }

            dis.close();
        } catch(Exception e){
            e.printStackTrace();
            

            // Closing again in the catch releases the stream after a read error. If dis is still
            // null, the resulting exception is swallowed.
            try {
                dis.close();
            } catch (Exception ignored) {

            }
        }
    }

    

    
}
