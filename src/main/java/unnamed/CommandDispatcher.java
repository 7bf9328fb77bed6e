package unnamed;

public final class CommandDispatcher {

    protected static void dispatchCommand(int scriptId, int scriptIndex) {
        int framePos;
        int nextState;
        GameLogic.updateSoftKeys();
        switch (scriptId) {
            case 2:
                if (scriptIndex == 1) {
                    GameData.stateRegs[2] = GameData.yPos;
                    return;
                }
                return;
            case 1:
                switch (scriptIndex) {
                    case 0:
                        GameData.outRegs[0] = GameData.inRegs[29];
                        GameData.outRegs[1] = GameData.inRegs[5];
                        GameData.outRegs[2] = GameData.inRegs[6];
                        GameData.outRegs[4] = GameData.inRegs[29];
                        BoardRenderer.renderBoard(GameData.inRegs[6],
                                GameData.inRegs[5], GameData.paletteTable);
                        GameLogic.fillBoardMenu();
                        GameData.refresh(false);
                        for (int i = 0; i < 18; i++) {
                            GameData.outRegs[i + 81] = GameData.dataTable[20
                                    + GameData.rowMap[0][i]] & 0xff;
                            GameData.outRegs[i + 101] = (GameData.dataTable[20
                                    + GameData.rowMap[0][i]] >> 8) & 0xff;
                            GameData.outRegs[i + 121] = (GameData.dataTable[20
                                    + GameData.rowMap[0][i]] >> 16) & 0xff;
                        }
                        break;
                    case 1:
                        switch (GameData.screenMode) {
                            case 1:
                                GameData.outRegs[1] = GameData.inRegs[5];
                                GameData.outRegs[2] = GameData.inRegs[6];
                                if (!GameData.skipSetup) {
                                    for (int i = 0; i < 18; i++) {
                                        GameData.rowMap[0][i] = GameData.inRegs[i + 9];
                                    }
                                    break;
                                }
                                break;
                            case 2:
                                GameData.outRegs[1] = GameData.stateRegs[202];
                                GameData.outRegs[2] = GameData.stateRegs[203];
                                break;
                            case 3:
                                GameData.outRegs[1] = GameData.matchRegs[1];
                                GameData.outRegs[2] = GameData.matchRegs[2];
                                if (!GameData.skipSetup) {
                                    for (int i2 = 0; i2 < 18; i2++) {
                                        GameData.rowMap[0][i2] = GameData.inRegs[i2 + 9];
                                    }
                                    break;
                                }
                                break;
                        }
                        GameData.outRegs[0] = GameData.inRegs[29];
                        GameData.outRegs[4] = GameData.inRegs[29];
                        if (GameData.skipSetup) {
                            GameData.outRegs[1] = GameData.stateRegs[202];
                            GameData.outRegs[2] = GameData.stateRegs[203];
                        }
                        BoardRenderer.renderBoard(GameData.outRegs[2],
                                GameData.outRegs[1], GameData.paletteTable);
                        GameLogic.fillBoardMenu();
                        GameData.refresh(false);
                        break;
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
                    case 7:
                        GameData.textBuilder.clear();
                        GameData.textBuilder.append(new StringBuffer().append(
                                GameData.versionParts[0]).append(".").append(
                                GameData.versionParts[1]).append(".").append(
                                GameData.versionParts[2]).toString());
                        GameData.textSlots[0][0] = GameData.textBuilder.build();
                        break;
                    case 8:
                        GameData.outRegs[0] = GameData.headerA;
                        GameData.outRegs[1] = GameData.headerB;
                        GameData.outRegs[2] = 0;
                        GameData.byteRegs[2] = (byte) (GameData.flagBits | 128);
                        GameData.outRegs[3] = GameData.headerC;
                        return;
                    case 9:
                        GameData.outRegs[0] = GameData.headerA;
                        GameData.outRegs[3] = GameData.headerC;
                        GameData.flagBits = 0;
                        return;
                    case 10:
                        break;
                    case 11:
                        GameData.outRegs[1] = 0;
                        return;
                    case 14:
                        GameData.showText(GameData.textSlots[0][0], 60, 0);
                        return;
                    case 15:
                        int pairSecond = GameData.slotPairs[(GameData.cursorB << 1) + 1];
                        char[] data = GameData.charTables[0][pairSecond * 3];
                        GameData.textSlots[0][0] = GameLogic.readText(data, 0, -1);
                        int pairFirst = GameData.slotPairs[GameData.cursorB << 1];
                        char[] data2 = GameData.charTables[0][pairFirst * 3];
                        GameData.textSlots[0][1] = GameLogic.readText(data2, 0, -1);
                        return;
                    case 16:
                    case 17:
                        if (GameData.screenMode == 1
                                && GameData.ready == 1) {
                            GameLogic.setFlagMode(true);
                        } else {
                            GameLogic.setFlagMode(false);
                        }
                        GameData.random.nextInt();
                        GameData.outRegs[0] = MathUtil.abs(MathUtil.nextRandom() & 255)
                                % GameData.boardW;
                        GameData.outRegs[1] = MathUtil.abs(MathUtil.nextRandom() & 255)
                                % GameData.boardH;
                        GameData.outRegs[2] = MathUtil.abs(MathUtil.nextRandom() & 255)
                                % GameData.boardW;
                        GameData.outRegs[3] = MathUtil.abs(MathUtil.nextRandom() & 255)
                                % GameData.boardH;
                        for (int i3 = 0; i3 < 18; i3++) {
                            GameData.scores[i3] = 5000;
                        }
                        try {
                            GameLogic.beginMatch(scriptIndex == 17, false);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case 19:
                        GameData.screenMode = 1;
                        GameLogic.restoreBoard();
                        GameData.lastScores = GameData.scores;
                        GameLogic.layoutPlayers();
                        return;
                    case 20:
                        GameData.outRegs[5] = 0;
                        GameData.outRegs[6] = 1;
                        GameLogic.applyLevel(GameData.levelTable[GameData.inRegs[30]]);
                        GameData.outRegs[0] = GameData.dataTable[61];
                        GameData.outRegs[2] = GameData.dataTable[63];
                        GameData.outRegs[4] = GameData.dataTable[65];
                        GameData.outRegs[5] = GameData.dataTable[66];
                        GameData.outRegs[6] = GameData.dataTable[67];
                        GameData.outRegs[8] = GameData.dataTable[69];
                        GameData.outRegs[9] = GameData.dataTable[70];
                        GameData.outRegs[10] = GameData.dataTable[71];
                        GameData.outRegs[11] = GameLogic.computeValue(
                                GameData.levelTable[GameData.inRegs[30]], GameData.dataTable[72]);
                        GameData.outRegs[7] = GameLogic.computeValue(
                                GameData.levelTable[GameData.inRegs[30]], GameData.dataTable[68]);
                        GameData.outRegs[3] = GameLogic.computeValue(
                                GameData.levelTable[GameData.inRegs[30]], GameData.dataTable[64]);
                        GameData.outRegs[1] = GameLogic.computeValue(
                                GameData.levelTable[GameData.inRegs[30]], GameData.dataTable[62]);
                        if (GameData.outRegs[2] <= 0) {
                            GameData.outRegs[13] = 0;
                        } else {
                            GameData.outRegs[13] = 1;
                        }
                        if (GameData.outRegs[0] <= 0) {
                            GameData.outRegs[12] = 0;
                        } else {
                            GameData.outRegs[12] = 1;
                        }
                        if (GameData.outRegs[4] < -100) {
                            GameData.outRegs[14] = 0;
                        } else {
                            GameData.outRegs[14] = 1;
                        }
                        if (GameData.outRegs[8] < -100) {
                            GameData.outRegs[15] = 0;
                            return;
                        } else {
                            GameData.outRegs[15] = 1;
                            return;
                        }
                    case 21:
                        GameData.screenMode = 1;
                        GameLogic.restoreBoard();
                        GameLogic.layoutPlayers();
                        return;
                    case 22:
                        GameLogic.startBattle();
                        GameData.lastScores = GameData.scores;
                        return;
                    case 24:
                        int rawScore;
                        GameLogic.layoutScore(FrameState.frameData[0][6]
                                | (FrameState.frameData[1][6] << 16));
                        int i4 = 0;
                        int taxCoins = 0;
                        while (i4 < GameData.matchRegs[29] >> 1) {
                            taxCoins = GameData.findNext(taxCoins);
                            int i5 = GameData.findNext(taxCoins + 1);
                            int i6 = i4 << 2;
                            GameData.textSlots[0][i4] = GameData.itemObjs[taxCoins].getLabel();
                            GameData.textSlots[1][i4] = GameData.itemObjs[i5].getLabel();
                            GameData.outRegs[12 + i6] = GameData.cellTable[taxCoins][(1 + GameData.matchRegs[25])
                                    + 2];
                            GameData.outRegs[13 + i6] = GameData.cellTable[i5][(1 + GameData.matchRegs[25])
                                    + 2];
                            GameData.outRegs[65 + i4] = 1;
                            if (GameData.cellTable[taxCoins][1] == GameData.matchRegs[0]) {
                                GameData.outRegs[223 + i4] = 2;
                            } else if (GameData.cellTable[i5][1] == GameData.matchRegs[0]) {
                                GameData.outRegs[238 + i4] = 2;
                            }
                            taxCoins = i5 + 1;
                            i4++;
                        }
                        for (int i7 = i4; i7 < 8; i7++) {
                            GameData.outRegs[65 + i7] = 0;
                        }
                        GameData.counters[7] = GameData.counters[7]
                                - (16 - GameData.matchRegs[29]) / 2;
                        GameLogic.updateSoftKeys();
                        GameLogic.halveRound();
                        if (GameLogic.isReady(GameData.matchRegs[0], 0)
                                || GameData.matchRegs[29] == 1) {
                            GameData.outRegs[0] = 1;
                            GameData.inRegs[0] = 0;
                            GameData.advanceState();
                            return;
                        }
                        return;
                    case 25:
                        GameData.inRegs[0] = 0;
                        GameData.advanceState();
                        if (GameLogic.isReady(GameData.matchRegs[0], 0)) {
                            GameData.outRegs[0] = 1;
                            break;
                        } else {
                            GameData.outRegs[0] = 0;
                            return;
                        }
                    case 26:
                        GameData.textSlots[0][0] = GameData.getText(GameData.inRegs[29]).getLabel();
                        GameData.outRegs[0] = GameData.inRegs[29];
                        if (!GameData.skipSetup) {
                            if (GameData.screenMode == 3) {
                                GameData.outRegs[1] = GameData.matchRegs[2];
                                GameData.outRegs[2] = GameData.matchRegs[1];
                            } else if (GameData.screenMode == 1) {
                                GameData.outRegs[1] = GameData.inRegs[6];
                                GameData.outRegs[2] = GameData.inRegs[5];
                            } else {
                                GameData.outRegs[1] = GameData.stateRegs[203];
                                GameData.outRegs[2] = GameData.stateRegs[202];
                            }
                        } else {
                            GameData.outRegs[1] = GameData.stateRegs[203];
                            GameData.outRegs[2] = GameData.stateRegs[202];
                        }
                        BoardRenderer.renderBoard(GameData.outRegs[1],
                                GameData.outRegs[2], GameData.paletteTable);
                        GameLogic.setIconStates();
                        return;
                    case 27:
                        GameData.outRegs[0] = GameData.inRegs[2];
                        GameData.outRegs[1] = GameData.inRegs[3];
                        GameData.outRegs[2] = GameData.inRegs[4];
                        GameData.refresh(true);
                        return;
                    case 29:
                        GameLogic.pageIndex = 0;
                        GameLogic.fillBoard(GameData.levelTable[GameData.inRegs[30]]);
                        GameLogic.layoutLevel(GameData.levelTable[GameData.inRegs[30]]);
                        GameData.curRow = GameData.rowCount = GameData.levelTable[GameData.levelSlot = GameData.inRegs[30]][10];
                        GameLogic.setRoundText(GameData.inRegs[7], GameData.levelSlot,
                                GameData.inRegs[31], 10);
                        if (GameData.rowCount < 6) {
                            return;
                        }
                        break;
                    case 31:
                        GameData.stateRegs[5] = FrameState.frameOrder[0] - 1;
                        GameData.stateRegs[6] = FrameState.frameOrder[1] - 1;
                        GameData.stateRegs[7] = FrameState.frameOrder[2] - 1;
                        return;
                    case 33:
                    case 38:
                        GameLogic.drawMenuSlots();
                        GameData.textSlots[0][0] = GameData.getText(GameData.stateRegs[200]).getLabel();
                        GameData.textSlots[1][1] = GameData.getText(GameData.stateRegs[201]).getLabel();
                        GameData.placeAt(GameLogic.getSlotY(GameData.stateRegs[200]), 20);
                        GameData.placeAt(GameLogic.getSlotY(GameData.stateRegs[201]), 30);
                        return;
                    case 34:
                        if (GameData.inRegs[7] == 2) {
                            GameData.outRegs[0] = 1;
                        } else {
                            GameData.outRegs[0] = 0;
                        }
                        GameData.inRegs[0] = 0;
                        GameData.advanceState();
                        return;
                    case 35:
                        if (GameData.inRegs[7] == 1) {
                            GameData.outRegs[0] = 1;
                            switch (GameData.inRegs[31]) {
                                case 1:
                                    if (GameData.inRegs[8] == 1) {
                                        nextState = 183;
                                    } else {
                                        nextState = 185;
                                    }
                                    GameData.showText(GameData.textSlots[0][0], nextState, 0);
                                    return;
                                case 2:
                                    GameData.showText(GameData.textSlots[0][0], 182, 0);
                                    return;
                                case 3:
                                case 4:
                                    GameData.showText(GameData.textSlots[0][0], 184, 0);
                                    return;
                                case 5:
                                    GameData.showText(GameData.textSlots[0][0], 185, 0);
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            GameData.outRegs[0] = 0;
                            return;
                        }
                    case 37:
                        GameData.outRegs[5] = 0;
                        GameData.outRegs[6] = 1;
                        if (GameData.inRegs[7] == 1) {
                            GameLogic.prepareAssignments();
                            GameLogic.assignSlots();
                            GameLogic.buildMenuOptions();
                            int packedScore = FrameState.frameData[0][6]
                                    | (FrameState.frameData[1][6] << 16);
                            for (int i8 = 0; i8 < GameData.playerCount; i8++) {
                                if (GameData.pairTable[i8][0] == GameData.inRegs[29]
                                        || GameData.pairTable[i8][1] == GameData.inRegs[29]) {
                                    if (GameData.pairTable[i8][0] == GameData.inRegs[29]) {
                                        GameData.outRegs[223 + i8] = 2;
                                        GameData.outRegs[238 + i8] = 0;
                                        rawScore = packedScore;
                                    } else {
                                        GameData.outRegs[223 + i8] = 0;
                                        GameData.outRegs[238 + i8] = 2;
                                        rawScore = packedScore;
                                    }
                                } else {
                                    rawScore = GameLogic.computeSlotScore(GameData.pairTable[i8][0],
                                            GameData.pairTable[i8][1], true);
                                    GameData.outRegs[223 + i8] = 0;
                                    GameData.outRegs[238 + i8] = 0;
                                }
                                // low byte holds the first score, bits from 16 up the second
                                int firstHalf = rawScore & 255;
                                int secondHalf = rawScore >> 16;
                                GameData.outRegs[12 + (i8 << 2)] = firstHalf;
                                GameData.outRegs[13 + (i8 << 2)] = secondHalf;
                                if (firstHalf > secondHalf) {
                                    GameData.winners[i8] = GameData.pairTable[i8][0];
                                } else {
                                    GameData.winners[i8] = GameData.pairTable[i8][1];
                                }
                            }
                            GameData.counters[7] = GameData.counters[7] - (5 - GameData.playerCount);
                            return;
                        }
                        int rows = GameData.levelTable[GameData.inRegs[30]][10];
                        GameLogic.setRoundLayout(GameData.levelTable[GameData.inRegs[30]],
                                GameData.inRegs[1], rows);
                        GameData.counters[7] = GameData.counters[7] - (10 - GameData.levelTable[GameData.inRegs[30]][10]) / 2;
                        GameLogic.loadRound(GameData.levelTable[GameData.inRegs[30]]);
                        GameLogic.applyScore(FrameState.frameData[0][6]
                                | (FrameState.frameData[1][6] << 16));
                        GameData.advanceState();
                        return;
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        // skip empty queue entries, wrapping to the start once
                        while (GameData.queueSlots[GameData.queuePos] < 0) {
                            GameData.queuePos++;
                            if (GameData.queuePos >= 3) {
                                GameData.queuePos = 0;
                                break;
                            }
                        }
                        GameData.outRegs[11] = GameData.queueSlots[GameData.queuePos];
                        boolean slot2Empty = false;
                        boolean slot1Empty = false;
                        if (GameData.mode == 1
                                && GameData.iconSlots[GameData.outRegs[11]][1] == null) {
                            slot1Empty = true;
                        }
                        if (GameData.iconSlots[GameData.outRegs[11]][0] == null) {
                            slot2Empty = true;
                        }
                        if ((!slot2Empty) && (!slot1Empty)) {
                            framePos = 39;
                        } else if (!slot2Empty) {
                            framePos = 41;
                        } else if (slot1Empty) {
                            framePos = 42;
                        } else {
                            framePos = 40;
                        }
                        if (framePos != scriptIndex) {
                            GameLogic.setScene(framePos);
                            return;
                        }
                        return;
                }
                return;
            case 3:
                switch (scriptIndex) {
                    case -94:
                        GameData.outRegs[0] = 0;
                        break;
                    case -92:
                        if (CameraView.levelWidth == 5) {
                            MatchRenderer.setTransition(0, 42);
                        }
                        CameraView.redrawRequested = true;
                        break;
                    case 0:
                    case 3:
                        GameData.pushState(6, 8);
                        CameraView.levelWidth = 5;
                        break;
                    case 1:
                        GameData.pushState(16, 17);
                        break;
                    case 2:
                        GameLogic.updateScores();
                        if (GameState2.screenWidth == 128) {
                            GameData.pushState(14, 509);
                            break;
                        } else {
                            GameData.pushState(14, 8);
                            break;
                        }
                    case 4:
                        GameData.outRegs[0] = 491;
                        GameData.outRegs[1] = (GameData.random.nextInt() & 65535) % 6;
                        GameData.pushState(8, 8);
                        break;
                    case 5:
                        GameData.outRegs[0] = 487;
                        int idx = GameState2.findActiveSide();
                        GameData.textSlots[0][0] = GameData.nameTable[idx];
                        int val1 = FrameState.spriteFrame;
                        int val2 = FrameState.spriteY;
                        int val3 = GameData.slotPairs[GameData.cursorA << 1];
                        int val4 = GameData.slotPairs[(GameData.cursorA << 1) + 1];
                        GameLogic.setTitleText(1, GameLogic.getSlotX(val1));
                        GameData.textSlots[0][2] = GameLogic.readText(GameData.charTables[0][val3 * 3], 0,
                                -1);
                        GameLogic.setTitleText(3, GameLogic.getSlotX(val2));
                        GameData.textSlots[0][4] = GameLogic.readText(GameData.charTables[0][val4 * 3], 0,
                                -1);
                        GameData.pendingFlag = 1;
                        MatchRenderer.setTransition(0, 48);
                        MatchRenderer.setTransition(0, 42);
                        break;
                    case -97:
                    case -95:
                    case -93:
                    case 6:
                    default:
                        return;
                    case 7:
                        int idx2 = -1;
                        int j = 0;
                        while (true) {
                            if (j >= 18) {
                                break;
                            } else if (GameData.rowMap[0][j] != FrameState.selectedId) {
                                j++;
                            } else {
                                idx2 = j;
                                break;
                            }
                        }
                        GameData.textBuilder.clear();
                        GameData.textBuilder.append(new StringBuffer().append(
                                GameLogic.getSlotX(idx2)).append(". ").toString());
                        char[] data3 = GameData.charTables[0][idx2 * 3];
                        GameData.textBuilder.append(GameLogic.readText(data3, 0, -1));
                        GameData.textSlots[0][0] = GameData.textBuilder.build();
                        ResourceInit.refreshResources();
                        GameData.pushState(14, 510);
                        break;
                }
            case 4:
            default:
        }
    }
}
