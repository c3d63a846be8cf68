/*
 * Checks the engine's push channel. A lottery result is queued, and pushes are received until its
 * type appears. Its parameters are then read at a start index without removal, popped from the
 * front, and removed by a start-and-count range. Start and count are set as engine states before
 * the read and remove commands that use them.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;

import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCommand;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType;
import com.galratix.games.kimitokurio.mxe.container.MxePushInformationLotResult;

import org.junit.Test;

public class PushChannelTest extends AppTest {

    @Test
    public void pushParametersAreReadKeptPoppedAndRemovedByRange() {
        openEngineScreen();
        // a lottery's result: four kurio types and a deco item
        mxe().addPushInformation(new MxePushInformationLotResult(new int[]{3, 1, 4, 1}, 5));
        // Earlier pushes from startup are drained first.
        while (receivePush() != MxePushInformationType.LotSuccess) {
            // the pushes of the start come first
        }
        // Assuming the parameters are 3, 1, 4, 1, 5, reading at start 2 gives 4 twice, so a read
        // does not remove, and GetPushParameter then pops 3 from the front.
        engine().embeddedSetState(MxeCommand.SetPushParameterStart.getValue(), 2);
        assertEquals(4, call(MxeCommand.ReadPushParameter));
        assertEquals(4, call(MxeCommand.ReadPushParameter));
        assertEquals(3, call(MxeCommand.GetPushParameter));
        engine().embeddedSetState(MxeCommand.SetPushParameterStart.getValue(), 0);
        engine().embeddedSetState(MxeCommand.SetPushParameterCount.getValue(), 2);
        // After the pop, 1, 4, 1, 5 remain; removing 2 from start 0 leaves 1, 5, which are popped
        // in turn, and the empty channel then answers 0.
        call(MxeCommand.RemovePushParameter);
        assertEquals(1, call(MxeCommand.GetPushParameter));
        assertEquals(5, call(MxeCommand.GetPushParameter));
        assertEquals(0, call(MxeCommand.GetPushParameter));
    }
}
