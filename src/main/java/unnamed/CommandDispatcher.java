/*
 * Maps a (scriptId, scriptIndex) pair from a screen script to the game logic that prepares that
 * screen. Most branches fill GameState.attributeTable and GameState.textTable with values that
 * later screens read, render a board, start a match or save. The soft keys are refreshed before
 * any branch runs. scriptId 1 holds most of the screen preparation, scriptId 3 sets highlights,
 * transitions and camera flags, and scriptId 2 copies one value. Many branches rely on earlier
 * calls having set GameState.nextMode, skipSetup, headerTable and frameData, and steps 24, 25, 34
 * and 37 of scriptId 1 can persist results through GameState.saveAllData.
 */
package unnamed;

public final class CommandDispatcher {

    /**
     * Runs the handler for one script step. An index with no case in its branch reaches a default
     * that returns, so an unknown step does nothing beyond the soft-key refresh.
     */
    protected static void dispatchCommand(int scriptId, int scriptIndex) {
        int framePos;
        int nextState;
        // Called before the switch, so the soft keys are updated even for ids and indexes that
        // then do nothing.
        GameScreenLogic.updateSoftKeys();
        switch (scriptId) {
            case 2:
                // Only step 1 has work here: it copies GameState.yPos into stateTable[2].
                if (scriptIndex == 1) {
                    GameState.stateTable[2] = GameState.yPos;
                    return;
                }
                return;
            case 1:
                switch (scriptIndex) {
                    // Step 0 sets attributeTable[1] and [2] from headerTable[5] and [6].
                    // renderBoard receives them as (6, 5), the same order step 1 uses when it
                    // passes attributeTable[2] and then [1].
                    case 0:
                        GameState.attributeTable[0] = GameState.headerTable[29];
                        GameState.attributeTable[1] = GameState.headerTable[5];
                        GameState.attributeTable[2] = GameState.headerTable[6];
                        GameState.attributeTable[4] = GameState.headerTable[29];
                        BoardRenderer.renderBoard(GameState.headerTable[6],
                                GameState.headerTable[5], GameState.layerParams);
                        GameScreenLogic.fillBoardMenu();
                        // Level data is loaded with false, unlike step 27, and only after the
                        // board and its menu exist.
                        GameState.loadLevelData(false);
                        // Unpacks the low three bytes of each of the 18 entries' flagTable word
                        // into three parallel rows starting at 81, 101 and 121. For a word of
                        // 0x0A0B0C at i = 0, attributeTable[81] = 12, [101] = 11 and [121] = 10.
                        for (int i = 0; i < 18; i++) {
                            GameState.attributeTable[i + 81] = GameState.flagTable[20
                                    + GameState.indexTable[0][i]] & 0xff;
                            GameState.attributeTable[i + 101] = (GameState.flagTable[20
                                    + GameState.indexTable[0][i]] >> 8) & 0xff;
                            GameState.attributeTable[i + 121] = (GameState.flagTable[20
                                    + GameState.indexTable[0][i]] >> 16) & 0xff;
                        }
                        break;
                    case 1:
                        // Chooses where the two board values come from by nextMode: 1 uses
                        // headerTable[5] and [6], 2 uses stateTable[202] and [203], and 3 uses
                        // headerBytes[1] and [2]. Any other mode leaves attributeTable[1] and [2]
                        // as they were. Modes 1 and 3 also reload the 18-entry indexTable[0] from
                        // headerTable[9..26] unless skipSetup is set.
                        switch (GameState.nextMode) {
                            case 1:
                                GameState.attributeTable[1] = GameState.headerTable[5];
                                GameState.attributeTable[2] = GameState.headerTable[6];
                                if (!GameState.skipSetup) {
                                    for (int i = 0; i < 18; i++) {
                                        GameState.indexTable[0][i] = GameState.headerTable[i + 9];
                                    }
                                    break;
                                }
                                break;
                            case 2:
                                GameState.attributeTable[1] = GameState.stateTable[202];
                                GameState.attributeTable[2] = GameState.stateTable[203];
                                break;
                            case 3:
                                GameState.attributeTable[1] = GameState.headerBytes[1];
                                GameState.attributeTable[2] = GameState.headerBytes[2];
                                if (!GameState.skipSetup) {
                                    for (int i2 = 0; i2 < 18; i2++) {
                                        GameState.indexTable[0][i2] = GameState.headerTable[i2 + 9];
                                    }
                                    break;
                                }
                                break;
                        }
                        GameState.attributeTable[0] = GameState.headerTable[29];
                        GameState.attributeTable[4] = GameState.headerTable[29];
                        // skipSetup overrides every mode, so when it is set the board values come
                        // from stateTable[202] and [203], the same pair mode 2 uses.
                        if (GameState.skipSetup) {
                            GameState.attributeTable[1] = GameState.stateTable[202];
                            GameState.attributeTable[2] = GameState.stateTable[203];
                        }
                        BoardRenderer.renderBoard(GameState.attributeTable[2],
                                GameState.attributeTable[1], GameState.layerParams);
                        GameScreenLogic.fillBoardMenu();
                        GameState.loadLevelData(false);
                        break;
                    // These listed steps, and any index without a case, return at once with no
                    // effect.
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 12:
                    case 13:
                    case 18:
                    case 23:
                    case 28:
                    case 30:
                    case 32:
                    case 36:
                    default:
                        return;
                    // Builds a dotted version string from the three versionParts and leaves it in
                    // textTable[0][0]; for example 1, 4 and 2 give "1.4.2".
                    case 7:
                        GameState.textBox.clear();
                        GameState.textBox.append(new StringBuffer().append(
                                GameState.versionParts[0]).append(".").append(
                                GameState.versionParts[1]).append(".").append(
                                GameState.versionParts[2]).toString());
                        GameState.textTable[0][0] = GameState.textBox.text();
                        break;
                    // Stores flagBits with its top bit forced on in packedBytes[2]. With flagBits
                    // 5 the value is 133, which the byte cast holds as -123. flagBits itself is
                    // left unchanged here, whereas step 9 clears it.
                    case 8:
                        GameState.attributeTable[0] = GameState.headerA;
                        GameState.attributeTable[1] = GameState.headerB;
                        GameState.attributeTable[2] = 0;
                        GameState.packedBytes[2] = (byte) (GameState.flagBits | 128);
                        GameState.attributeTable[3] = GameState.headerC;
                        return;
                    case 9:
                        GameState.attributeTable[0] = GameState.headerA;
                        GameState.attributeTable[3] = GameState.headerC;
                        GameState.flagBits = 0;
                        return;
                    case 10:
                        break;
                    case 11:
                        GameState.attributeTable[1] = 0;
                        return;
                    case 14:
                        GameState.loadText(GameState.textTable[0][0], 60, 0);
                        return;
                    case 15:
                        // moveFrom stores two board indexes per move, at 2*moveCount and
                        // 2*moveCount+1, and each index is scaled by 3 to pick its boardCells row.
                        // With moveCount 2 the entries at 4 and 5 are read; the second entry's
                        // text goes into slot 0 and the first entry's into slot 1.
                        int pairSecond = GameState.moveFrom[(GameState.moveCount << 1) + 1];
                        char[] data = GameState.boardCells[0][pairSecond * 3];
                        GameState.textTable[0][0] = GameScreenLogic.buildText(data, 0, -1);
                        int pairFirst = GameState.moveFrom[GameState.moveCount << 1];
                        char[] data2 = GameState.boardCells[0][pairFirst * 3];
                        GameState.textTable[0][1] = GameScreenLogic.buildText(data2, 0, -1);
                        return;
                    case 16:
                    case 17:
                        // Flag mode is turned on only when nextMode is 1 and ready is 1; every
                        // other combination turns it off.
                        if (GameState.nextMode == 1
                                && GameState.ready == 1) {
                            GameScreenLogic.setFlagMode(true);
                        } else {
                            GameScreenLogic.setFlagMode(false);
                        }
                        // The result is discarded; the call only advances GameState.random before
                        // the placements below are drawn.
                        GameState.random.nextInt();
                        // Each coordinate is a random byte 0..255 (the mask already makes it
                        // non-negative) reduced modulo the board size. boardW and boardH must
                        // therefore be positive, or the modulo throws ArithmeticException. For
                        // example, a byte of 200 on a board 7 wide gives 200 % 7 = 4.
                        GameState.attributeTable[0] = MathUtil.abs(MathUtil.nextRandom() & 255)
                                % GameState.boardW;
                        GameState.attributeTable[1] = MathUtil.abs(MathUtil.nextRandom() & 255)
                                % GameState.boardH;
                        GameState.attributeTable[2] = MathUtil.abs(MathUtil.nextRandom() & 255)
                                % GameState.boardW;
                        GameState.attributeTable[3] = MathUtil.abs(MathUtil.nextRandom() & 255)
                                % GameState.boardH;
                        // All 18 valueTable entries are set to 5000 before the match begins.
                        for (int i3 = 0; i3 < 18; i3++) {
                            GameState.valueTable[i3] = 5000;
                        }
                        // Step 17 starts the match with the first flag true and step 16 with it
                        // false. Any exception from beginMatch is swallowed, so the caller gets no
                        // sign that the match did not start.
                        try {
                            GameScreenLogic.beginMatch(scriptIndex == 17, false);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case 19:
                        GameState.nextMode = 1;
                        // Steps 19 and 21 do the same mode reset, board restore and player layout;
                        // only step 19 also ties savedStamina to valueTable.
                        GameScreenLogic.restoreBoard();
                        // Assigns the same array rather than a copy, so later writes to valueTable
                        // also show through savedStamina.
                        GameState.savedStamina = GameState.valueTable;
                        GameScreenLogic.layoutPlayers();
                        return;
                    case 20:
                        // Slots 5 and 6 are set before applyLevel runs and are overwritten
                        // afterwards from flagTable[66] and [67].
                        GameState.attributeTable[5] = 0;
                        GameState.attributeTable[6] = 1;
                        // Every level lookup in this step uses the row tableData[headerTable[30]],
                        // the same row that steps 29 and 37 use.
                        GameScreenLogic.applyLevel(GameState.tableData[GameState.headerTable[30]]);
                        GameState.attributeTable[0] = GameState.flagTable[61];
                        GameState.attributeTable[2] = GameState.flagTable[63];
                        GameState.attributeTable[4] = GameState.flagTable[65];
                        GameState.attributeTable[5] = GameState.flagTable[66];
                        GameState.attributeTable[6] = GameState.flagTable[67];
                        GameState.attributeTable[8] = GameState.flagTable[69];
                        GameState.attributeTable[9] = GameState.flagTable[70];
                        GameState.attributeTable[10] = GameState.flagTable[71];
                        // Slots 11, 7, 3 and 1 are derived by computeValue from the level row and
                        // a flagTable entry. The other slots in 0..10 are direct copies of
                        // flagTable[61..71].
                        GameState.attributeTable[11] = GameScreenLogic.computeValue(
                                GameState.tableData[GameState.headerTable[30]], GameState.flagTable[72]);
                        GameState.attributeTable[7] = GameScreenLogic.computeValue(
                                GameState.tableData[GameState.headerTable[30]], GameState.flagTable[68]);
                        GameState.attributeTable[3] = GameScreenLogic.computeValue(
                                GameState.tableData[GameState.headerTable[30]], GameState.flagTable[64]);
                        GameState.attributeTable[1] = GameScreenLogic.computeValue(
                                GameState.tableData[GameState.headerTable[30]], GameState.flagTable[62]);
                        // Slots 12 to 15 become on/off flags. Slots 12 and 13 need slots 0 and 2
                        // to be above zero. Slots 14 and 15 stay on down to -100, so a value of
                        // -100 gives 1 and -101 gives 0.
                        if (GameState.attributeTable[2] <= 0) {
                            GameState.attributeTable[13] = 0;
                        } else {
                            GameState.attributeTable[13] = 1;
                        }
                        if (GameState.attributeTable[0] <= 0) {
                            GameState.attributeTable[12] = 0;
                        } else {
                            GameState.attributeTable[12] = 1;
                        }
                        if (GameState.attributeTable[4] < -100) {
                            GameState.attributeTable[14] = 0;
                        } else {
                            GameState.attributeTable[14] = 1;
                        }
                        if (GameState.attributeTable[8] < -100) {
                            GameState.attributeTable[15] = 0;
                            return;
                        } else {
                            GameState.attributeTable[15] = 1;
                            return;
                        }
                    case 21:
                        GameState.nextMode = 1;
                        GameScreenLogic.restoreBoard();
                        GameScreenLogic.layoutPlayers();
                        return;
                    case 22:
                        // After startBattle, savedStamina is made to refer to the same array as
                        // valueTable.
                        GameScreenLogic.startBattle();
                        GameState.savedStamina = GameState.valueTable;
                        return;
                    case 24:
                        int rawScore;
                        // The score is packed with frameData[0][6] in the low bits and
                        // frameData[1][6] shifted into bit 16 and up; values 2 and 1 give 65538.
                        // Step 37 uses the same packing.
                        GameScreenLogic.layoutScore(GameTables.frameData[0][6]
                                | (GameTables.frameData[1][6] << 16));
                        int i4 = 0;
                        int taxCoins = 0;
                        // Walks headerBytes[29] entries as pairs, so 8 entries give 4 rows. Each
                        // pass finds the next visible entry from taxCoins, then the next visible
                        // one after it, and resumes just past the second. An odd count leaves its
                        // last entry unpaired, and a count of 1 produces no rows.
                        while (i4 < GameState.headerBytes[29] >> 1) {
                            taxCoins = GameState.nextVisibleIndex(taxCoins);
                            int i5 = GameState.nextVisibleIndex(taxCoins + 1);
                            int i6 = i4 << 2;
                            GameState.textTable[0][i4] = GameState.entryTexts[taxCoins].text();
                            GameState.textTable[1][i4] = GameState.entryTexts[i5].text();
                            // Each row owns four attribute slots starting at 12 + 4*row. The first
                            // two slots hold column headerBytes[25] + 3 of the two entries; for
                            // example, headerBytes[25] = 2 reads column 5.
                            GameState.attributeTable[12 + i6] = GameState.entryTable[taxCoins][(1 + GameState.headerBytes[25])
                                    + 2];
                            GameState.attributeTable[13 + i6] = GameState.entryTable[i5][(1 + GameState.headerBytes[25])
                                    + 2];
                            GameState.attributeTable[65 + i4] = 1;
                            // When an entry has headerBytes[0] in column 1, its row is marked 2 on
                            // that entry's side: slot 223 + row for the first entry, otherwise 238
                            // + row for the second. Neither slot is reset when no entry matches.
                            if (GameState.entryTable[taxCoins][1] == GameState.headerBytes[0]) {
                                GameState.attributeTable[223 + i4] = 2;
                            } else if (GameState.entryTable[i5][1] == GameState.headerBytes[0]) {
                                GameState.attributeTable[238 + i4] = 2;
                            }
                            taxCoins = i5 + 1;
                            i4++;
                        }
                        // Rows past the last pair are switched off up to the eight-row limit, so 4
                        // pairs clear flags 69 to 72.
                        for (int i7 = i4; i7 < 8; i7++) {
                            GameState.attributeTable[65 + i7] = 0;
                        }
                        // varTable[7] drops by half the number of entries missing from 16; for
                        // example, 8 entries subtract 4.
                        GameState.varTable[7] = GameState.varTable[7]
                                - (16 - GameState.headerBytes[29]) / 2;
                        GameScreenLogic.updateSoftKeys();
                        GameScreenLogic.halveRound();
                        // The result flag, header reset and save happen only when isReady holds
                        // for headerBytes[0] or a single entry remains. Otherwise
                        // attributeTable[0] and headerTable[0] keep their old values.
                        if (GameScreenLogic.isReady(GameState.headerBytes[0], 0)
                                || GameState.headerBytes[29] == 1) {
                            GameState.attributeTable[0] = 1;
                            GameState.headerTable[0] = 0;
                            GameState.saveAllData();
                            return;
                        }
                        return;
                    case 25:
                        // Step 25 clears headerTable[0] and saves before testing, so data is saved
                        // whichever way isReady answers. The break on success ends the call the
                        // same way the return does.
                        GameState.headerTable[0] = 0;
                        GameState.saveAllData();
                        if (GameScreenLogic.isReady(GameState.headerBytes[0], 0)) {
                            GameState.attributeTable[0] = 1;
                            break;
                        } else {
                            GameState.attributeTable[0] = 0;
                            return;
                        }
                    case 26:
                        GameState.textTable[0][0] = GameState.textForIndex(GameState.headerTable[29]).text();
                        GameState.attributeTable[0] = GameState.headerTable[29];
                        // The board values go into the opposite slots from step 1
                        // (attributeTable[1] gets what step 1 puts in [2]). Because renderBoard is
                        // then called with [1] before [2], it receives the same pair in the same
                        // order as in step 1.
                        if (!GameState.skipSetup) {
                            if (GameState.nextMode == 3) {
                                GameState.attributeTable[1] = GameState.headerBytes[2];
                                GameState.attributeTable[2] = GameState.headerBytes[1];
                            } else if (GameState.nextMode == 1) {
                                GameState.attributeTable[1] = GameState.headerTable[6];
                                GameState.attributeTable[2] = GameState.headerTable[5];
                            } else {
                                GameState.attributeTable[1] = GameState.stateTable[203];
                                GameState.attributeTable[2] = GameState.stateTable[202];
                            }
                        } else {
                            GameState.attributeTable[1] = GameState.stateTable[203];
                            GameState.attributeTable[2] = GameState.stateTable[202];
                        }
                        BoardRenderer.renderBoard(GameState.attributeTable[1],
                                GameState.attributeTable[2], GameState.layerParams);
                        GameScreenLogic.setIconStates();
                        return;
                    case 27:
                        GameState.attributeTable[0] = GameState.headerTable[2];
                        GameState.attributeTable[1] = GameState.headerTable[3];
                        GameState.attributeTable[2] = GameState.headerTable[4];
                        // Unlike steps 0 and 1, this step passes true to loadLevelData, after
                        // setting slots 0 to 2 from headerTable[2..4].
                        GameState.loadLevelData(true);
                        return;
                    case 29:
                        GameScreenLogic.pageIndex = 0;
                        GameScreenLogic.markBoard(GameState.tableData[GameState.headerTable[30]]);
                        GameScreenLogic.layoutUnit(GameState.tableData[GameState.headerTable[30]]);
                        // Sets activeBoard to headerTable[30], then reads column 10 of that level
                        // row into both currentIndex and savedIndex. Step 37 reads the same column
                        // as its row count.
                        GameState.savedIndex = GameState.currentIndex = GameState.tableData[GameState.activeBoard = GameState.headerTable[30]][10];
                        GameScreenLogic.focusUnit(GameState.headerTable[7], GameState.activeBoard,
                                GameState.headerTable[31], 10);
                        if (GameState.currentIndex < 6) {
                            return;
                        }
                        break;
                    case 31:
                        // Copies the first three frameOrder entries, each reduced by one, into
                        // stateTable[5..7]; an entry of 3 is stored as 2.
                        GameState.stateTable[5] = GameTables.frameOrder[0] - 1;
                        GameState.stateTable[6] = GameTables.frameOrder[1] - 1;
                        GameState.stateTable[7] = GameTables.frameOrder[2] - 1;
                        return;
                    case 33:
                    case 38:
                        // Sets up texts and button states for the two choices held in
                        // stateTable[200] and [201]. The first choice uses text slot [0][0] and
                        // button base 20, the second uses slot [1][1] and base 30.
                        GameScreenLogic.drawMenuSlots();
                        GameState.textTable[0][0] = GameState.textForIndex(GameState.stateTable[200]).text();
                        GameState.textTable[1][1] = GameState.textForIndex(GameState.stateTable[201]).text();
                        GameState.setButtonStates(GameScreenLogic.getSlotY(GameState.stateTable[200]), 20);
                        GameState.setButtonStates(GameScreenLogic.getSlotY(GameState.stateTable[201]), 30);
                        return;
                    case 34:
                        // attributeTable[0] becomes 1 only when headerTable[7] is 2.
                        // headerTable[0] is cleared and the data saved in both cases.
                        if (GameState.headerTable[7] == 2) {
                            GameState.attributeTable[0] = 1;
                        } else {
                            GameState.attributeTable[0] = 0;
                        }
                        GameState.headerTable[0] = 0;
                        GameState.saveAllData();
                        return;
                    case 35:
                        if (GameState.headerTable[7] == 1) {
                            GameState.attributeTable[0] = 1;
                            // When headerTable[7] is 1, the result flag is set and a message id is
                            // chosen by headerTable[31]. Value 1 gives 183 when headerTable[8] is
                            // 1 and 185 otherwise; 2 gives 182; 3 and 4 give 184; 5 gives 185. Any
                            // other value loads no text, but the flag stays at 1.
                            switch (GameState.headerTable[31]) {
                                case 1:
                                    if (GameState.headerTable[8] == 1) {
                                        nextState = 183;
                                    } else {
                                        nextState = 185;
                                    }
                                    GameState.loadText(GameState.textTable[0][0], nextState, 0);
                                    return;
                                case 2:
                                    GameState.loadText(GameState.textTable[0][0], 182, 0);
                                    return;
                                case 3:
                                case 4:
                                    GameState.loadText(GameState.textTable[0][0], 184, 0);
                                    return;
                                case 5:
                                    GameState.loadText(GameState.textTable[0][0], 185, 0);
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            GameState.attributeTable[0] = 0;
                            return;
                        }
                    case 37:
                        GameState.attributeTable[5] = 0;
                        GameState.attributeTable[6] = 1;
                        // When headerTable[7] is 1, the pairing path scores every pair and returns
                        // without saving. Any other value builds a round from the level row and
                        // saves.
                        if (GameState.headerTable[7] == 1) {
                            GameScreenLogic.prepareAssignments();
                            GameScreenLogic.assignSlots();
                            GameScreenLogic.buildMenuOptions();
                            int packedScore = GameTables.frameData[0][6]
                                    | (GameTables.frameData[1][6] << 16);
                            for (int i8 = 0; i8 < GameState.playerCount; i8++) {
                                // A pair that contains the player's entry headerTable[29] takes
                                // the packed match score from frameData and marks the player's
                                // side with 2 in slot 223 or 238. Other pairs get their score from
                                // computeSlotScore and have both marks cleared.
                                if (GameState.pairTable[i8][0] == GameState.headerTable[29]
                                        || GameState.pairTable[i8][1] == GameState.headerTable[29]) {
                                    if (GameState.pairTable[i8][0] == GameState.headerTable[29]) {
                                        GameState.attributeTable[223 + i8] = 2;
                                        GameState.attributeTable[238 + i8] = 0;
                                        rawScore = packedScore;
                                    } else {
                                        GameState.attributeTable[223 + i8] = 0;
                                        GameState.attributeTable[238 + i8] = 2;
                                        rawScore = packedScore;
                                    }
                                } else {
                                    rawScore = GameScreenLogic.computeSlotScore(GameState.pairTable[i8][0],
                                            GameState.pairTable[i8][1], true);
                                    GameState.attributeTable[223 + i8] = 0;
                                    GameState.attributeTable[238 + i8] = 0;
                                }
                                // low byte holds the first score, bits from 16 up the second
                                int firstHalf = rawScore & 255;
                                int secondHalf = rawScore >> 16;
                                GameState.attributeTable[12 + (i8 << 2)] = firstHalf;
                                GameState.attributeTable[13 + (i8 << 2)] = secondHalf;
                                // Ties go to the second member of the pair; scores of 2 and 2 make
                                // pairTable[i8][1] the winner.
                                if (firstHalf > secondHalf) {
                                    GameState.winners[i8] = GameState.pairTable[i8][0];
                                } else {
                                    GameState.winners[i8] = GameState.pairTable[i8][1];
                                }
                            }
                            // varTable[7] drops by the number of pairs short of five; for example,
                            // 3 pairs subtract 2.
                            GameState.varTable[7] = GameState.varTable[7] - (5 - GameState.playerCount);
                            return;
                        }
                        // The row count is column 10 of the level row, the value step 29 copies
                        // into currentIndex. varTable[7] then drops by half the rows short of ten;
                        // for example, 6 rows subtract 2.
                        int rows = GameState.tableData[GameState.headerTable[30]][10];
                        GameScreenLogic.setRoundLayout(GameState.tableData[GameState.headerTable[30]],
                                GameState.headerTable[1], rows);
                        GameState.varTable[7] = GameState.varTable[7] - (10 - GameState.tableData[GameState.headerTable[30]][10]) / 2;
                        GameScreenLogic.loadRound(GameState.tableData[GameState.headerTable[30]]);
                        GameScreenLogic.applyScore(GameTables.frameData[0][6]
                                | (GameTables.frameData[1][6] << 16));
                        GameState.saveAllData();
                        return;
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        // skip empty queue entries, wrapping to the start once
                        while (GameState.teamSlots[GameState.focusIndex] < 0) {
                            GameState.focusIndex++;
                            if (GameState.focusIndex >= 3) {
                                GameState.focusIndex = 0;
                                break;
                            }
                        }
                        GameState.attributeTable[11] = GameState.teamSlots[GameState.focusIndex];
                        boolean slot2Empty = false;
                        boolean slot1Empty = false;
                        // slot1Empty can be set only when MG_MODE is 1. In any other mode, the
                        // second link is treated as present whatever its value.
                        if (GameState.MG_MODE == 1
                                && GameState.moreGamesUris[GameState.attributeTable[11]][1] == null) {
                            slot1Empty = true;
                        }
                        if (GameState.moreGamesUris[GameState.attributeTable[11]][0] == null) {
                            slot2Empty = true;
                        }
                        // The frame is chosen from which of the focused entry's two links exist:
                        // both give 39, only link 0 gives 41, neither gives 42, and link 1 alone
                        // gives 40.
                        if ((!slot2Empty) && (!slot1Empty)) {
                            framePos = 39;
                        } else if (!slot2Empty) {
                            framePos = 41;
                        } else if (slot1Empty) {
                            framePos = 42;
                        } else {
                            framePos = 40;
                        }
                        // Steps 39 to 42 share this handler, so the scene is switched only when
                        // the frame that fits differs from the calling step. A call from the
                        // matching frame changes nothing.
                        if (framePos != scriptIndex) {
                            GameScreenLogic.setScene(framePos);
                            return;
                        }
                        return;
                }
                return;
            case 3:
                switch (scriptIndex) {
                    // Step -94 resets the result slot. Step -92 enables camera panning and adds
                    // transition 42 only when an earlier step 0 or 3 has set levelWidth to 5.
                    case -94:
                        GameState.attributeTable[0] = 0;
                        break;
                    case -92:
                        if (CameraView.levelWidth == 5) {
                            MatchRenderer.setTransition(0, 42);
                        }
                        CameraView.panEnabled = true;
                        break;
                    case 0:
                    case 3:
                        GameState.setHighlight(6, 8);
                        CameraView.levelWidth = 5;
                        break;
                    case 1:
                        GameState.setHighlight(16, 17);
                        break;
                    case 2:
                        // Scores are refreshed before the highlight is set. Its second value is
                        // 509 when matchState is 128 and 8 otherwise.
                        GameScreenLogic.updateScores();
                        if (GameState2.matchState == 128) {
                            GameState.setHighlight(14, 509);
                            break;
                        } else {
                            GameState.setHighlight(14, 8);
                            break;
                        }
                    case 4:
                        GameState.attributeTable[0] = 491;
                        // The low 16 bits of the random value are non-negative, so the result lies
                        // in 0..5; for example, 65535 gives 3.
                        GameState.attributeTable[1] = (GameState.random.nextInt() & 65535) % 6;
                        GameState.setHighlight(8, 8);
                        break;
                    case 5:
                        GameState.attributeTable[0] = 487;
                        // findActiveSide chooses the text slot of the side whose frameData flag is
                        // set.
                        int idx = GameState2.findActiveSide();
                        GameState.textTable[0][0] = GameState.textSlots[idx];
                        int val1 = GameTables.spriteFrame;
                        int val2 = GameTables.spriteY;
                        // moveFrom is read as a pair at 2*firstRow and 2*firstRow+1, and each
                        // index is scaled by 3 into boardCells. Slots 1 and 3 take slot labels
                        // from spriteFrame and spriteY, while slots 2 and 4 take the two entries'
                        // texts.
                        int val3 = GameState.moveFrom[GameState.firstRow << 1];
                        int val4 = GameState.moveFrom[(GameState.firstRow << 1) + 1];
                        GameScreenLogic.setTitleText(1, GameScreenLogic.getSlotX(val1));
                        GameState.textTable[0][2] = GameScreenLogic.buildText(GameState.boardCells[0][val3 * 3], 0,
                                -1);
                        GameScreenLogic.setTitleText(3, GameScreenLogic.getSlotX(val2));
                        GameState.textTable[0][4] = GameScreenLogic.buildText(GameState.boardCells[0][val4 * 3], 0,
                                -1);
                        // The step finishes by setting repaintCount to 1 and starting transition
                        // 48, then 42.
                        GameState.repaintCount = 1;
                        MatchRenderer.setTransition(0, 48);
                        MatchRenderer.setTransition(0, 42);
                        break;
                    // These indexes, and any index without a case, return without effect.
                    case -97:
                    case -95:
                    case -93:
                    case 6:
                    default:
                        return;
                    case 7:
                        // Searches linearly for selectedIndex among the 18 entries of
                        // indexTable[0]. The first match wins if the value appears twice, and idx2
                        // stays -1 when nothing matches.
                        int idx2 = -1;
                        int j = 0;
                        while (true) {
                            if (j >= 18) {
                                break;
                            } else if (GameState.indexTable[0][j] != GameTables.selectedIndex) {
                                j++;
                            } else {
                                idx2 = j;
                                break;
                            }
                        }
                        // The text is the found position's slot label, then ". ", then that
                        // entry's board text. For example, position 4 gives getSlotX(4), ". " and
                        // the text from boardCells row 12.
                        GameState.textBox.clear();
                        GameState.textBox.append(new StringBuffer().append(
                                GameScreenLogic.getSlotX(idx2)).append(". ").toString());
                        char[] data3 = GameState.boardCells[0][idx2 * 3];
                        GameState.textBox.append(GameScreenLogic.buildText(data3, 0, -1));
                        GameState.textTable[0][0] = GameState.textBox.text();
                        ResourceInit.refreshResources();
                        GameState.setHighlight(14, 510);
                        break;
                }
            // Every break in the scriptId 3 branch falls into this empty case, so the call ends
            // here. scriptId 4, and any id without a case, get only the soft-key refresh.
            case 4:
            default:
        }
    }
}
