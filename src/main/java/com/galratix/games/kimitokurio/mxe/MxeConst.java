/*
 * Defines the integer codes exchanged through the Mxe interface as enums, each reporting its code
 * through getValue, and pairs each enum with an MxeEnum table on the shared instance self that
 * turns a received int back into its constant. Commands pack a category, group and number into one
 * int, and getCategory decodes the category through the category table on self. Tables are filled
 * in declaration order when self is built during class initialization. An int with no matching
 * constant looks up as null.
 */
package com.galratix.games.kimitokurio.mxe;

public class MxeConst {
    /**
     * Single shared instance created when MxeConst is initialized; every lookup table lives on it,
     * so callers reach a table as MxeConst.self plus the field name.
     */
    public static MxeConst self = new MxeConst();

    /**
     * Generic outcome code: Ok is 0 and Error is -1; negative codes are valid keys for the lookup
     * table.
     */
    public enum MxeResult implements MxeEnumGetValue {
        Ok(0),
        Error(-1);
        private int value = 0;

        MxeResult(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * Reverse lookup from result code to constant; for example get(-1) yields Error, and any int
     * other than 0 or -1 yields null.
     */
    public MxeEnum<MxeResult> MxeResultIntToEnum = new MxeEnum<>(MxeResult.values());

    /**
     * Boolean carried as an int, False 0 and True 1.
     */
    public enum MxeBoolean implements MxeEnumGetValue {
        False(0),
        True(1);

        private int value = 0;

        MxeBoolean(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * Only 0 and 1 map to constants, so get(2) returns null rather than True; a non-zero int does
     * not count as true here.
     */
    public MxeEnum<MxeBoolean> MxeBooleanIntToEnum = new MxeEnum<>(MxeBoolean.values());

    /**
     * Category numbers occupy bits 16 to 21 of a packed command value, so they must stay within 0
     * to 63 because getCategory masks with 0x3f.
     */
    public enum MxeCommandCategory implements MxeEnumGetValue {
        Common(1),
        GetStatus(2),
        GetPushStatus(3),
        NotifyStatus(4),
        Other(5),
        Basic(10),
        DataAccess(11),
        ;

        private int value = 0;

        MxeCommandCategory(int value_) {
            this.value = value_;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 6 to 9 fall in the gap between Other and Basic and look up as null.
     */
    public MxeEnum<MxeCommandCategory> MxeCommandCategoryIntToEnum = new MxeEnum<>(MxeCommandCategory.values());

    /**
     * Each command value is either a plain number, as in the first nine entries, or a packed
     * category, group and number from the three-argument constructor; getValue adds the 0x05000000
     * base to both forms.
     */
    public enum MxeCommand implements MxeEnumGetValue {
        // コモンカテゴリ
        SetParameter(1),
        GetParameter(2),

        // ステータス取得リクエストカテゴリ
        GetPushParameter(3),
        SetPushParameterStart(4),
        SetPushParameterCount(5),
        ReadPushParameter(6),
        RemovePushParameter(7),

        // ステータス通知カテゴリ
        ReceivePushInformation(8),

        // その他カテゴリ
        OutputLog(9),

        /**
         * Packed as (1<<16)+(1<<8)+1 = 0x010101, so getValue() is 0x05010101 and getCategory()
         * decodes 1, Common.
         */
        RenderText(1, 1, 1),
        ClearTexture(1, 2, 1),
        BindTexture(1, 2, 2),
        BindTextureAsync(1, 2, 3),
        GetBindTextureAsyncStatus(1, 2, 4),
        GetBindTextureAsyncAllCompleted(1, 2, 5),
        GetScreenInformation(2, 1, 1),

        /**
         * Category 10 is Basic; for example GetLaunchInformation packs to 0x0A0102 and reports
         * 0x050A0102.
         */
        NotifyLaunchWebView(10, 1, 1),
        GetLaunchInformation(10, 1, 2),
        GetAssetsFilePath(10, 1, 3),
        GetSeverTime(10, 1, 4),
        GetResourcesDirectoryPath(10, 1, 5),
        GetApplicationElapsedSec(10, 1, 6),

        LaunchMainContents(10, 2, 1),
        LaunchMapContents(10, 2, 2),

        PlayBGM(10, 3, 1),
        StopBGM(10, 3, 2),
        PauseBGM(10, 3, 3),

        ShowLoadingView(10, 4, 1),
        DismissLoadingView(10, 4, 2),

        // データアクセスカテゴリ
        GetEnepoData(11, 1, 1),
        SetEnepoData(11, 1, 2),

        GetUserData(11, 1, 3),
        SetUserData(11, 1, 4),

        GetGameTableData(11, 1, 5),

        GetGameData(11, 1, 6),
        SetGameData(11, 1, 7),

        GetKurioTalk(11, 1, 8),
        /**
         * Number 9 is skipped in this group, so the code 0x050B0109 has no command.
         */
        GetGameConst(11, 1, 10),

        NotifyLotStart(11, 2, 1),

        NotifyItemOrder(11, 3, 1),

        NotifyDataSyncRequest(11, 4, 1),

        NotifyUnreadInfomationRequest(11, 6, 1),

        SendMetapsAnalytics(11, 7, 1),

        /**
         * Largest packable value: 0x3f in the category bits and 0xff in group and number give
         * 0x3FFFFF, reported as 0x053FFFFF; no MxeCommandCategory has code 0x3f, so getCategory
         * returns null here.
         */
        EndOfCommand(0x3f, 0xff, 0xff),
        ;

        private int value = 0;

        /**
         * Stores the number as is, leaving the category and group bits at zero; getCategory on
         * these commands looks up 0, which no category uses, and returns null.
         */
        MxeCommand(int value_) {
            this.value = value_;
        }

        /**
         * The fields are added rather than OR-ed, so a group or number above 255 would carry into
         * the next field; keep group and number in 0 to 255 and category in 0 to 63.
         */
        MxeCommand(int category_, int group_, int number_) {
            this.value = (category_ << 16) + (group_ << 8) + number_;
        }

        @Override
        public int getValue() {
            // The wire code is the stored value plus 0x05000000, so lookups in MxeCommandIntToEnum
            // need this full code; getCategory, getGroup and getNumber decode the stored value
            // without the base.
            return 0x05000000 + value;
        }

        public MxeCommandCategory getCategory() {
            // Reads bits 16 to 21 and resolves them through the shared category table, so it needs
            // MxeConst.self to be initialized.
            return MxeConst.self.MxeCommandCategoryIntToEnum.get((value >> 16) & 0x3f);
        }

        public int getGroup() {
            // Bits 8 to 15; for example 2 for BindTexture, packed from (1, 2, 2).
            return (value >> 8) & 0xff;
        }

        public int getNumber() {
            // Low 8 bits; for a plain-number command such as OutputLog this is the whole value, 9.
            return value & 0xff;
        }
    }

    /**
     * Keyed by getValue, so get(0x05010101) returns RenderText while the raw packed value 0x010101
     * returns null.
     */
    public MxeEnum<MxeCommand> MxeCommandIntToEnum = new MxeEnum<>(MxeCommand.values());

    /**
     * Codes run 0 to 13 without gaps, and Total, at 14, equals the number of entries before it.
     */
    public enum MxePushInformationType implements MxeEnumGetValue {
        None(0),
        Pause(1),
        Resume(2),
        BackKeyDown(3),
        BackKeyUp(4),
        ScreenChange(5),
        RefreshPoint(6),
        LotSuccess(7),
        LotFail(8),
        OrderSuccess(9),
        OrderFail(10),
        DataSyncSuccess(11),
        DataSyncFail(12),
        WebViewClose(13),
        Total(14),
        ;

        private int value = 0;

        MxePushInformationType(int value_) {
            this.value = value_;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxePushInformationType> MxePushInformationTypeIntToEnum = new MxeEnum<>(MxePushInformationType.values());

    /**
     * Texture is 1 and Bitmap 2; 0 has no constant and looks up as null.
     */
    public enum MxeCastType implements MxeEnumGetValue {
        Texture(1),
        Bitmap(2),
        ;

        private int value = 0;

        MxeCastType(int value_) {
            this.value = value_;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeCastType> MxeCastTypeIntToEnum = new MxeEnum<>(MxeCastType.values());

    /**
     * FilePath is 0, Assets 1 and Resouece 2.
     */
    public enum MxeImagePathType implements MxeEnumGetValue {
        FilePath(0),
        Assets(1),
        Resouece(2);

        private int value = 0;

        MxeImagePathType(int value_) {
            this.value = value_;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeImagePathType> MxeImagePathTypeIntToEnum = new MxeEnum<>(MxeImagePathType.values());

    /**
     * Portrait is 0 and Landscape 1.
     */
    public enum MxeScreenOrientation implements MxeEnumGetValue {
        Portrait(0),
        Landscape(1),
        ;

        private int value = 0;

        MxeScreenOrientation(int value_) {
            value = value_;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeScreenOrientation> MxeScreenOrientationIntToEnum = new MxeEnum<>(MxeScreenOrientation.values());

    /**
     * Uses the same codes 0 and 1 as MxeAsyncStatus but is a separate type with its own table, so
     * a code must be resolved through the table that matches its command.
     */
    public enum MxeBindTextureAsyncStatus implements MxeEnumGetValue {
        Completed(0),
        Running(1),
        ;

        private int value = 0;

        MxeBindTextureAsyncStatus(int value_) {
            this.value = value_;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeBindTextureAsyncStatus> MxeBindTextureAsyncStatusIntToEnum = new MxeEnum<>(MxeBindTextureAsyncStatus.values());

    /**
     * Zero means success and failures are negative; MxeBindError orders the same numbers
     * differently (-1 DrawFailed, -2 InvalidPath), so codes from one table cannot be read with the
     * other.
     */
    public enum MxeBindTextureAsyncResult implements MxeEnumGetValue {
        Success(0),
        InvalidPath(-1),
        Error(-2),
        Unknown(-3),
        ;

        private int value = 0;

        MxeBindTextureAsyncResult(int value_) {
            this.value = value_;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeBindTextureAsyncResult> MxeBindTextureAsyncResultIntToEnum = new MxeEnum<>(MxeBindTextureAsyncResult.values());

    /**
     * Complete is 0 and Running 1.
     */
    public enum MxeAsyncStatus implements MxeEnumGetValue {
        Complete(0),
        Running(1),
        ;

        private int value = 0;

        MxeAsyncStatus(int value_) {
            this.value = value_;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeAsyncStatus> MxeAsyncStatusIntToEnum = new MxeEnum<>(MxeAsyncStatus.values());

    /**
     * None is 0 and each failure is negative, down to Unknown at -3.
     */
    public enum MxeBindError implements MxeEnumGetValue {
        None(0),
        DrawFailed(-1),
        InvalidPath(-2),
        Unknown(-3),
        ;

        private int value;

        MxeBindError(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeBindError> MxeBindErrorIntToEnum = new MxeEnum<>(MxeBindError.values());

    /**
     * Dense codes 0 to 13, one per game table; any other int looks up as null.
     */
    public enum MxeGameTableType implements MxeEnumGetValue {
        Basic(0),
        Notification(1),
        GeneratorList(2),
        StoreList(3),
        KurioList(4),
        FoodList(5),
        GeneratorShopList(6),
        DecoItemList(7),
        GameBalanceList(8),
        CampaignList(9),
        RandomTalkList(10),
        LevelTableList(11),
        EventTableList(12),
        MapTableList(13),
        ;

        private int value;

        MxeGameTableType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeGameTableType> MxeGameTableTypeIntToEnum = new MxeEnum<>(MxeGameTableType.values());

    /**
     * Dense codes 0 to 10; any other int looks up as null.
     */
    public enum MxeWebViewType implements MxeEnumGetValue {
        Gallery(0),
        Help(1),
        MentalTraining(2),
        MentalTrainingTalk(3),
        Lineup(4),
        Information(5),
        Achieve(6),
        Inquiey(7),
        Other(8),
        Collection(9),
        TutorialMentalTraningTalk(10),
        ;

        private int value;

        MxeWebViewType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeWebViewType> MxeWebViewTypeIntToEnum = new MxeEnum<>(MxeWebViewType.values());

    /**
     * Dense codes 0 to 6, listed in code order.
     */
    public enum MxeSyncPhaseContents implements MxeEnumGetValue {
        Boot(0),
        BeforeLot(1),
        Change(2),
        BeforeOrder(3),
        AfterOrder(4),
        AfterLot(5),
        BeforeWebView(6),
        ;

        private int value;

        MxeSyncPhaseContents(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeSyncPhaseContents> MxeSyncPhaseContentsIntToEnum = new MxeEnum<>(MxeSyncPhaseContents.values());

    /**
     * A single constant, so only code 0 resolves; every other int gives null.
     */
    public enum MxeItemOrderType implements MxeEnumGetValue {
        Enepo(0),
        ;

        private int value;

        MxeItemOrderType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeItemOrderType> MxeItemOrderTypeIntToEnum = new MxeEnum<>(MxeItemOrderType.values());

    /**
     * Codes 0 to 2; its table is the field declared just below.
     */
    public enum MxeErrorCodeType implements MxeEnumGetValue {
        ResourceDate(0),
        GameDate(1),
        MasterDate(2),
        ;

        private int value;

        MxeErrorCodeType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeErrorCodeType> MxeEroorCodeTypeIntToEnum = new MxeEnum<>(MxeErrorCodeType.values());

    /**
     * Information is 0 and Achieve 1.
     */
    public enum MxeUnreadInformation implements MxeEnumGetValue {
        Information(0),
        Achieve(1),
        ;

        private int value;

        MxeUnreadInformation(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public MxeEnum<MxeUnreadInformation> MxeUnreadInformationIntToEnum = new MxeEnum<>(MxeUnreadInformation.values());

    /**
     * TypeLoop is 0 and TypeOnc 1.
     */
    public enum MxeBGMLoopType implements MxeEnumGetValue {
        TypeLoop(0),
        TypeOnc(1),
        ;

        private int value;

        MxeBGMLoopType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * Last table; it is filled while self is constructed, like every table above it.
     */
    public MxeEnum<MxeBGMLoopType> MxeBGMLoopTypeIntToEnum = new MxeEnum<>(MxeBGMLoopType.values());
}
