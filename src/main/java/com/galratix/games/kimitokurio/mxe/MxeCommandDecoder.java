package com.galratix.games.kimitokurio.mxe;

import com.galratix.games.kimitokurio.mxe.container.MxeCommandIO;

/**
 * コマンドデコーダ
 */
public abstract class MxeCommandDecoder {

    /**
     * コマンド実行
     */
    public abstract void executeCommand(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO);

}
