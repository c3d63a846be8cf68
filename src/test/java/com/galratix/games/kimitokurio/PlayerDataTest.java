/*
 * Checks that data the engine sets through commands persists across a restart, and that the table
 * and constant commands report the master data. restart ends the activity and resets statics, so
 * values read afterwards must come from stored data, not from singletons in memory. Answers are
 * read as int sequences with nextInts, in the order the app writes them.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;

import com.galratix.games.kimitokurio.fragment.MatrixEngineFragment;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCommand;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeGameTableType;
import com.galratix.games.kimitokurio.net.Server;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlayerDataTest extends AppTest {

    @Test
    public void enepoDataComesBackAlsoAfterTheAppRestarts() throws Exception {
        openEngineScreen();
        call(MxeCommand.SetEnepoData, 10, 20, 30, 40);
        call(MxeCommand.GetEnepoData);
        // The four Enepo values come back in the order they were set.
        assertEquals(List.of(10, 20, 30, 40), nextInts(4));

        restart();
        call(MxeCommand.GetEnepoData);
        assertEquals(List.of(10, 20, 30, 40), nextInts(4));
    }

    @Test
    public void gameDataRoundTripsWithTheMasterCounts() throws Exception {
        openEngineScreen();
        call(MxeCommand.GetGameData);
        // 27 values, then 4 per kurio type of the master (8), its id first
        assertEquals(List.of(1, 0, 0, 0, 2, 0, 0, 0), nextInts(35).subList(27, 35));

        // then 2 per generator (3), 3 per deco item (5), 3 per kurio and 1 per egg of the totals
        List<Object> set = new ArrayList<>();
        set.add(2); // kurio status total
        set.add(0);
        set.add(1); // egg status total
        // Fills positions 3 to 26 so the header totals 27 values; each gets 100 + i (position 5
        // gets 105), except 17 to 20, which get 1.
        for (int i = 3; i < 27; i++) {
            set.add(i >= 17 && i <= 20 ? 1 : 100 + i); // 17 to 20: tutorial flags (MxeBoolean)
        }
        // Eight kurio types with four values each; type 3, for example, gives 3, 30, 300 and 3000.
        for (int i = 1; i <= 8; i++) {
            set.add(i);
            set.add(i * 10);
            set.add(i * 100);
            set.add(i * 1000);
        }
        // 3 * 2 + 5 * 3 = 21 alternating 0 and 1 values fill the generator and deco item entries.
        for (int i = 0; i < 3 * 2 + 5 * 3; i++) {
            set.add(i % 2);
        }
        set.add(3); set.add(1); set.add(77); // kurio 1: type, enepo type, touch time
        set.add(4); set.add(2); set.add(88);
        set.add(5); // egg age
        // The tail must match the totals set at the start (2 kurios, 1 egg), so two triples and
        // one egg value finish the list.
        call(MxeCommand.SetGameData, set.toArray());

        restart();
        call(MxeCommand.GetGameData);
        // All 27 + 32 + 21 + 7 = 87 ints must come back unchanged after the restart, which shows
        // they were stored and not just held in memory.
        assertEquals(set, nextInts(set.size()));
    }

    @Test
    public void gameTableDataAndConstComeFromTheMasterData() {
        openEngineScreen();
        // each table type, the master it reads and that master's rows at the server stand-in
        Object[][] tables = {{"Basic", null, 0}, {"Notification", null, 0}, {"GeneratorList", "GeneratorTypeData", 3},
                {"StoreList", "EnepoShopData", 3}, {"KurioList", "KurioTypeData", 8}, {"FoodList", "CockTable", 3},
                {"GeneratorShopList", "GeneratorShopData", 3}, {"DecoItemList", "DecoItemTypeData", 5},
                {"GameBalanceList", "GameBalanceSettingRecord", 1}, {"CampaignList", "CampaignTypeDataRecord", 1},
                {"RandomTalkList", "RandomTalkTypeDataRecord", 3}, {"LevelTableList", "LevelTable", 5},
                {"EventTableList", "EventListRecord", 1}, {"MapTableList", "MapTableRecord", 3}};
        for (Object[] t : tables) {
            StringBuilder rows = new StringBuilder();
            // Each expected row is "i,<master>_i" followed by a newline, e.g. "1,KurioTypeData_1".
            // EnepoShopData rows have six columns instead, e.g.
            // "2,enepo_2,200,240,kimitokurio.enepo2,2". Tables with no master get 0 rows and so
            // expect an empty string.
            for (int i = 1; i <= (int) t[2]; i++) {
                rows.append("EnepoShopData".equals(t[1])
                        ? i + ",enepo_" + i + "," + 100 * i + "," + 120 * i + ",kimitokurio.enepo" + i + "," + i
                        : i + "," + t[1] + "_" + i).append('\n');
            }
            call(MxeCommand.GetGameTableData, MxeGameTableType.valueOf((String) t[0]).getValue());
            // The table name is the assertion message, so a failure names the table.
            assertEquals((String) t[0], rows.toString(), nextString());
        }

        // kurio, generator, deco item, campaign, random talk, level, event and map counts
        call(MxeCommand.GetGameConst);
        // These counts match the row counts in the tables list: 8 kurio types, 3 generators, 5
        // deco items, and so on.
        assertEquals(List.of(8, 3, 5, 1, 3, 5, 1, 3), nextInts(8));
    }

    @Test
    public void userDataIsSetAndGot() {
        openEngineScreen();
        // The id comes from the stored registration, and the name read back is the one registered
        // during setup.
        String id = Server.getUserId(context);
        call(MxeCommand.GetUserData);
        assertEquals(id, nextString());
        assertEquals("くりお", nextString());

        // A katakana name is accepted here and returned exactly as set.
        call(MxeCommand.SetUserData, id, "クリオ");
        call(MxeCommand.GetUserData);
        assertEquals(id, nextString());
        assertEquals("クリオ", nextString());
    }

    /**
     * Reads n ints in order with nextInt; an n of 0 gives an empty list.
     */
    private List<Integer> nextInts(int n) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            values.add(nextInt());
        }
        return values;
    }

    /** Ends the app as a device would (a new process: no singleton state) and starts it again. */
    private void restart() throws Exception {
        // Teardown goes through pause, stop and destroy so the activity's lifecycle callbacks run
        // as on a real exit before the statics are cleared.
        controller.pause().stop().destroy();
        resetStatics();
        launch();
        // Waiting for the engine screen ensures the relaunched app has finished preparing before
        // the next command is sent.
        runUntil(() -> onScreen(MatrixEngineFragment.class));
    }
}
