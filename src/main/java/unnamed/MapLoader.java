package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton that reads the map text files, all.map and each level's fh.map, and the binary layer
 * files of a level.
 */
public final class MapLoader
{

    public static final MapLoader INSTANCE = new MapLoader();

    private ItemStore mapData;

    private int npcIds[];
    private int npcTypes[];
    private int npcCount;
    
    private MapLoader()
    {
    }

    /**
     * The all.map table is parsed only on the first call and kept on the hud. Level data under
     * /map/level<count>/ is reread on every call.
     */
    public final void loadMap(ItemStore store)
    {
        mapData = store;
        if(GameManager.instance.hud.cache == null)
        {
            Object obj2 = GameUtil.readResourceText("/map/all.map");
            int i = ((String) (obj2 = GameUtil.stripComments(((String) (obj2))))).indexOf("{");
            // Only the text between the first "{" and the next "}" is read. Records are separated
            // by "#".
            obj2 = ((String) (obj2)).substring(i + 1, ((String) (obj2)).indexOf("}", i));
            Tokenizer stringtokenizer = new Tokenizer(((String) (obj2)), "#");
            Hashtable  hashtable = new Hashtable();
            // The put runs after each body, so a blank record ends the table before anything is
            // stored for it, and later records are dropped. A duplicate id replaces the earlier
            // entry.
            for(; stringtokenizer.hasMoreTokens(); hashtable.put(new Integer(((PlayerStats) (obj2)).id), ((PlayerStats) (obj2))))
            {
                String line = stringtokenizer.nextToken();
                if(line.trim().length() == 0)
                {
                    break;
                }
                // Twelve "|" columns: id, type, an unused number, name, level, description, exp,
                // attack2, defense2, speed2, luck, gold. Exp is halved and rounded down, so 75
                // becomes 37.
                obj2 = new PlayerStats();
                Tokenizer stringtokenizer1 = new Tokenizer(line, "|");
                ((PlayerStats) (obj2)).id = Integer.parseInt(stringtokenizer1.nextToken().trim());
                ((PlayerStats) (obj2)).type = Integer.parseInt(stringtokenizer1.nextToken().trim());
                // third column must be a number but is not kept
                Integer.parseInt(stringtokenizer1.nextToken().trim());
                ((PlayerStats) (obj2)).name = stringtokenizer1.nextToken().trim();
                ((PlayerStats) (obj2)).level = Integer.parseInt(stringtokenizer1.nextToken().trim());
                ((PlayerStats) (obj2)).description = stringtokenizer1.nextToken().trim();
                ((PlayerStats) (obj2)).exp = Integer.parseInt(stringtokenizer1.nextToken().trim()) / 2;
                ((PlayerStats) (obj2)).attack2 = Integer.parseInt(stringtokenizer1.nextToken().trim());
                ((PlayerStats) (obj2)).defense2 = Integer.parseInt(stringtokenizer1.nextToken().trim());
                ((PlayerStats) (obj2)).speed2 = Integer.parseInt(stringtokenizer1.nextToken().trim());
                ((PlayerStats) (obj2)).luck = Integer.parseInt(stringtokenizer1.nextToken().trim());
                ((PlayerStats) (obj2)).gold = Integer.parseInt(stringtokenizer1.nextToken().trim());
            }

            GameManager.instance.hud.cache = hashtable;
        }
        String levelText = GameUtil.stripComments(GameUtil.readResourceText("/map/level" + mapData.count + "/fh.map"));
        int j = levelText.indexOf("{");
        int k = levelText.indexOf("}", j);
        // First block is npcs, second is items. Npcs must be parsed before regions, which look
        // them up by id.
        parseNpcs(levelText.substring(j + 1, k), mapData);
        j = levelText.indexOf("{", k + 1);
        k = levelText.indexOf("}", j + 1);
        parseItems(levelText.substring(j + 1, k), mapData);
        // every further {...} block describes one region
        for(; (j = levelText.indexOf("{", k + 1)) >= 0; parseRegions(levelText.substring(j + 1, k), mapData)){
            // Each "{" needs a closing "}". Without one, k is -1 and substring throws.
            k = levelText.indexOf("}", j + 1);
        }
    }

    /**
     * Builds store.itemsByName keyed by npc id. Columns: id, type, sprite id, name, stageId, hp2,
     * mp, level, gold, then extra columns set by stageId.
     */
    private void parseNpcs(String text, ItemStore store)
    {
        Tokenizer stringtokenizer = new Tokenizer(text, "#");
        Hashtable  hashtable = new Hashtable();
        Object obj1 = null;
        Object animName = null;
        Tokenizer stringtokenizer1 = null;
        GameState obj = null;
        // At most 60 distinct types per level. A 61st throws ArrayIndexOutOfBoundsException.
        npcIds = new int[60];
        npcTypes = new int[60];
        npcCount = 0;
        for(; stringtokenizer.hasMoreTokens(); hashtable.put(new Integer(((GameState) (obj)).id), obj))
        {
            obj1 = stringtokenizer.nextToken();
            if(((String) (obj1)).trim().length() == 0)
               break;

            obj = new GameState();
            Tokenizer stringtokenizer2 = new Tokenizer(((String) (obj1)), "|");
            obj.id = Integer.parseInt(stringtokenizer2.nextToken().trim());
            obj.type = Integer.parseInt(stringtokenizer2.nextToken().trim());
            int animId = Integer.parseInt(stringtokenizer2.nextToken().trim());
            // some types share the sprite and image of another type
            if(obj.type != 7 && obj.type != 12 && obj.type != 14 && obj.type != 20){
             
                // Types 7, 12, 14 and 20 become 13, and types 11, 15, 16 and 19 become 5. The
                // sprite id follows, so both files come from the new type.
                if(obj.type == 11 || obj.type == 15 || obj.type == 16 || obj.type == 19) {
                    obj.type = 5;
                    animId = 5;
                }
            }else{
                obj.type = 13;
                animId = 13;
            }
            obj.name = stringtokenizer2.nextToken().trim();
            obj.stageId = Integer.parseInt(stringtokenizer2.nextToken().trim());
            obj.hp2 = Integer.parseInt(stringtokenizer2.nextToken().trim());
            // reuse the sprite of an earlier npc of the same type
            GameState obj2 = null;
            int i = 0;
            do
            {
                // Types are stored plus one, so 0 marks the first unused slot and ends the search.
                if(i >= npcIds.length || npcTypes[i] == 0)
                    break;
                if(npcTypes[i] == obj.type + 1) {
                    // The earlier npc is already in the table because the put runs at the end of
                    // each pass. The current npc is not yet in it.
                    obj2 = (GameState)hashtable.get(Integer.valueOf(npcIds[i] + ""));
                    break;
                }
                i++;
            } while(true);
           
        
            if(obj2 == null)
            {
                npcIds[npcCount] = obj.id;
                npcTypes[npcCount++] = obj.type + 1;
                // The sprite file is named by the sprite id, the image by the type.
                obj.sprite = new Sprite("/npc/" + animId + ".sprite", "/npc/" + obj.type + ".png");
            } else
            {
                obj.sprite = new Sprite(obj2.sprite);
            }
            obj.mp = Integer.parseInt(stringtokenizer2.nextToken().trim());
            obj.level = Integer.parseInt(stringtokenizer2.nextToken().trim());
            obj.gold = Integer.parseInt(stringtokenizer2.nextToken().trim());
            // Stage ids 1 and 7 read a "^" list of names. Stage ids 2 to 7 read a bracketed "^"
            // list of ids from the all.map table. Other stage ids read no more columns.
            if(obj.stageId == 1)
            {
                if((animName = stringtokenizer2.nextToken()) != null)
                {
                    stringtokenizer1 = new Tokenizer(((String) (animName)).trim(), "^");
                    Vector vector = new Vector();
                    while(stringtokenizer1.hasMoreTokens())
                        vector.addElement(stringtokenizer1.nextToken().trim());
                    obj.items = vector;
                }
            } else if(obj.stageId == 2)
            {
                if((animName = stringtokenizer2.nextToken()) != null)
                {
                    stringtokenizer1 = new Tokenizer(((String) (animName)).trim(), "^");
                    Vector vector1 = new Vector();
                    while(stringtokenizer1.hasMoreTokens())
                        vector1.addElement(stringtokenizer1.nextToken().trim());
                    obj.items = vector1;
                }
                obj.skills = new Vector();
                // First and last characters are dropped. The ids inside are parsed untrimmed, so
                // no spaces may surround them: "[4^9]" gives entries 4 and 9. An id missing from
                // the table adds null.
                animName = ((String) (animName = stringtokenizer2.nextToken().trim())).substring(1, ((String) (animName)).length() - 1);
                stringtokenizer1 = new Tokenizer(((String) (animName)), "^");
                Hashtable hashtable2 = GameManager.instance.hud.cache;
                while(stringtokenizer1.hasMoreElements()) 
                {
                    animName = (PlayerStats)hashtable2.get(Integer.valueOf(stringtokenizer1.nextToken()));
                    obj.skills.addElement(((PlayerStats) (animName)));
                }
            } else if(obj.stageId == 3)
            {
                obj.equips = new Vector();
                animName = ((String) (animName = stringtokenizer2.nextToken().trim())).substring(1, ((String) (animName)).length() - 1);
                stringtokenizer1 = new Tokenizer(((String) (animName)), "^");
                Hashtable hashtable3 = GameManager.instance.hud.cache;
                while(stringtokenizer1.hasMoreElements()) 
                {
                    animName = (PlayerStats)hashtable3.get(Integer.valueOf(stringtokenizer1.nextToken()));
                    obj.equips.addElement(((PlayerStats) (animName)));
                }
            } else if(obj.stageId == 4)
            {
                obj.pets = new Vector();
                animName = ((String) (animName = stringtokenizer2.nextToken().trim())).substring(1, ((String) (animName)).length() - 1);
                stringtokenizer1 = new Tokenizer(((String) (animName)), "^");
                Hashtable hashtable4 = GameManager.instance.hud.cache;
                while(stringtokenizer1.hasMoreElements()) 
                {
                    animName = (PlayerStats)hashtable4.get(Integer.valueOf(stringtokenizer1.nextToken()));
                    obj.pets.addElement(((PlayerStats) (animName)));
                }
            } else if(obj.stageId == 5)
            {
                obj.quests = new Vector();
                animName = ((String) (animName = stringtokenizer2.nextToken().trim())).substring(1, ((String) (animName)).length() - 1);
                stringtokenizer1 = new Tokenizer(((String) (animName)), "^");
                Hashtable hashtable5 = GameManager.instance.hud.cache;
                while(stringtokenizer1.hasMoreElements()) 
                {
                    animName = (PlayerStats)hashtable5.get(Integer.valueOf(stringtokenizer1.nextToken()));
                    obj.quests.addElement(((PlayerStats) (animName)));
                }
            } else if(obj.stageId == 6)
            {
                obj.friends = new Vector();
                animName = ((String) (animName = stringtokenizer2.nextToken().trim())).substring(1, ((String) (animName)).length() - 1);
                stringtokenizer1 = new Tokenizer(((String) (animName)), "^");
                Hashtable hashtable6 = GameManager.instance.hud.cache;
                while(stringtokenizer1.hasMoreElements()) 
                {
                    animName = (PlayerStats)hashtable6.get(Integer.valueOf(stringtokenizer1.nextToken()));
                    obj.friends.addElement(((PlayerStats) (animName)));
                }
            } else
            if(obj.stageId == 7)
            {
                if((animName = stringtokenizer2.nextToken()) != null)
                {
                    stringtokenizer1 = new Tokenizer(((String) (animName)).trim(), "^");
                    Vector vector2 = new Vector();
                    while(stringtokenizer1.hasMoreTokens())
                        vector2.addElement(stringtokenizer1.nextToken().trim());
                    obj.items = vector2;
                }
                obj.buffs = new Vector();
                animName = ((String) (animName = stringtokenizer2.nextToken().trim())).substring(1, ((String) (animName)).length() - 1);
                stringtokenizer1 = new Tokenizer(((String) (animName)), "^");
                Hashtable hashtable7 = GameManager.instance.hud.cache;
                while(stringtokenizer1.hasMoreElements()) 
                {
                    animName = (PlayerStats)hashtable7.get(Integer.valueOf(stringtokenizer1.nextToken()));
                    obj.buffs.addElement(((PlayerStats) (animName)));
                }
            }
        }

        // Replaces the npc table of any earlier level.
        store.itemsByName = hashtable;
    }

    /**
     * "|"-separated entries, each wrapped in one character at each end, with ten "," fields: id,
     * sprite, tileX, tileY, rows, cols, kind, dir, flag, value.
     */
    private static void parseItems(String text, ItemStore store) {
        Tokenizer st = new Tokenizer(text, "|");
        Hashtable table = new Hashtable();

        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            String trimmed = token.substring(1, token.length() - 1);

            Tokenizer entryTok = new Tokenizer(trimmed, ",");

            MapObject obj = new MapObject();
            obj.id = Integer.parseInt(entryTok.nextToken().trim());
            obj.sprite = entryTok.nextToken().trim();
            obj.tileX = Integer.parseInt(entryTok.nextToken().trim());
            obj.tileY = Integer.parseInt(entryTok.nextToken().trim());
            obj.rows = Integer.parseInt(entryTok.nextToken().trim());
            obj.cols = Integer.parseInt(entryTok.nextToken().trim());
            obj.kind = Integer.parseInt(entryTok.nextToken().trim());
            obj.dir = Integer.parseInt(entryTok.nextToken().trim());
            obj.flag = Integer.parseInt(entryTok.nextToken().trim());
            obj.value = Integer.parseInt(entryTok.nextToken().trim());

            table.put(new Integer(obj.id), obj);
        }

        store.itemsById = table;
    }

    /**
     * The first "#" section is the header: id, a skipped column, levelNo, timeLimit, spawnRate,
     * cooldown and an unused number. Only the id is trimmed.
     */
    private static void parseRegions(String text, ItemStore store) {
        Tokenizer st = new Tokenizer(text, "#");

        // Regions gather in one table kept on the store. A repeated region id replaces the older
        // one.
        Hashtable attributes = store.attributes;
        if (store.attributes == null) {
            attributes = new Hashtable();
        }

        String header = st.nextToken();
        Tokenizer hst = new Tokenizer(header, "|");

        String idToken = hst.nextToken().trim();
        MapRegion state = new MapRegion();
        state.id = Integer.parseInt(idToken);

        hst.nextToken(); 
        state.levelNo = Integer.parseInt(hst.nextToken());
        state.timeLimit = Integer.parseInt(hst.nextToken());
        state.spawnRate = Integer.parseInt(hst.nextToken());
        state.cooldown = Integer.parseInt(hst.nextToken());

        // last header column must be a number but is not kept
        Integer.parseInt(hst.nextToken());

        state.states = new Vector();

        // Placements look like "(3,10,4,1)": npc 3 at tile 10,4 with selectedIndex 1.
        String loginToken = st.nextToken().trim();
        Tokenizer lst = new Tokenizer(loginToken, "|");

        // A bad placement, such as an unknown id or a bad number, stops reading the rest. The
        // region is still stored with the placements read so far.
        try {
            while (lst.hasMoreTokens()) {
                String t = lst.nextToken();
                String trimmed = t.substring(1, t.length() - 1);

                int c1 = trimmed.indexOf(",");
                int c2 = trimmed.indexOf(",", c1 + 1);
                int c3 = trimmed.indexOf(",", c2 + 1);

                String key = trimmed.substring(0, c1);
                GameState entry = (GameState) store.itemsByName.get(Integer.valueOf(key));

                int tx = Integer.parseInt(trimmed.substring(c1 + 1, c2));
                int ty = Integer.parseInt(trimmed.substring(c2 + 1, c3));
                entry.tileX = tx;
                entry.tileY = ty;
                entry.mapX = entry.tileX;
                entry.mapY = entry.tileY;
                entry.selectedIndex = Integer.parseInt(trimmed.substring(c3 + 1));

                // The region keeps what copyGameState returns. The table entry is left holding the
                // last placement's values.
                GameState copied = GameUtil.copyGameState(entry);
                state.states.addElement(copied);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        attributes.put(new Integer(state.id), state);
        store.attributes = attributes;
    }

    /**
     * Reads /map/level<count>/dutu<direction>.map. It has a 5-byte header with width at byte 2 and
     * height at byte 3, then four width*height byte layers: tiles, objects, one skipped, overlay.
     * Example: 20x15 gives 5 + 4*300 = 1205 bytes.
     */
    public final void loadLayers(MapRegion layerState, int direction){
        DataInputStream dis = null;
       

        try {
            dis = new DataInputStream(getClass().getResourceAsStream("/map/level" + mapData.count + "/dutu" + direction + ".map"));

            dis.read(); 
            // Single bytes, so width and height are at most 255.
            int mapWidth = dis.read();
            int mapHeight = dis.read();
            // Party scrolls the camera within the map, measured in 24-pixel tiles.
            GameManager.instance.hud.mapWidth = mapWidth * 24;
            GameManager.instance.hud.mapHeight = mapHeight * 24;
            dis.read(); 
            dis.read(); 

            layerState.tiles = new int[mapHeight][mapWidth];
            layerState.objects = new int[mapHeight][mapWidth];
            layerState.overlay = new int[mapHeight][mapWidth];

            // 255 marks an empty cell
            for(int row=0; row < mapHeight; row++){
                for(int col=0; col < mapWidth; col++){
                    // read() gives -1 at end of file, so a short file leaves -1 cells instead of
                    // throwing.
                    layerState.tiles[row][col] = dis.read();
                    if(layerState.tiles[row][col] == 255)
                        layerState.tiles[row][col] = -1;
                }
            }

            for(int row=0; row < mapHeight; row++){
                for(int col=0; col < mapWidth; col++){
                    layerState.objects[row][col] = dis.read();
                    if(layerState.objects[row][col] == 255)
                        layerState.objects[row][col] = -1;
                }
            }

            dis.skip(mapHeight * mapWidth);

            for(int row=0; row < mapHeight; row++){
                for(int col=0; col < mapWidth; col++){
                    // Overlay keeps 255 as it is, unlike the two layers above.
                    layerState.overlay[row][col] = dis.read();
                }
            }

            dis.close();
        } catch(Exception e){
            e.printStackTrace();
            

            try {
                dis.close();
            } catch (Exception ignored) {

            }
        }
    }

    

    
}
