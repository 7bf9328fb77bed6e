/*
 * Routes one input event, given as a source group, a raw key code, a bitmask of flags and a
 * command number, into the game's shared static state and screen routines. The single static
 * method first handles raw keys, then switches on group and command. Most branches act only when
 * certain flag bits are set: commonly 0x50 for one kind of action, and 0x3 for stepping, with bit
 * 0x1 stepping backward and 0x2 forward. Nearly every effect is a write to GameState, GameState2
 * or GameScreen fields or a call into GameScreenLogic, so the order of calls inside a branch
 * matters. The returned flags equal the input, except that commands 0x35 to 0x37 clear bits 0x1
 * and 0x2 once they have used them.
 */
package unnamed;

/**
 * Keyboard/character input handler.
 *
 * Handles raw keys first, then dispatches the given command for the
 * current input group. Returns the flags left after handling.
 */
final class KeyHandler {

    private KeyHandler() {} // static-only

    /**
     * Group 1 covers most commands, group 2 only command 7, and group 3 commands 1 and 4. Any
     * other group only sets the tracking flag and returns the flags unchanged.
     */
    static int handleInput(int source, int keyCode, int flags, int command) {
        // rawKey stays separate from command because the 0x35 to 0x37 branch compares its chosen
        // scene, and the 0x37 move count, against the raw key rather than the command.
        int rawKey = keyCode;
        int group = source;

            // This is set on every call, before any group or flag test, so even an input that
            // matches no case turns tracking on.
            CameraView.trackingEnabled = true;

            // ════════════════════════════════════════════════════
            // Phase 1: raw key handling
            // ════════════════════════════════════════════════════
            switch (group) {
                // In group 1, key 37 advances the turn here, and the same call still goes on to
                // the Phase 2 dispatch for its command.
                case 1:
                    switch (rawKey) {
                        case 37:
                            // The mask 0x50 passes when either bit 0x10 or bit 0x40 is set; the
                            // same test gates most actions below.
                            if ((flags & 0x50) != 0)
                                GameScreenLogic.advanceTurn();
                            break;
                    }
                    break;
            }

            // ════════════════════════════════════════════════════
            // Phase 2: dispatch commands to scene logic
            // ════════════════════════════════════════════════════
            switch (group) {
                case 1:
                    switch (command) {
                        // Sets state slot 194 to 1, match mode 1 and next mode 2, then decodes the
                        // entry that stateTable[200] selects.
                        case 2:
                            if ((flags & 0x50) != 0) {
                                GameState.stateTable[194] = 1;
                                GameState2.matchMode = 1;
                                GameState.nextMode = 2;

                                {

                                    // readEntryOffset gives where that entry starts in
                                    // compressedData; the fields used sit at +0x1b and +0x1c, one
                                    // nibble each.
                                    int offset = GameState.readEntryOffset(GameState.stateTable[200]);
                                    // This is the high nibble of byte +0x1b, and masking with 0xf
                                    // keeps it in 0..15 even if the stored value is negative. For
                                    // 0xA3 it gives 10, which the next step caps to 9, while the
                                    // low nibble 3 goes to stateTable[7].
                                    GameState.stateTable[202] = (GameState.compressedData[offset + 0x1b] >> 4) & 0xf;
                                    GameState.stateTable[202] = MathUtil.smaller(GameState.stateTable[202], 9);
                                    GameState.stateTable[203] = 3;
                                    // Byte +0x1c splits into stateTable[5] (low nibble) and
                                    // stateTable[6] (high nibble); for 0x47 these are 7 and 4.
                                    GameState.stateTable[5] = GameState.compressedData[offset + 0x1c] & 0xf;
                                    GameState.stateTable[6] = (GameState.compressedData[offset + 0x1c] >> 4) & 0xf;
                                    GameState.stateTable[7] = GameState.compressedData[offset + 0x1b] & 0xf;
                                    // Every one of the 256 valueTable entries starts at 5000.
                                    for (int i = 0; i < 0x100; i++) {
                                        GameState.valueTable[i] = 5000;
                                    }
                                }
                            }
                            break;
                        case 27:
                            if ((flags & 0x50) != 0) {
                                // Slot 194 goes to 0 and match mode to 3 before resetDraws runs.
                                GameState.stateTable[194] = 0;
                                GameState2.matchMode = 3;
                                GameScreenLogic.resetDraws();
                            }
                            break;
                        // Bits 0x3 take a navigation step with value 1. The 0x50 part separately
                        // sets up a new selection, so both can happen in one call.
                        case 28:
                            if ((flags & 3) != 0) {
                                GameScreenLogic.navigate(flags, 1, false);
                            }
                            if ((flags & 0x50) != 0) {
                                // Clears headerTable[0..0x20], all 33 slots, so every later field
                                // starts at 0 unless it is written below.
                                for (int i = 0; i < 0x21; i++) {
                                    GameState.headerTable[i] = 0;
                                }
                                // teamGrid is read row-major, with attributeTable[0] as the row
                                // and attributeTable[1] as the column. For example, row 2 and
                                // column 3 on a board 8 wide reads element 19. The chosen entry id
                                // is stored in slot 0x1d.
                                GameState.headerTable[0x1d] = GameState.teamGrid[GameState.attributeTable[0] * GameState.boardWidth + GameState.attributeTable[1]];
                                GameState.stateTable[194] = 2;

                                {

                                    // Uses the same nibble layout as the decode for command 2, but
                                    // writes into headerTable slots 5, 2, 3 and 4, sets slot 6 to
                                    // 1 and applies no cap at 9.
                                    int offset = GameState.readEntryOffset(GameState.headerTable[0x1d]);
                                    GameState.headerTable[5] = (GameState.compressedData[offset + 0x1b] >> 4) & 0xf;
                                    GameState.headerTable[6] = 1;
                                    GameState.headerTable[2] = GameState.compressedData[offset + 0x1c] & 0xf;
                                    GameState.headerTable[3] = (GameState.compressedData[offset + 0x1c] >> 4) & 0xf;
                                    GameState.headerTable[4] = GameState.compressedData[offset + 0x1b] & 0xf;
                                }
                                // Slots 9..26 receive 0..17, an identity order.
                                for (int i = 0; i < 0x12; i++) {
                                    GameState.headerTable[i + 9] = i;
                                }
                                // Both rows of indexTable get the same identity order 0..17.
                                for (int row = 0; row < 2; row++) {
                                    for (int col = 0; col < 0x12; col++) {
                                        GameState.indexTable[row][col] = col;
                                    }
                                }

                                // platformIndex picks how the board is set up; commands 92, 96 and
                                // 93 set it to 0, 1 and 2. Any other value goes straight to
                                // setScene(0x13).
                                switch (GameState.platformIndex) {
                                    case 0:
                                        // Entry 0x56 bypasses findFirstMatch and gets fixed
                                        // values: group and slot index 0, five units, phase 4,
                                        // layoutA, and it becomes the first entry in tableData.
                                        if (GameState.headerTable[0x1d] == 0x56) {
                                            GameState.headerTable[0x1f] = 0;
                                            GameState.headerTable[0x1e] = 0;
                                            GameState.headerTable[0x20] = 5;
                                            GameState.phaseCode = 4;
                                            GameScreenLogic.loadLayout(GameState.layoutA);
                                            GameState.tableData[0][0] = 0x56;
                                        } else {
                                            // findFirstMatch runs before the switch, which then
                                            // reads headerTable[0x1f] as the group it chose.
                                            GameScreenLogic.findFirstMatch();

                                            // Each group sets a unit count in slot 0x20, a
                                            // phaseCode and a layout: 0 gives 5, 4, layoutA; 1
                                            // gives 2, 5, layoutB; 2 gives 9, 6, layoutC; 3 gives
                                            // 1, 10, layoutD; 4 gives 1, 6, layoutE; 5 gives 1, 4,
                                            // layoutF.
                                            switch (GameState.headerTable[0x1f]) {
                                                case 0:
                                                    GameState.headerTable[0x20] = 5;
                                                    GameState.phaseCode = 4;
                                                    GameScreenLogic.loadLayout(GameState.layoutA);
                                                    break;
                                                case 1:
                                                    GameState.headerTable[0x20] = 2;
                                                    GameState.phaseCode = 5;
                                                    GameScreenLogic.loadLayout(GameState.layoutB);
                                                    break;
                                                case 2:
                                                    GameState.headerTable[0x20] = 9;
                                                    GameState.phaseCode = 6;
                                                    GameScreenLogic.loadLayout(GameState.layoutC);
                                                    break;
                                                case 3:
                                                    GameState.headerTable[0x20] = 1;
                                                    GameState.phaseCode = 10;
                                                    GameScreenLogic.loadLayout(GameState.layoutD);
                                                    break;
                                                case 4:
                                                    GameState.headerTable[0x20] = 1;
                                                    GameState.phaseCode = 6;
                                                    GameScreenLogic.loadLayout(GameState.layoutE);
                                                    break;
                                                case 5:
                                                    GameState.headerTable[0x20] = 1;
                                                    GameState.phaseCode = 4;
                                                    GameScreenLogic.loadLayout(GameState.layoutF);
                                                    break;
                                            }
                                        }
                                        // Places one tableData row for each unit counted in slot
                                        // 0x20. Every call passes the same second argument: one
                                        // less than column 0xa of the first row.
                                        for (int i = 0; i < GameState.headerTable[0x20]; i++) {
                                            GameScreenLogic.placeUnit(GameState.tableData[i], GameState.tableData[0][0xa] - 1);
                                        }
                                        // When the row picked by slot 0x1e holds 5 in column 0xa,
                                        // slots are swapped and slot 0 is selected.
                                        if (GameState.tableData[GameState.headerTable[0x1e]][0xa] == 5) {
                                            GameScreenLogic.swapSlots();
                                            GameScreenLogic.selectSlot(0);
                                        }
                                        // Slot 7 is reset to 0 and slot 0 set to 1 before
                                        // saveAllData runs, so the saved data holds these values;
                                        // command 64 later branches on slot 7.
                                        GameState.headerTable[7] = 0;
                                        GameState.headerTable[0] = 1;
                                        GameState.saveAllData();
                                        break;
                                    case 1: {

                                        // Restores the 32 playfield cells from the saved copy,
                                        // then shuffles them.
                                        System.arraycopy(GameState.savedPlayfield, 0, GameState.playfield, 0, 32);
                                        GameScreenLogic.shuffleBoard();
                                        }
                                        break;
                                    case 2:
                                        // All 32 cells are emptied to -1 first, so any cell that
                                        // no assignment fills stays at -1. Cell 0 then holds entry
                                        // 0x56.
                                        for (int i = 0; i < 32; i++) {
                                            GameState.playfield[i] = -1;
                                        }
                                        GameState.playfield[0] = 0x56;
                                        // Each call pairs a layout with a page offset array. The
                                        // pairings here, layoutD with pageOffsetsF and layoutE
                                        // with pageOffsetsD, match the group mapping used in the
                                        // switch below.
                                        GameScreenLogic.assignLayout(5, 0x14, GameState.layoutA, GameState.pageOffsetsA);
                                        GameScreenLogic.assignLayout(4, 10, GameState.layoutB, GameState.pageOffsetsB);
                                        GameScreenLogic.assignLayout(9, 0x35, GameState.layoutC, GameState.pageOffsetsC);
                                        GameScreenLogic.assignLayout(4, 0x35, GameState.layoutC, GameState.pageOffsetsE);
                                        GameScreenLogic.assignLayout(3, 6, GameState.layoutE, GameState.pageOffsetsD);

                                        {

                                            // Masking with 0xff before the modulo keeps pick
                                            // non-negative, so it lies in 0..3 and reaches only
                                            // the first four layoutF entries; pickOther likewise
                                            // lies in 0..9.
                                            int pick = (MathUtil.nextRandom() & 0xff) % 4;
                                            GameState.playfield[0x16] = GameState.layoutF[pick];
                                            int pickOther = (MathUtil.nextRandom() & 0xff) % 0xa;
                                            GameState.playfield[2] = GameState.layoutD[pickOther];
                                            GameScreenLogic.assignLayout(4, 10, GameState.layoutD, GameState.pageOffsetsF);
                                            // If the assignments did not place the selected entry
                                            // from slot 0x1d, findFirstMatch picks its group. The
                                            // entry then overwrites the first offset of that
                                            // group's page.
                                            if (!GameScreenLogic.isAssigned(GameState.headerTable[0x1d])) {
                                                GameScreenLogic.findFirstMatch();

                                                switch (GameState.headerTable[0x1f]) {
                                                    case 0:
                                                        GameState.playfield[GameState.pageOffsetsA[0]] = GameState.headerTable[0x1d];
                                                        break;
                                                    case 1:
                                                        GameState.playfield[GameState.pageOffsetsB[0]] = GameState.headerTable[0x1d];
                                                        break;
                                                    case 2:
                                                        GameState.playfield[GameState.pageOffsetsC[0]] = GameState.headerTable[0x1d];
                                                        break;
                                                    case 3:
                                                        GameState.playfield[GameState.pageOffsetsF[0]] = GameState.headerTable[0x1d];
                                                        break;
                                                    case 4:
                                                        GameState.playfield[GameState.pageOffsetsD[0]] = GameState.headerTable[0x1d];
                                                        break;
                                                    case 5:
                                                        // Group 5 writes cell 0x16, which replaces the
                                                        // random layoutF pick made above.
                                                        GameState.playfield[0x16] = GameState.headerTable[0x1d];
                                                        break;
                                                }
                                            }
                                            // shuffleBoard runs after the selected entry is forced
                                            // in, so that entry is shuffled along with the rest.
                                            GameScreenLogic.shuffleBoard();
                                        }
                                        break;
                                }
                                // Every platformIndex path, including unmatched values, ends at
                                // scene 0x13.
                                GameScreenLogic.setScene(0x13);
                            }
                            break;
                        case 29:
                            // The tests are exclusive and checked in order. Bits 0x3 navigate with
                            // value 2; otherwise bit 0x20 sets match mode 0; only when neither is
                            // set does 0x50 take effect.
                            if ((flags & 3) != 0) {
                                GameScreenLogic.navigate(flags, 2, false);
                            } else {
                                if ((flags & 0x20) != 0) {
                                    GameState2.matchMode = 0;
                                } else {

                                    if ((flags & 0x50) != 0) {
                                        // Uses the same row-major teamGrid lookup as command 28,
                                        // and stores the entry's high nibble capped at 9, as
                                        // command 2 does.
                                        int offset = GameState.readEntryOffset(GameState.teamGrid[GameState.attributeTable[0] * GameState.boardWidth + GameState.attributeTable[1]]);
                                        GameState.stateTable[202] = (GameState.compressedData[offset + 0x1b] >> 4) & 0xf;
                                        GameState.stateTable[202] = MathUtil.min(GameState.stateTable[202], 9);
                                    }
                                }
                            }
                            break;
                        case 0x1f:
                        case 0x20:
                            // renderBoard runs only with bits 0x3 set, but setIconStates runs for
                            // every flag value.
                            if ((flags & 3) != 0) {
                                BoardRenderer.renderBoard(GameState.attributeTable[1], GameState.attributeTable[2], GameState.layerParams);
                            }
                            GameScreenLogic.setIconStates();
                            break;
                        case 0x21:
                            if ((flags & 3) != 0) {
                                boolean muted;
                                // The value passed is true when attributeTable[0] is 0, and sound
                                // 0 plays only in that case. Group 3 command 1 uses the opposite
                                // value, 1.
                                GameScreen.setMusic(muted = GameState.attributeTable[0] == 0);

                                if (muted) {
                                    GameLoop.playSound(0);
                                }
                            }
                            break;
                        case 0x23:
                            if ((flags & 3) != 0) {
                                // The assignment stores attributeTable[1] in sfxSetting before the
                                // comparison, so the setting persists. A value of 0 passes true to
                                // setSfx and also resets input.
                                GameScreen.setSfx((GameState.sfxSetting = GameState.attributeTable[1]) == 0);

                                if (GameState.sfxSetting == 0) {
                                    GameScreen.resetInput();
                                }
                            }
                            break;
                        case 0x26:
                            // This is the same navigation step as command 28, without the 0x50
                            // setup.
                            if ((flags & 3) != 0) {
                                GameScreenLogic.navigate(flags, 1, false);
                            }
                            break;
                        case 0x37:
                            // Command 0x37 counts a move unless the raw key is 0x2a, then shares
                            // the 0x35 and 0x36 handling below.
                            if (rawKey != 0x2a) {
                                GameState.moveCount++;
                            }
                            // falls through
                        case 0x35:
                        case 0x36: // Cycle focus and pick the matching target

                            {

                                GameState.useAlt = 1;
                                // Slots 0xfb and 0xfc both become 0 when moreGamesCount is exactly
                                // 1, and 1 for any other count.
                                if (GameState.moreGamesCount == 1) {
                                    GameState.attributeTable[0xfb] = 0;
                                    GameState.attributeTable[0xfc] = 0;
                                } else {
                                    GameState.attributeTable[0xfb] = 1;
                                    GameState.attributeTable[0xfc] = 1;
                                }
                                // Bit 0x1 steps focus back. Below 0 it wraps to 2 and then steps
                                // down past slots whose teamSlots value is negative: with
                                // teamSlots {4, 7, -1}, focus 0 moves to 1. The bit is then
                                // cleared, so the returned flags no longer carry it.
                                if ((flags & 1) != 0) {
                                    GameState.focusIndex--;
                                    if (GameState.focusIndex < 0) {
                                        GameState.focusIndex = 2;
                                        while (GameState.teamSlots[GameState.focusIndex] < 0) {
                                            GameState.focusIndex--;
                                        }
                                    }
                                    flags &= ~0x1;
                                }
                                // Bit 0x2 steps forward, and reaching 3 or a negative slot wraps
                                // to 0: with teamSlots {4, 7, -1}, focus 1 moves to 0. This bit is
                                // cleared too.
                                if ((flags & 2) != 0) {
                                    GameState.focusIndex++;
                                    if (GameState.focusIndex >= 3 || GameState.teamSlots[GameState.focusIndex] < 0) {
                                        GameState.focusIndex = 0;
                                    }
                                    flags &= ~0x2;
                                }
                                // The focused slot's value becomes the moreGamesUris row used for
                                // the rest of this branch.
                                GameState.attributeTable[0xb] = GameState.teamSlots[GameState.focusIndex];
                                // Command 0x35 takes column 0, 0x36 takes column 1, and 0x37
                                // leaves no target. Slot 0xc then records whether a target is set.
                                if (command == 0x35) {
                                    GameState.currentTarget = GameState.moreGamesUris[GameState.attributeTable[0xb]][0];
                                } else {
                                    if (command == 0x36) {
                                        GameState.currentTarget = GameState.moreGamesUris[GameState.attributeTable[0xb]][1];
                                    } else {
                                        GameState.currentTarget = null;
                                    }
                                }
                                if (GameState.currentTarget != null) {
                                    GameState.attributeTable[0xc] = 1;
                                } else {
                                    GameState.attributeTable[0xc] = 0;
                                }
                                // hasLeft becomes 1 when column 0 is null. hasRight becomes 1 only
                                // when MG_MODE is 1 and column 1 is null.
                                int hasLeft = 0;
                                int hasRight = 0;
                                if (GameState.MG_MODE == 1 && GameState.moreGamesUris[GameState.attributeTable[0xb]][1] == null) {
                                    hasRight = 1;
                                }
                                if (GameState.moreGamesUris[GameState.attributeTable[0xb]][0] == null) {
                                    hasLeft = 1;
                                }
                                // The resulting scene is 0x27 when neither is set, 0x29 for only
                                // hasRight, 0x2a for both, and 0x28 for only hasLeft. For example,
                                // column 0 present and column 1 null with MG_MODE 1 gives 0x29.
                                int newCommand = rawKey;
                                if (hasLeft == 0 && hasRight == 0) {
                                    newCommand = 0x27;
                                } else if (hasLeft == 0 && hasRight != 0) {
                                    newCommand = 0x29;
                                } else if (hasLeft != 0 && hasRight != 0) {
                                    newCommand = 0x2a;
                                } else if (hasLeft != 0) {
                                    newCommand = 0x28;
                                }
                                // setScene runs only when the chosen scene differs from the raw
                                // key, so a key already equal to it causes no scene change.
                                if (newCommand != rawKey) {
                                    GameScreenLogic.setScene(newCommand);
                                }
                            }
                            break;
                        case 64:
                            if ((flags & 0x50) != 0) {
                                // State slot 194 equal to 3 takes a short path to scene 22.
                                // Otherwise headerTable[7] chooses one of three paths, with
                                // nextMode set to 1 by default.
                                if (GameState.stateTable[194] == 3) {
                                    GameState.stateTable[230] = 0;
                                    GameState.stateTable[200] = GameState.headerBytes[0];
                                    GameScreenLogic.setScene(22);
                                } else {
                                    GameState.nextMode = 1;

                                    // With slot 7 at 3, column 1 of the first 16 entryTable rows
                                    // is copied before buildTeamSlots runs, and nextMode is then
                                    // raised to 3.
                                    if (GameState.headerTable[7] == 3) {
                                        for (int i = 0; i < 0x10; i++) {
                                            GameState.entryIndices[i] = GameState.entryTable[i][1];
                                        }
                                        GameScreenLogic.buildTeamSlots();
                                        GameState.nextMode = 3;
                                        GameState.stateTable[200] = GameState.headerBytes[0];
                                        GameScreenLogic.setScene(22);
                                    } else if (GameState.headerTable[7] == 1) {
                                        GameScreenLogic.prepareAssignments();
                                        GameScreenLogic.assignSlots();
                                        GameScreenLogic.restoreBoard();
                                        GameScreenLogic.layoutPlayers();
                                        GameScreenLogic.setScene(0x13);
                                    } else {
                                        // Any other slot 7 value, including the 0 that command 28
                                        // writes, loads flagTable and valueTable using the
                                        // menuFrom and menuTo values set by commands 92, 93 and
                                        // 96, then advances the turn.
                                        GameState.loadIntTable(GameState.flagTable, 0x100, GameState.menuFrom, false);
                                        GameState.loadIntTable(GameState.valueTable, 0x12, GameState.menuTo, false);
                                        GameScreenLogic.advanceTurn();
                                    }
                                }
                            }
                            break;
                        case 67:
                            if ((flags & 0x50) != 0) {
                                GameState.stateTable[10] = 1;
                                GameScreenLogic.setPanel(true);
                            }
                            break;
                        case 70:
                            if ((flags & 0x50) != 0) {
                                GameScreenLogic.changeScene(GameState.menuScene, 0);
                            }
                            break;
                        case 79:
                            if ((flags & 0x50) != 0) {
                                GameState.applyMove();
                            }
                            break;
                        case 81:
                            GameState.codeBase = 57;
                            GameState.rangeStart = 0xc1;
                            GameState.rangeEnd = 0xc4;
                            // rangeCount works out to 0xc3 - 0xc1 + 1 = 3.
                            GameState.rangeCount = 0xc3 - GameState.rangeStart + 1;
                            break;
                        case 82:
                            GameState.codeBase = 58;
                            GameState.rangeStart = 0xc7;
                            GameState.rangeEnd = 0xd7;
                            GameState.rangeCount = 0xf;
                            break;
                        case 83:
                            // Commands 83 and 84 set only codeBase and rangeEnd, so rangeStart and
                            // rangeCount keep whatever an earlier command left.
                            GameState.codeBase = 56;
                            GameState.rangeEnd = 0x85;
                            break;
                        case 84:
                            GameState.codeBase = 12;
                            GameState.rangeEnd = 0x86;
                            break;
                        case 86:
                            // The scroll offset resets only when bits 0x3 are set and the range
                            // count is non-zero.
                            if ((flags & 3) != 0 && GameState.rangeCount != 0) {
                                GameState.scrollOffset = 0;
                            }
                            break;
                        case 87:
                            // attributeTable[2] (for 0x50) and attributeTable[3] (for 0x20) each
                            // hold a scene code, with -1 meaning none. A non-zero top byte selects
                            // changeScene on menuScene with the low 24 bits, so 0x01000005 gives
                            // 5; otherwise the value goes straight to setScene. Both checks can
                            // fire in one call.
                            if ((flags & 0x50) != 0 && GameState.attributeTable[2] != -1) {
                                if (GameState.attributeTable[2] >> 24 != 0) {
                                    GameScreenLogic.changeScene(GameState.menuScene, GameState.attributeTable[2] & 0xffffff);
                                } else {
                                    GameScreenLogic.setScene(GameState.attributeTable[2]);
                                }
                            }
                            if ((flags & 0x20) != 0 && GameState.attributeTable[3] != -1) {
                                if (GameState.attributeTable[3] >> 24 != 0) {
                                    GameScreenLogic.changeScene(GameState.menuScene, GameState.attributeTable[3] & 0xffffff);
                                } else {
                                    GameScreenLogic.setScene(GameState.attributeTable[3]);
                                }
                            }
                            break;
                        case 88:
                        case 89:
                        case 90: // Step a cursor value with wrap-around, skipping flagged entries

                            {

                                // Commands 88, 89 and 90 map to index 0, 1 and 2 of both
                                // attributeTable and packedBytes.
                                int index = command - 0x58;
                                if ((flags & 3) != 0) {
                                    int delta;
                                    // When both bits are set, bit 0x1 wins and the step is -1.
                                    if ((flags & 1) != 0) {
                                        delta = -1;
                                    } else {
                                        delta = 1;
                                    }
                                    GameState.attributeTable[index] += delta;
                                    // The wrap length is the low six bits of packedBytes[index].
                                    // With a length of 5, stepping up from 4 gives 0 and stepping
                                    // down from 0 gives 4.
                                    if (GameState.attributeTable[index] >= (GameState.packedBytes[index] & 0x3f)) {
                                        GameState.attributeTable[index] -= GameState.packedBytes[index] & 0x3f;
                                    }
                                    if (GameState.attributeTable[index] < 0) {
                                        GameState.attributeTable[index] = (GameState.packedBytes[index] & 0x3f) - 1;
                                    }
                                    // The cell checked is boardCells[0][(value + 1) * 3 + 2][0],
                                    // which is row 8 for value 1. If its bit 0x2 is set, the value
                                    // steps once more in the same direction with the same wrap;
                                    // only one extra step is taken.
                                    if ((GameState.boardCells[0][(GameState.attributeTable[index] + 1) * 3 + 2][0] & 2) != 0) {
                                        GameState.attributeTable[index] += delta;
                                        if (GameState.attributeTable[index] >= (GameState.packedBytes[index] & 0x3f)) {
                                            GameState.attributeTable[index] -= GameState.packedBytes[index] & 0x3f;
                                        }
                                        if (GameState.attributeTable[index] < 0) {
                                            GameState.attributeTable[index] = (GameState.packedBytes[index] & 0x3f) - 1;
                                        }
                                    }
                                }
                            }
                            break;
                        case 92:
                            // Commands 92, 93 and 96 each set a platform index and the menuFrom
                            // and menuTo pair that command 64 reads later: index 0 uses 6 and 9,
                            // index 2 uses 8 and 11, index 1 uses 7 and 10. All fields hold their
                            // new values by the time resumeGame runs.
                            if ((flags & 0x50) != 0) {
                                GameState.platformIndex = 0;
                                GameState.menuFrom = 6;
                                GameState.menuTo = 9;
                                GameState.nextMode = 1;
                                GameState.resumeFlag = 1;
                                GameScreenLogic.resumeGame();
                            }
                            break;
                        case 93:
                            if ((flags & 0x50) != 0) {
                                GameState.platformIndex = 2;
                                GameState.menuFrom = 8;
                                GameState.menuTo = 11;
                                GameState.nextMode = 1;
                                GameState.resumeFlag = 1;
                                GameScreenLogic.resumeGame();
                            }
                            break;
                        case 96:
                            if ((flags & 0x50) != 0) {
                                GameState.platformIndex = 1;
                                GameState.menuFrom = 7;
                                GameState.menuTo = 10;
                                GameState.nextMode = 1;
                                GameState.resumeFlag = 1;
                                GameScreenLogic.resumeGame();
                            }
                            break;
                        case 97:
                            if ((flags & 0x50) != 0) {
                                GameScreenLogic.setScene(22);
                            }
                            break;
                        case 99: // Cycle the active unit

                            {

                                // Cycling needs bits 0x3 and more than one unit in slot 0x20.
                                // activeBoard wraps within 0..count-1, moving forward on bit 0x2
                                // and backward otherwise.
                                if ((flags & 3) != 0 && GameState.headerTable[0x20] > 1) {
                                    if ((flags & 2) != 0) {
                                        if (GameState.activeBoard == GameState.headerTable[0x20] - 1) {
                                            GameState.activeBoard = 0;
                                        } else {
                                            GameState.activeBoard++;
                                        }
                                    } else {
                                        if (GameState.activeBoard == 0) {
                                            GameState.activeBoard = GameState.headerTable[0x20] - 1;
                                        } else {
                                            GameState.activeBoard--;
                                        }
                                    }
                                    // Resets the page index. savedIndex gets column 0xa of the
                                    // active unit and currentIndex ends one higher, for example 3
                                    // and 4.
                                    GameScreenLogic.pageIndex = 0;
                                    GameState.savedIndex = GameState.currentIndex = GameState.tableData[GameState.activeBoard][0xa];
                                    GameState.currentIndex++;
                                    // The active unit's row is marked and laid out before
                                    // focusUnit receives slot 7, the new index, the group from
                                    // slot 0x1f, and 0xa.
                                    GameScreenLogic.markBoard(GameState.tableData[GameState.activeBoard]);
                                    GameScreenLogic.layoutUnit(GameState.tableData[GameState.activeBoard]);
                                    GameScreenLogic.focusUnit(GameState.headerTable[7], GameState.activeBoard, GameState.headerTable[0x1f], 0xa);
                                }
                            }
                            break;
                        case 102:
                            // queueInput receives the flags exactly as they were passed in.
                            GameScreenLogic.queueInput(flags);
                            break;
                        case 138:
                        case 139: {

                            // Command 0x8a checks state slot 208 and 0x8b checks slot 209; scene
                            // 39 opens only when that slot holds 139.
                            if ((flags & 0x50) != 0) {
                                int flagIndex;
                                if (command == 0x8a) {
                                    flagIndex = 208;
                                } else {
                                    flagIndex = 209;
                                }

                                if (GameState.stateTable[flagIndex] == 139) {
                                    GameScreenLogic.setScene(39);
                                }
                            }
                            }
                            break;
                    }

                    // This runs after the switch for any group 1 command. Commands 5 to 22 select
                    // items 0 to 17, so command 9 selects item 4; none of these commands has a
                    // case above, so this is their only effect.
                    if ((command >= 5) && (command <= 22)) {
                        if ((flags & 0x50) != 0) {
                            GameScreenLogic.selectItem(command - 5, 0);
                        }
                    }
                    break;
                case 2:
                    switch (command) {
                        case 7:
                            // Group 2 reacts only to command 7 with bit 0x40. The sound state
                            // loads before the scene changes, and changeScene receives the group
                            // value, 2, with stateTable[0] as the target.
                            if ((flags & 0x40) != 0) {
                                GameState.loadSoundState(true);
                                GameScreenLogic.changeScene(group, GameState.stateTable[0]);
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (command) {
                        case 1:
                            // Bit 0x40 alone gates group 3. Music turns on when attributeTable[0]
                            // is 1, and sound 1 plays whatever that value is.
                            if ((flags & 0x40) != 0) {
                                GameScreen.setMusic(GameState.attributeTable[0] == 1);
                                GameLoop.playSound(1);
                            }
                            break;
                        case 4:
                            if ((flags & 0x40) != 0) {
                                // Stores attributeTable[2] in sfxSetting; a value of 1 turns
                                // effects on and resets input, the reverse of group 1 command
                                // 0x23, where 0 does so.
                                GameScreen.setSfx((GameState.sfxSetting = GameState.attributeTable[2]) == 1);

                                if (GameState.sfxSetting == 1) {
                                    GameScreen.resetInput();
                                }
                            }
                            break;
                    }
                    break;
            }

            // Only commands 0x35 to 0x37 change flags before this point, by clearing bits 0x1 and
            // 0x2.
            return flags;
    }
}
