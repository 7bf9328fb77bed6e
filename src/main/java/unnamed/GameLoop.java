/*
 * Runs one frame of a two-side match simulation whose state lives in static fields shared with
 * GameState2, GameState, GameTables and the renderer classes. update() turns held key bits into
 * tap, double-tap, hold and release events for applyInput(), runs the handler for the current
 * matchState (and selectedItem inside it), may end an attempt or a period, then moves the object
 * in GameTables.layerFlags and separates overlapping unit records from GameTables.layerGrid.
 * Within this class matchState changes only in changeState() and init(); changeState() runs each
 * state's setup and stores its last two arguments as a queued follow-up state that pause states
 * such as 4 later enter. setupLevel(0) and init() must run before update(), since they allocate
 * gridCells, mapData, tileTargets, enemyXs, enemyYs and scoreTable.
 */
package unnamed;

final class GameLoop extends GameState2 {
	/**
	 * Recomputed each frame: update() clears it, states in which match time should pass set it,
	 * and the attempt modes and mode 4 force it off; only if it is still true near the end of
	 * update() is updateClock() consulted for the end of the period.
	 */
	private static boolean clockRuns = false;
	/**
	 * Raised by waiting states during update(); when set at the end of the frame cursorAlt counts
	 * down and is reloaded with 24 once the post-decrement test sees a negative value, so it
	 * cycles 24, 23, …, 0, -1 and back to 24, a 26-frame period.
	 */
	private static boolean tickArmed = false;
	/**
	 * Match-clock milliseconds as last measured by updateClock(); syncClock() subtracts it from
	 * the current time to rebase clockBase, so wall time that passes while the clock is not being
	 * read is left out.
	 */
	private static int elapsedMs = 0;

	public GameLoop() {
	}

	/**
	 * Resets shared match state through init(); the per-level input tables are built separately by
	 * setupLevel(0).
	 */
	public static void startGame() {
		init();
	}

	/**
	 * Only index 0 allocates anything; index 1 does nothing and index 2 starts the first period
	 * when no menu is open.
	 */
	public static void setupLevel(int levelIndex) {
		switch (levelIndex) {
		case 0:
			// One row per key bit, masks 1 through 256, matching the nine iterations of the scan
			// loop in update(); clearGridRow() empties each row before use.
			gridCells = new int[9][4];
			for (int i = 0; i < 9; i++) {
				clearGridRow(i);
			}
			// Indexed by a direction-key bitmask, giving an octant 0..7; steerToward() shifts it
			// left by 5 to get an angle on a 256-step circle. Two-key combinations land between
			// their single keys: mask 5 (keys 1 and 4) gives 5, between 4 and 6, and mask 10 (keys
			// 2 and 8) gives 1, between 0 and 2.
			keyOctants = new int[]{0, 4, 0, 0, 6, 5, 7, 0, 2, 3, 1, 0, 0, 0, 0, 0};
			// Nudge offsets indexed by a single direction key: key 1 moves x by -65, key 2 by +65,
			// key 4 moves the second coordinate by +65 and key 8 by -65; update() and applyInput()
			// add them to scoreTable, flipping the x sign for aims in the upper half and often
			// halving them.
			itemSlotsX = new int[]{0, -65, 65, 0, 0, 0, 0, 0, 0};
			itemSlotsY = new int[]{0, 0, 0, 0, 65, 0, 0, 0, -65};
			BoardRenderer.resetBoardView();
			return;
		case 1:
			return;
		case 2:
			// Mode 1 begins at period 0, mode 3 at period 4, the attempt-by-attempt setup built by
			// startPeriod(4) and cycleTurn(); any other mode starts nothing here.
			if (!GameState.menuOpen) {
				if (matchMode == 1) {
					startPeriod(0);
					return;
				}
				if (matchMode == 3) {
					startPeriod(4);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Order inside a frame: key events are decoded and applied first, then the handler for
	 * matchState runs, then the attempt tail and the clock may end an attempt or period, then
	 * updatePhysics() and resolveCollisions() move and separate everything, and last the
	 * resting-object and cursor counters tick. Moving a step changes which state the later steps
	 * see.
	 */
	public static void update() {
		tickArmed = false;
		clockRuns = false;
		// Wraps at 16 bits; later its low two and three bits schedule work on every 4th and every
		// 8th frame.
		frameTick = frameTick + 1 & 0xffff;
		// cellSize counts frames left to keep scanning after the last key activity; every press or
		// release reloads it with 5, so a deferred tap can still be resolved for a few frames
		// after all keys are up.
		if (--cellSize > 0 || GameScreen.pendingKey != 0) {
			int keys = GameScreen.pendingKey;
			isBossActive = false;
			isPlayerDead = false;
			// gridHeight is the scan tick stored as press time; it advances only on frames that
			// scan, and a stored 0 is read as an empty slot.
			int tick = gridHeight++;
			int row = 0;
			int mask = 1;
			// per button: last two press ticks in [0]/[1], hold frames in [2], next press slot in [3]
			while (mask <= 256) {
				int threshold;
				// Masks 16 and 128 allow five ticks between the presses of a double tap, the other
				// keys four.
				if (mask != 16 && mask != 128) {
					threshold = 4;
				} else {
					threshold = 5;
				}
				int wasDown = gridWidth & mask;
				int isDown;
				if ((isDown = keys & mask) != 0) {
					cellSize = 5;
					// New press: its tick goes into slot 0 or 1 as chosen by [3], which then
					// flips, and the hold count restarts. A double tap fires when both slots are
					// filled within the threshold: with threshold 4, presses at ticks 100 and 102
					// differ by 2 and fire input 1, after which the row is cleared so no tap
					// follows.
					if (wasDown != isDown) {
						gridCells[row][gridCells[row][3]] = tick;
						gridCells[row][2] = 0;
						gridCells[row][3] ^= 1;
						int slot0 = gridCells[row][0];
						int slot1 = gridCells[row][1];
						if (slot0 != 0 && slot1 != 0 && MathUtil.abs(slot0 - slot1) < threshold) {
							applyInput(mask, 1);
							clearGridRow(row);
						}
					} else {
						// Still held: [2] counts frames after the press frame and fires a hold on
						// reaching exactly 4. clearGridRow() leaves [2] alone, so the count runs
						// past 4 and the hold does not repeat unless applyInput() resets [2]
						// itself.
						gridCells[row][2]++;
						if (gridCells[row][2] == 4) {
							applyInput(mask, 2);
							clearGridRow(row);
						}
					}
					// While key 16 is down and the retrying side has bit 2 in frameData[..][0],
					// these flags are raised when their records exist; they are cleared at the
					// start of every scan, so they last only while the key stays down.
					if (mask == 16 && (GameTables.frameData[retryCount][0] & 2) == 2) {
						if (pieceCounts != null) {
							isBossActive = true;
						}
						if (pieceTypes != null) {
							isPlayerDead = true;
						}
					}
				} else if (wasDown != 0) {
					cellSize = 5;
					applyInput(mask, 3);
				}
				int firstPress;
				// Taps are deferred until the double-tap window has passed: press at tick 100, no
				// second press, and at tick 104 the gap 4 reaches threshold 4 and input 0 fires. A
				// key held that long fires its hold at the same tick, which clears the row first,
				// so holding never also produces a tap.
				if ((firstPress = gridCells[row][0]) != 0 && MathUtil.abs(tick - firstPress) >= threshold) {
					applyInput(mask, 0);
					clearGridRow(row);
				}
				mask <<= 1;
				row++;
			}
			// The current mask becomes the previous mask for the next scan's edge tests.
			gridWidth = keys;
		}
		// While a GameTimer run is active its windows and marker are refreshed every frame, even
		// on frames without key scanning.
		if (GameTimer.phase == 1) {
			updateProgressBar();
		}
		// updateProgressBar() sets interruptFlag when the marker passes 100 in a non-zero
		// GameTimer mode; the code answers with a synthetic release of key 16 when the mode is 3
		// and of key 128 otherwise.
		if (GameTimer.interruptFlag) {
			if (GameTimer.mode == 3) {
				applyInput(16, 3);
			} else {
				applyInput(128, 3);
			}
		}
		// Two-stage countdown armed by updateAlert(): stage 1 runs sceneY down and then switches
		// to stage 2 for 24 frames, clearing pieceFlags; stage 2 then returns to 0. Outside state
		// 2 with object flag 0x80 and the retrying side's bit 2, the stage drops to 0 at once.
		if (matchState == 2 && GameTables.sceneWidth != 0 && (GameTables.layerFlags[10] & 0x80) != 0
				&& (GameTables.frameData[retryCount][0] & 2) == 2) {
			if (GameTables.sceneY-- <= 0) {
				switch (GameTables.sceneWidth) {
				case 1:
					GameTables.sceneWidth = 2;
					GameTables.sceneY = 24;
					pieceFlags = null;
					break;
				case 2:
					GameTables.sceneWidth = 0;
					break;
				default:
					break;
				}
			}
		} else {
			GameTables.sceneWidth = 0;
		}
		// Key bit 0x40, or a request already latched in mapDirty, keeps mapDirty set and consumes
		// the keys while the state is not 8, 128 or 1073741824; states 131072 and 524288 leave the
		// latch untouched, and the three excluded states clear it.
		if (matchState != 8 && matchState != 128 && matchState != 1073741824
				&& ((GameScreen.pendingKey & 0x40) != 0 || mapDirty)) {
			if (matchState != 131072 && matchState != 524288) {
				GameState.eventFlags[1] = 0;
				mapDirty = true;
				GameScreen.pendingKey = 0;
			}
		} else {
			mapDirty = false;
		}
		// Counts frames with this side as retryCount; the loop below moves each side's bit 4 in
		// frameData[..][0] to follow retryCount, but only after this counter exceeds that side's
		// [2], which loadUnitState() fills from its data.
		GameTables.frameData[retryCount][1]++;
		for (int side = 0; side < 2; side++) {
			if (((GameTables.frameData[side][0] & 4) == 4 && retryCount != side
					|| (GameTables.frameData[side][0] & 4) == 0 && retryCount == side)
					&& GameTables.frameData[retryCount][1] > GameTables.frameData[side][2]) {
				GameTables.frameData[side][0] &= ~4;
				GameTables.frameData[side][0] |= retryCount == side ? 4 : 0;
			}
		}
		// State 1 hosts the pre-play chain 4096 → 1 → 2 → 4 → 8 and then state 2; other
		// selectedItem values cover the pause before queued items (1048576), the queued items 512
		// and 1024, and the unit swap 8388608 → 16777216 → 33554432 ending in 67108864.
		if (matchState == 1) {
			tickArmed = true;
			// Item 4096 moves on to item 1 on the same frame it runs; changeState() gives item 1 a
			// 70-frame timer.
			if (selectedItem == 4096) {
				if ((matchMode == 1 || matchMode == 6) && GameState.gameType != 5) {
					GameState.setHighlight(8, 459);
				}
				// Key bit 0x20 skips the intro: highlight and team states are reset, the selection
				// cleared and the keys consumed.
				if ((GameScreen.pendingKey & 0x20) != 0) {
					GameState.setHighlight(8, 8);
					ResourceInit.setTeamState(0, 1);
					ResourceInit.setTeamState(1, 1);
					BoardRenderer.clearSelection();
					GameScreen.pendingKey = 0;
				}
				ResourceInit.setTeamState(0, 4);
				ResourceInit.setTeamState(1, 4);
				changeState(1, 1, -1, -1);
				if (CameraView.touchActive && stateTimer-- == 0) {
					changeState(1, 1, -1, -1);
				}
			} else if (selectedItem == 1) {
				if ((matchMode == 1 || matchMode == 6) && GameState.gameType != 5) {
					GameState.setHighlight(8, 459);
				}
				if ((GameScreen.pendingKey & 0x20) != 0) {
					GameState.setHighlight(8, 8);
					ResourceInit.setTeamState(0, 1);
					ResourceInit.setTeamState(1, 1);
					BoardRenderer.clearSelection();
					GameScreen.pendingKey = 0;
				}
				// isItemVisible is set by key 16 handling in applyInput() in these states, so a
				// press ends the wait early; otherwise the 70-frame timer from changeState() does.
				if (isItemVisible) {
					BoardRenderer.clearSelection();
					changeState(1, 2, -1, -1);
				}
				if (--stateTimer <= 0) {
					changeState(1, 2, -1, -1);
				}
				GameTables.layerFlags[0] = 8471;
				GameTables.layerFlags[1] = 16007;
				GameTables.layerFlags[2] = 0;
			} else if (selectedItem == 2) {
				BoardRenderer.updateFormation();
				stateTimer--;
				changeState(1, 4, -1, -1);
				GameTables.layerFlags[0] = 8471;
				GameTables.layerFlags[1] = 16007;
				GameTables.layerFlags[2] = 0;
			} else if (selectedItem == 4) {
				// A key 16 press shortens the 50-frame timer from changeState() to one frame.
				if (isItemVisible) {
					stateTimer = 1;
				}
				BoardRenderer.updateFormation();
				if (--stateTimer <= 0) {
					BoardRenderer.clearSelection();
					int firstTaker = 0;
					int index = 10;
					// Scans indices 10 down to 1 for the first record whose [43] is not 2; the
					// second loop takes the next such index below it, so two distinct records get
					// the spots with actions 5 and 6.
					while (index > 0) {
						if (GameTables.layerGrid[retryCount][index][43] == 2) {
							index--;
							continue;
						}
						ResourceInit.placeUnit(GameTables.layerGrid[retryCount][index], retryCount, 7959, 16007, 5);
						firstTaker = index;
						// Besides ordering the move, the position is written directly so both
						// records stand on their spots when item 8 begins.
						GameTables.layerGrid[retryCount][index][0] = 7959;
						GameTables.layerGrid[retryCount][index][1] = 16007;
						break;
					}
					for (int k = 10; k > 0; k--) {
						if (GameTables.layerGrid[retryCount][k][43] != 2 && k != firstTaker) {
							ResourceInit.placeUnit(GameTables.layerGrid[retryCount][k], retryCount, 8983, 16007, 6);
							GameTables.layerGrid[retryCount][k][0] = 8983;
							GameTables.layerGrid[retryCount][k][1] = 16007;
							break;
						}
					}
					changeState(1, 8, -1, -1);
				}
			} else if (selectedItem == 8) {
				if (isItemVisible) {
					kickoffReady = true;
				}
				BoardRenderer.updateFormation();
				// Each branch decrements stateTimer exactly once per frame thanks to short-circuit
				// evaluation; a side with bit 2 must also have pressed key 16 (kickoffReady)
				// before play can start.
				if ((GameTables.frameData[retryCount][0] & 2) == 0 && --stateTimer <= 0
						|| (GameTables.frameData[retryCount][0] & 2) == 2 && --stateTimer <= 0 && kickoffReady) {
					changeState(2, -1, -1, -1);
					MatchRenderer.setTransition(5, 0);
					// The last eligible record is put back to action 0 and the next eligible one
					// below it receives the object through passBall() and action 10; for a side
					// with bit 2 that receiver also becomes the selection.
					int kicker = 0;
					for (int k = 10; k > 0; k--) {
						if (GameTables.layerGrid[retryCount][k][43] != 2) {
							ResourceInit.placeUnit(GameTables.layerGrid[retryCount][k], retryCount, 0, 0, 0);
							kicker = k;
							break;
						}
					}
					int receiver = 10;
					while (receiver > 0) {
						if (GameTables.layerGrid[retryCount][receiver][43] == 2 || receiver == kicker) {
							receiver--;
							continue;
						}
						ResourceInit.passBall(GameTables.layerFlags, GameTables.layerGrid[retryCount][receiver], 1);
						ResourceInit.placeUnit(GameTables.layerGrid[retryCount][receiver], retryCount, 0, 0, 10);
						if ((GameTables.frameData[retryCount][0] & 2) == 2) {
							ResourceInit.selectUnit(GameTables.layerGrid[retryCount][receiver]);
						}
						break;
					}
					kickoffReady = false;
				}
			} else if ((selectedItem & 0x600) != 0) {
				if (--stateTimer <= 0) {
					if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
						int side;
						// The side is chosen from the object's half (layerFlags[1] against 16007)
						// and side 0's orientation bit 1; in mode 1 the other side becomes
						// retryCount.
						if (GameTables.layerFlags[1] < 16007 && (GameTables.frameData[0][0] & 1) == 1
								|| GameTables.layerFlags[1] > 16007 && (GameTables.frameData[0][0] & 1) == 0) {
							side = 0;
						} else {
							side = 1;
						}
						if (matchMode == 1) {
							retryCount = side ^ 1;
						}
						GameTables.layerFlags[0] = 8471;
						GameTables.layerFlags[1] = 16007;
						ResourceInit.setTeamState(0, 1);
						ResourceInit.setTeamState(1, 1);
						// 131072 does not remain current: changeState() redirects at once to the
						// queued pair, here state 1 item 4, unless a pending swap intercepts it.
						changeState(131072, -1, 1, 4);
					} else {
						remainingTime = 1;
					}
				}
			} else if (selectedItem == 1048576) {
				// Post-decrement: changeState() sets 9, so the queued state is entered on the
				// tenth frame.
				if (stateTimer-- <= 0) {
					changeState(screenHeight, menuIndex, -1, -1);
				}
			} else if (selectedItem == 32) {
				clockRuns = true;
			} else if (selectedItem == 8388608) {
				// The swap pause lasts five frames from the timer changeState() sets, then the
				// outgoing record starts leaving.
				if (--stateTimer <= 0) {
					changeState(1, 16777216, -1, -1);
				}
			} else if (selectedItem != 16777216 && selectedItem != 33554432) {
				// Item 67108864 resumes the state saved in combo, stageNumber, shotCount and
				// hitCount once its 5-frame timer runs out.
				if (selectedItem == 67108864 && --stateTimer <= 0) {
					changeState(combo, stageNumber, shotCount, hitCount);
				}
			} else {
				// The swap pair sits in colorTable at spriteX (incoming) and spriteCount
				// (outgoing), set up by changeState() for item 8388608; the incoming record is
				// animated for whichever side findActiveSide() returns.
				int[] incoming = GameTables.colorTable[GameTables.spriteX];
				int[] outgoing = GameTables.colorTable[GameTables.spriteCount];
				int side = findActiveSide();
				short[] teamData = GameTables.frameData[side];
				UnitUpdater.updateUnit(incoming, teamData, side);
				ResourceInit.refreshUnit(incoming);
				ResourceInit.setUnitSide(incoming, side);
				MatchRenderer.advanceFrame(incoming);
				if (selectedItem == 16777216) {
					// changeState() sent the outgoing record toward x -2560, so a negative x means
					// it has gone and the second swap step may start.
					if (outgoing[0] < 0) {
						changeState(1, 33554432, -1, -1);
					}
				} else {
					// The swap completes when the incoming record is outside the visible frame or
					// has reached its target held in [18] and [19].
					CameraView.projectToScreen(incoming[0], incoming[1], incoming[2]);
					int screenX = CameraView.screenPos[0] - CameraView.cameraX;
					int screenY = CameraView.screenPos[1] - CameraView.cameraY;
					int halfW = CameraView.tileWidth;
					int halfH = CameraView.tileHeight;
					if (screenX + halfW < 0 || screenX - halfW > CameraView.frameWidth || screenY + halfH < 0
							|| screenY - halfH > CameraView.pieceSize
							|| incoming[0] == incoming[18] && incoming[1] == incoming[19]) {
						// The board slot recorded for the outgoing record (spriteY) trades flag
						// 0x10 for 0x40, and the incoming record's slot (spriteFrame) loses 0x20.
						GameState.boardCells[0][GameTables.spriteY * 3 + 2][0] &= ~0x10;
						GameState.boardCells[0][GameTables.spriteY * 3 + 2][0] |= 0x40;
						GameState.boardCells[0][GameTables.spriteFrame * 3 + 2][0] &= ~0x20;
						// The incoming record takes the outgoing one's index [13] in layerGrid,
						// and every role field that pointed at the outgoing record is repointed,
						// so later states see the new record.
						GameTables.layerGrid[side][incoming[13]] = incoming;
						if (pieceCounts == outgoing) {
							pieceCounts = incoming;
						}
						if (pieceTypes == outgoing) {
							pieceTypes = incoming;
						}
						if (moveHistory == outgoing) {
							moveHistory = incoming;
						}
						if (enemyStates == outgoing) {
							enemyStates = incoming;
						}
						if (pieceFlags == outgoing) {
							pieceFlags = incoming;
						}
						if (pieceXs == outgoing) {
							pieceXs = incoming;
						}
						if (pieceYs == outgoing) {
							pieceYs = incoming;
						}
						if (pieceRotations == outgoing) {
							pieceRotations = incoming;
						}
						if (pieceColors == outgoing) {
							pieceColors = incoming;
						}
						if (pieceSizes == outgoing) {
							pieceSizes = incoming;
						}
						if (tileIndexes == outgoing) {
							tileIndexes = incoming;
						}
						// Another pending swap restarts the pause; otherwise item 67108864
						// restores the saved state after its timer.
						if (hasNewUnits()) {
							int savedScreen = combo;
							int savedItem = stageNumber;
							int savedHeight = shotCount;
							int savedIndex = hitCount;
							combo = savedScreen;
							stageNumber = savedItem;
							shotCount = savedHeight;
							hitCount = savedIndex;
							changeState(1, 8388608, -1, -1);
						} else {
							changeState(1, 67108864, -1, -1);
						}
					}
				}
			}
		} else if (matchState == 2) {
			clockRuns = true;
			// ballTimer is left alone once negative; the flags clear only on the frame it crosses
			// from 0 to -1 while layerFlags[10] has 0x8000.
			if (GameTables.ballTimer >= 0 && --GameTables.ballTimer < 0 && (GameTables.layerFlags[10] & 0x8000) != 0) {
				GameTables.layerFlags[10] = 0;
				GameTables.prevBall[10] &= 0xf7ffffff;
			}
			if ((GameTables.layerFlags[10] & 0x100) != 0) {
				// layerFlags[14] packs the last record to touch the object as index << 1 | side;
				// 7, for example, names index 3 of side 1.
				int toucher = GameTables.layerFlags[14];
				int[] unit = GameTables.layerGrid[toucher & 1][toucher >> 1];
				int touchSide = toucher & 1;
				scrollOffset = toucher & 1;
				frameCounter = toucher >> 1;
				// Index 0 with tileIndexes set credits tileIndexes instead, for the opposite side.
				if (toucher >> 1 == 0 && tileIndexes != null) {
					unit = tileIndexes;
					scrollOffset ^= 1;
					frameCounter = tileIndexes[13];
				}
				playSound(2);
				if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
					// unit[53] is 0 or 128 by side orientation (startPeriod()), so this compares
					// the object's half with the toucher's direction and queues item 1024 or 512,
					// each reached after the 1048576 pause.
					if (GameTables.layerFlags[1] < 16007 && unit[53] == 0 || GameTables.layerFlags[1] > 16007 && unit[53] == 128) {
						changeState(1, 1048576, 1, 1024);
						if ((GameTables.frameData[toucher & 1][0] & 2) == 2) {
							GameTables.tileRows[unit[45]][8]++;
						}
					} else {
						changeState(1, 1048576, 1, 512);
						// Re-encodes the toucher with the chosen record's own index, which also
						// covers the tileIndexes substitution above.
						GameTables.layerFlags[14] = unit[13] << 1 | touchSide;
					}
				}
				ResourceInit.selectUnit(null);
				pieceCounts = null;
				pieceTypes = null;
			} else {
				GameTables.frameData[retryCount][7]++;
				// foulDelay runs down once per play frame; at zero cursorY 2 or 4 ends the turn
				// through endTurn(), and 3 queues state 65536 behind a 131072 redirect.
				if (foulDelay > 0 && --foulDelay == 0) {
					if (cursorY == 2 || cursorY == 4) {
						endTurn(cursorY, true);
					}
					if (cursorY == 3) {
						changeState(131072, -1, 65536, -1);
					}
				}
				if ((frameTick & 3) == 2) {
					int humanSide = 0;
					int needSwitch;
					// needSwitch is decided once here: never during a GameTimer run; yes when
					// retryCount is not humanSide and the selection (zOffsets) lies more than 4096
					// from the object, when nothing is selected, or when flag 0x80 is clear;
					// otherwise by the selection's state, distance [27] and bearing [26].
					decide: {
						if (GameTimer.phase == 1) {
							needSwitch = 0;
						} else {
							if ((GameTables.frameData[0][0] & 2) == 0) {
								humanSide = 1;
							}
							if (retryCount != humanSide && GameTables.zOffsets != null) {
								int dx = GameTables.zOffsets[0] - GameTables.layerFlags[0];
								int dy = GameTables.zOffsets[1] - GameTables.layerFlags[1];
								if (MathUtil.sqrt(dx * dx + dy * dy) > 4096) {
									needSwitch = 1;
									break decide;
								}
							}
							if (GameTables.zOffsets == null || (GameTables.layerFlags[10] & 0x80) == 0) {
								needSwitch = 1;
							} else {
								int state = GameTables.zOffsets[22];
								if (retryCount == humanSide && state != 0) {
									needSwitch = 0;
								} else if (isGameOver || GameTables.zOffsets[24] > 0 && GameTables.zOffsets[22] != 32) {
									needSwitch = 1;
								} else {
									// Folds the bearing gap onto 0..128: with [26] = 200 the
									// turned bearing is (200 + 128) & 0xff = 72, and against a
									// motion angle of 10 the gap is 62, under the 64 limit.
									int ballAngle = MathUtil.atanRatio(GameTables.layerFlags[3], GameTables.layerFlags[4]);
									int dist = GameTables.zOffsets[27];
									int angleGap;
									if ((angleGap = (GameTables.zOffsets[26] + 128 & 0xff) - ballAngle) < 0) {
										angleGap = -angleGap;
									}
									if (angleGap > 128) {
										angleGap = 256 - angleGap;
									}
									if (dist < 19 && angleGap < 64) {
										needSwitch = 0;
									} else if (GameTables.yOffsets != null) {
										int facing = GameTables.zOffsets[26] & 0xff;
										// Orientation bit 1 decides which bearings count as facing
										// forward; forward-facing selections are kept up to
										// distance 38, others only below 23.
										if ((GameTables.frameData[retryCount][0] & 1) == 1 && (facing > 192 || facing < 64)
												|| (GameTables.frameData[retryCount][0] & 1) == 0 && facing <= 192 && facing >= 64) {
											if (dist < 39) {
												needSwitch = 0;
											} else {
												needSwitch = 1;
											}
										} else if (dist < 23) {
											needSwitch = 0;
										} else {
											needSwitch = 1;
										}
									} else {
										needSwitch = 1;
									}
								}
							}
						}
					}
					if (needSwitch != 0) {
						// candidates as {distance, index}
						int[] best = {1000, -1};
						int[] ahead = {1000, -1};
						int[] behind = {1000, -1};
						int[] nearest = {1000, -1};
						int ballAngle = MathUtil.atanRatio(GameTables.layerFlags[3], GameTables.layerFlags[4]);
						// team follows the same rule as humanSide: side 1 when side 0 lacks bit 2.
						int team = 0;
						if ((GameTables.frameData[0][0] & 2) == 0) {
							team = 1;
						}
						// Eligible records are idle ([24] not positive, or state 69), not in
						// states 37 or 38, without [43] equal to 2, and, after isGameOver was set
						// by a key 16 tap, not the current selection.
						for (int k = 1; k < 11; k++) {
							int[] unit;
							if (((unit = GameTables.layerGrid[team][k])[24] <= 0 || unit[22] == 69) && unit[22] != 38 && unit[22] != 37
									&& unit[43] != 2 && (!isGameOver || GameTables.zOffsets == null || k != GameTables.zOffsets[13])) {
								int dist;
								int angle;
								// During curved flight (0x20) distance and bearing are measured to
								// the path's last control point, scaled by 4 because
								// interpolateBezier() outputs four times the control coordinates.
								if ((GameTables.layerFlags[10] & 0x20) == 0) {
									dist = unit[27];
									angle = unit[26] + 128 & 0xff;
								} else {
									int dx = (GameTables.levelGrid[0][9] << 2) - unit[0] >> 8;
									int dy = (GameTables.levelGrid[0][10] << 2) - unit[1] >> 8;
									dist = MathUtil.sqrt(dx * dx + dy * dy);
									angle = MathUtil.atanRatio(dx, dy);
								}
								int gap;
								if ((gap = angle - ballAngle) < 0) {
									gap = -gap;
								}
								if (gap > 128) {
									gap = 256 - gap;
								}
								// best ends up as the closest record under distance 19 whatever
								// its bearing; the rest fall into ahead (forward-facing, under 39)
								// or behind (under 23), and nearest tracks the overall minimum.
								if (dist < best[0] && dist < 19 && gap < 64) {
									best[0] = dist;
									best[1] = k;
								} else if (dist < best[0] && dist < 19) {
									best[0] = dist;
									best[1] = k;
								} else {
									int facing = unit[26] & 0xff;
									if ((GameTables.frameData[retryCount][0] & 1) == 1 && (facing > 192 || facing < 64)
											|| (GameTables.frameData[retryCount][0] & 1) == 0 && facing <= 192 && facing >= 64) {
										if (dist < 39 && dist < ahead[0]) {
											ahead[0] = dist;
											ahead[1] = k;
										}
									} else if (dist < 23 && dist < behind[0]) {
										behind[0] = dist;
										behind[1] = k;
									}
								}
								if (dist < nearest[0]) {
									nearest[0] = dist;
									nearest[1] = k;
								}
							}
						}
						// The new selection is applied only when team has bit 2, preferring best,
						// then ahead, behind and nearest; zOffsets, if not in state 13 or 10, is
						// then given action 13.
						if ((GameTables.frameData[team][0] & 2) == 2) {
							if (best[1] > 0) {
								ResourceInit.selectUnit(GameTables.layerGrid[team][best[1]]);
							} else if (ahead[1] > 0) {
								ResourceInit.selectUnit(GameTables.layerGrid[team][ahead[1]]);
							} else if (behind[1] > 0) {
								ResourceInit.selectUnit(GameTables.layerGrid[team][behind[1]]);
							} else if (nearest[1] > 0) {
								ResourceInit.selectUnit(GameTables.layerGrid[team][nearest[1]]);
							}
							if (GameTables.zOffsets != null && GameTables.zOffsets[22] != 13 && GameTables.zOffsets[22] != 10) {
								ResourceInit.placeUnit(GameTables.zOffsets, team, 0, 0, 13);
							}
						}
						// Any switch consumes isGameOver.
						isGameOver = false;
					}
				}
				// Outside attempt modes, clearUnits() and updatePositions() run on frames 3 and 6
				// of every eight.
				if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
					if ((frameTick & 7) == 3) {
						BoardRenderer.clearUnits();
					} else if ((frameTick & 7) == 6) {
						BoardRenderer.updatePositions();
					}
				}
			}
		} else if (matchState == 4) {
			ResourceInit.selectUnit(null);
			if (--stateTimer <= 0) {
				if (menuIndex != 131072 && screenHeight != 67108864) {
					if (cursorY == 4) {
						changeState(524288, -1, screenHeight, menuIndex);
					} else if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
						changeState(screenHeight, menuIndex, -1, -1);
					} else {
						remainingTime = 1;
					}
				} else {
					changeState(131072, -1, screenHeight, menuIndex);
				}
			}
		} else if (matchState == 16777216) {
			tickArmed = true;
			if (pieceCounts != null && pieceCounts[22] != 36 && pieceCounts[22] != 1) {
				ResourceInit.placeUnit(pieceCounts, -1, 0, 0, 0);
			}
			if (moveHistory[22] == 12) {
				changeState(32, -1, -1, -1);
			}
		} else if (matchState == 32) {
			int savedTarget = cellX;
			int[] savedUnit = pieceCounts;
			// computeTargets() overwrites cellX and pieceCounts with the nearest teammate; the
			// previous choice is saved around it so a pick made with advanceTarget() survives the
			// per-frame refresh.
			computeTargets(moveHistory);
			// drop neighbour links that are too far from the thrower
			for (int k = 1; k < 11; k++) {
				if (tileTargets[k << 2] != -1) {
					int[] unit = GameTables.layerGrid[retryCount][tileTargets[k << 2]];
					if (MathUtil.distSquared(moveHistory, unit) > 7680 * 7680) {
						tileTargets[k << 2] = -1;
					}
				}
				if (tileTargets[(k << 2) + 1] != -1) {
					int[] unit = GameTables.layerGrid[retryCount][tileTargets[(k << 2) + 1]];
					if (MathUtil.distSquared(moveHistory, unit) > 7680 * 7680) {
						tileTargets[(k << 2) + 1] = -1;
					}
				}
				if (tileTargets[(k << 2) + 3] != -1) {
					int[] unit = GameTables.layerGrid[retryCount][tileTargets[(k << 2) + 3]];
					if (MathUtil.distSquared(moveHistory, unit) > 7680 * 7680) {
						tileTargets[(k << 2) + 3] = -1;
					}
				}
				if (tileTargets[(k << 2) + 2] != -1) {
					int[] unit = GameTables.layerGrid[retryCount][tileTargets[(k << 2) + 2]];
					if (MathUtil.distSquared(moveHistory, unit) > 7680 * 7680) {
						tileTargets[(k << 2) + 2] = -1;
					}
				}
			}
			cellX = savedTarget;
			pieceCounts = savedUnit;
			// The aim point follows the currently chosen receiver.
			scoreTable[0] = pieceCounts[0];
			scoreTable[1] = pieceCounts[1];
		} else if (matchState == 16) {
			// State 16 returns to play as soon as the object's x lies strictly between 1 and
			// 16941.
			if (GameTables.layerFlags[0] > 1 && GameTables.layerFlags[0] < 16941) {
				changeState(2, -1, -1, -1);
			}
		} else if (matchState == 64) {
			if (selectedItem == 131072) {
				tickArmed = true;
				if (moveHistory != null && moveHistory[22] == 12) {
					changeState(64, 262144, -1, -1);
				}
			} else if (selectedItem == 262144) {
				if ((GameTables.frameData[retryCount][0] & 2) == 0) {
					// A side without bit 2 aims at the nearest teammate other than the taker,
					// clamped into a band of the second coordinate that depends on the object's
					// half and into x 3840..13102.
					int[] unit = findNearestUnitExcluding(scoreTable, retryCount, 0, moveHistory);
					scoreTable[0] = unit[0];
					scoreTable[1] = unit[1];
					if (GameTables.layerFlags[1] < 16007) {
						scoreTable[1] = MathUtil.smaller(scoreTable[1], 6400);
						scoreTable[1] = MathUtil.larger(scoreTable[1], 100);
					} else {
						scoreTable[1] = MathUtil.smaller(scoreTable[1], 31915);
						scoreTable[1] = MathUtil.larger(scoreTable[1], 25615);
					}
					scoreTable[0] = MathUtil.larger(scoreTable[0], 3840);
					scoreTable[0] = MathUtil.smaller(scoreTable[0], 13102);
				} else {
					// A side with bit 2 aims at the receiver picked with advanceTarget().
					pieceTypes = GameTables.layerGrid[retryCount][cellX];
					scoreTable[0] = pieceTypes[0];
					scoreTable[1] = pieceTypes[1];
				}
			} else if (selectedItem == 524288 && --stateTimer <= 0) {
				changeState(2, -1, -1, -1);
			}
		} else if (matchState == 4096) {
			GameState.setHighlight(8, 8);
		} else if (matchState == 268435456) {
			// State 268435456 waits for the taker; the follow-up queued behind state 8192 is 2048
			// when the stored spot passes isInFireZone() for a side with bit 2, 4096 otherwise.
			tickArmed = true;
			if (moveHistory != null && moveHistory[22] == 12) {
				if (isInFireZone() && (GameTables.frameData[retryCount][0] & 2) == 2) {
					changeState(8192, -1, 2048, -1);
				} else {
					changeState(8192, -1, 4096, -1);
				}
			}
		} else if ((matchState & 0x24000100) != 0) {
			BoardRenderer.clearUnits();
			if (matchState == 536870912) {
				clockRuns = true;
			}
		} else if (matchState == 8192) {
			// A side without bit 2 keeps, as aim and pieceCounts, the teammate other than the
			// taker whose second coordinate is furthest in its forward direction, as a running
			// maximum or minimum over indices 1..10.
			if ((GameTables.frameData[retryCount][0] & 2) == 0) {
				for (int k = 1; k < 11; k++) {
					if (GameTables.layerGrid[retryCount][k] != moveHistory
							&& ((GameTables.frameData[retryCount][0] & 1) == 0 && GameTables.layerGrid[retryCount][k][1] > scoreTable[1]
							|| (GameTables.frameData[retryCount][0] & 1) == 1 && GameTables.layerGrid[retryCount][k][1] < scoreTable[1])) {
						scoreTable[0] = GameTables.layerGrid[retryCount][k][0];
						scoreTable[1] = GameTables.layerGrid[retryCount][k][1];
						pieceCounts = GameTables.layerGrid[retryCount][k];
					}
				}
			} else if (isInFireZone()) {
				// eventFlags[104] limits the message to once, for the active side only.
				if (GameState.eventFlags[104] == 0 && findActiveSide() == retryCount) {
					MatchRenderer.showMessage(511, 0);
					GameState.eventFlags[104] = 1;
				}
				// While a direction key is held (cellTime from applyInput()), the aim creeps each
				// frame: key 1 with the aim below 16007 subtracts itemSlotsX[1] = -65, adding 65
				// to x; x is then kept in 7447..9495 and height scoreTable[2] in 0..687.
				if (cellTime > 0) {
					if (scoreTable[1] < 16007) {
						scoreTable[0] -= itemSlotsX[cellTime];
					} else {
						scoreTable[0] += itemSlotsX[cellTime];
					}
					scoreTable[2] += itemSlotsY[cellTime];
					scoreTable[0] = MathUtil.larger(scoreTable[0], 7447);
					scoreTable[0] = MathUtil.smaller(scoreTable[0], 9495);
					scoreTable[2] = MathUtil.larger(scoreTable[2], 0);
					scoreTable[2] = MathUtil.smaller(scoreTable[2], 687);
					clockRuns = false;
				}
			} else {
				pieceCounts = GameTables.layerGrid[retryCount][cellX];
				scoreTable[0] = pieceCounts[0];
				scoreTable[1] = pieceCounts[1];
			}
			if (scoreTable[2] > 0) {
			}
		} else if (matchState == 1024 && selectedItem == 8192) {
			// Once the taker reaches state 12 the sub-state becomes 16384 with 1024/5 queued.
			// Until then it is sent toward a point 1536 from the object toward 16007, every frame
			// outside attempt modes and after the timer in them.
			if (bonusTable != null && bonusTable[22] == 12) {
				changeState(1024, 16384, 1024, 5);
			} else if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4) || stateTimer-- <= 0) {
				ResourceInit.placeUnit(bonusTable, -1, GameTables.layerFlags[0],
						GameTables.layerFlags[1] + (GameTables.layerFlags[1] < 16007 ? 1536 : -1536), 11);
			}
		} else if (matchState == 1024 && selectedItem == 16384) {
			// One-time messages are keyed by eventFlags 102 (normal) or 100 (attempt modes, which
			// also apply one half-size nudge). The aiming side nudges from held keys; when the
			// active side is not retrying, setSlotIndex 3 and isPlayerDead2 are raised instead.
			if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
				if (GameState.eventFlags[102] == 0 && findActiveSide() == retryCount) {
					MatchRenderer.showMessage(511, 0);
					GameState.eventFlags[102] = 1;
				}
			} else if (GameState.eventFlags[100] == 0 && findActiveSide() == retryCount) {
				MatchRenderer.showMessage(511, 0);
				GameState.eventFlags[100] = 1;
				if (scoreTable[1] < 16007) {
					scoreTable[0] -= itemSlotsX[cellTime] >> 1;
				} else {
					scoreTable[0] += itemSlotsX[cellTime] >> 1;
				}
				scoreTable[2] += itemSlotsY[cellTime];
				scoreTable[0] = MathUtil.larger(scoreTable[0], 7447);
				scoreTable[0] = MathUtil.smaller(scoreTable[0], 9495);
				scoreTable[2] = MathUtil.larger(scoreTable[2], 0);
				scoreTable[2] = MathUtil.smaller(scoreTable[2], 687);
			}
			if (retryCount == findActiveSide()) {
				if (cellTime > 0) {
					if (scoreTable[1] < 16007) {
						scoreTable[0] -= itemSlotsX[cellTime] >> 1;
					} else {
						scoreTable[0] += itemSlotsX[cellTime] >> 1;
					}
					scoreTable[2] += itemSlotsY[cellTime];
					scoreTable[0] = MathUtil.larger(scoreTable[0], 7447);
					scoreTable[0] = MathUtil.smaller(scoreTable[0], 9495);
					scoreTable[2] = MathUtil.larger(scoreTable[2], 0);
					scoreTable[2] = MathUtil.smaller(scoreTable[2], 687);
				}
			} else {
				GameTables.setSlotIndex = 3;
				isPlayerDead2 = true;
			}
			clockRuns = false;
		} else if (matchState == 1024 && selectedItem == 32768) {
			// Key 0x20 returns to aiming only while no GameTimer run is active (phase 0).
			if ((GameScreen.pendingKey & 0x20) != 0 && GameTimer.phase == 0) {
				changeState(1024, 16384, -1, -1);
			}
		} else if (matchState == 2048) {
			// Key 0x20 is accepted while the timer is idle (phase 0) or expired (phase 2).
			if ((GameScreen.pendingKey & 0x20) != 0 && (GameTimer.phase == 0 || GameTimer.phase == 2)) {
				changeState(8192, -1, 2048, -1);
			}
		} else if (matchState == 128) {
			// State 128 freezes: stateTimer is pinned at 100 and the clock stopped; keys 0x50
			// leave the match to screen phase 3, key 0x20 toggles scenes 2 and 7.
			stateTimer = 100;
			clockRuns = false;
			GameState.repaintCount = 1;
			if ((GameScreen.pendingKey & 0x50) != 0) {
				GameState.selectedItem = -1;
				GameState.menuOpen = false;
				clearLockedCells();
				GameScreen.setPhase(3);
			} else if ((GameScreen.pendingKey & 0x20) != 0) {
				GameScreen.pendingKey = 0;
				switch (GameState.currentScreen) {
				case 2:
					GameScreenLogic.setScene(7);
					break;
				case 7:
					GameScreenLogic.setScene(2);
					break;
				default:
					break;
				}
			}
		} else if (matchState == 8) {
			// State 8 acts once, when the 20-frame timer from changeState() reaches zero.
			if (--stateTimer == 0) {
				int recovery;
				// Every valueTable entry recovers 1250 after odd periods and 312 after even ones,
				// capped at 5000: 4800 after period 1 becomes 5000.
				if ((matchPeriod & 1) == 1) {
					recovery = 1250;
				} else {
					recovery = 312;
				}
				for (int k = 0; k < 256; k++) {
					GameState.valueTable[k] += recovery;
					GameState.valueTable[k] = MathUtil.smaller(GameState.valueTable[k], 5000);
				}
				// Periods 0 and 2 always continue to the next screen; after other periods only
				// mode 1 with game type 3, 2, or 1 with roundType 1 may continue on a level score,
				// and other cases finish with 1073741824.
				if (matchPeriod != 0 && matchPeriod != 2) {
					if (matchMode == 1 && (GameState.gameType == 3 || GameState.gameType == 2 || GameState.gameType == 1 && GameState.roundType == 1)) {
						int continueMatch = 0;
						int finishMatch = 0;
						// Level scores with extraTimeRule set: period 1 continues for rules 1 to
						// 3, rule 2 jumping to period 3; in period 3 rule 1 finishes and other
						// rules continue. A non-level score, or rule 0, finishes.
						if (extraTimeRule != 0 && GameTables.frameData[0][6] == GameTables.frameData[1][6]) {
							if (matchPeriod == 1 && (extraTimeRule == 1 || extraTimeRule == 3)) {
								continueMatch = 1;
							} else if (matchPeriod == 1 && extraTimeRule == 2) {
								matchPeriod = 3;
								continueMatch = 1;
							} else if (matchPeriod == 3 && extraTimeRule == 1) {
								finishMatch = 1;
							} else if (matchPeriod == 3) {
								continueMatch = 1;
							}
						} else {
							finishMatch = 1;
						}
						if (finishMatch != 0) {
							changeState(1073741824, -1, -1, -1);
						}
						if (continueMatch != 0) {
							GameScreen.setPhase(7);
							GameState.eventFlags[1] = 1;
							GameScreenLogic.setScene(2);
							mapDirty = true;
						}
					} else {
						changeState(1073741824, -1, -1, -1);
					}
				} else {
					GameScreen.setPhase(7);
					GameState.eventFlags[1] = 1;
					GameScreenLogic.setScene(2);
					mapDirty = true;
				}
				GameScreen.pendingKey = 0;
			}
		} else if (matchState == 1073741824) {
			// The 30-frame timer plays sound 1 at 20 when the active side's [6] is higher, 2
			// otherwise; bookkeeping and exit wait until the timer is out and
			// CameraView.levelWidth is 5.
			if (stateTimer == 20) {
				if (GameTables.frameData[findActiveSide()][6] > GameTables.frameData[findActiveSide() ^ 1][6]) {
					playSound(1);
				} else {
					playSound(2);
				}
			}
			if (--stateTimer <= 0 && CameraView.levelWidth == 5) {
				if (matchMode == 3) {
					GameScreen.selectedItem = -1;
					GameState.menuOpen = false;
					clearLockedCells();
					GameScreen.setPhase(3);
				} else {
					for (int side = 0; side < 2; side++) {
						if ((GameTables.frameData[side][0] & 2) == 2) {
							// A side with bit 2 whose opponent's [6] is 0 adds one to
							// tileRows[..][9] for all 18 entries.
							if (GameTables.frameData[side ^ 1][6] == 0) {
								for (int k = 0; k < 18; k++) {
									GameTables.tileRows[k][9]++;
								}
							}
							int team = side;
							int bestRating = 0;
							// recordStats() covers the ten field records and the outgoing record
							// of every completed swap (colorTable at even indices below firstRow ×
							// 2).
							for (int k = 1; k < 11; k++) {
								ResourceInit.recordStats(GameTables.layerGrid[team][k]);
							}
							for (int k = 0; k < GameState.firstRow; k++) {
								ResourceInit.recordStats(GameTables.colorTable[k << 1]);
							}
							int bestPlayer = 0;
							// bestPlayer is the entry with the highest tileRows[..][10], ties
							// going to the lower index; with all values at or below 0 it stays 0.
							for (int k = 0; k < 18; k++) {
								if (GameTables.tileRows[k][10] > bestRating) {
									bestRating = GameTables.tileRows[k][10];
									bestPlayer = k;
								}
							}
							GameTables.selectedIndex = bestPlayer;
						}
					}
					if (GameState.gameType != 1 && GameState.gameType != 3) {
						GameScreen.selectedItem = 2;
					} else {
						if (GameState.gameType == 1) {
							GameScreen.selectedItem = 37;
						} else {
							GameScreen.selectedItem = 24;
						}
						for (int k = 0; k < 18; k++) {
							// A player counts as having played if its index matches [45] of any of
							// the active side's eleven records or of any swap record; players who
							// did not play are reset to 5000.
							int player = k;
							int side = findActiveSide();
							int played = 0;
							for (int u = 0; u < 11; u++) {
								if (player == GameTables.layerGrid[side][u][45]) {
									played = 1;
								}
							}
							for (int u = 0; u < GameState.firstRow << 1; u++) {
								if (player == GameTables.colorTable[u][45]) {
									played = 1;
								}
							}
							if (played == 0) {
								GameState.valueTable[k] = 5000;
							}
							// Bits 3..5 and 6..8 of flagTable[k] are counters that drop by one per
							// finished match and clear when they reach 1: a value 2 becomes 1, and
							// 1 becomes 0.
							int banGames = (GameState.flagTable[k] & 0x38) >> 3;
							GameState.flagTable[k] &= ~0x38;
							if (banGames > 1) {
								banGames--;
								GameState.flagTable[k] |= banGames << 3;
							}
							int restGames = (GameState.flagTable[k] & 0x1c0) >> 6;
							GameState.flagTable[k] &= ~0x1c0;
							if (restGames > 1) {
								restGames--;
								GameState.flagTable[k] |= restGames << 6;
							}
							GameState.flagTable[k + 40] = 0;
						}
						// flagTable 61..72 keep the largest [6] of the other side, the largest of
						// the active side, and the largest margins each way with both values, each
						// stamped with flagTable[60].
						if (GameState.flagTable[61] < GameTables.frameData[findActiveSide() ^ 1][6]) {
							GameState.flagTable[61] = GameTables.frameData[findActiveSide() ^ 1][6];
							GameState.flagTable[62] = GameState.flagTable[60];
						}
						if (GameState.flagTable[63] < GameTables.frameData[findActiveSide()][6]) {
							GameState.flagTable[63] = GameTables.frameData[findActiveSide()][6];
							GameState.flagTable[64] = GameState.flagTable[60];
						}
						if (GameTables.frameData[findActiveSide() ^ 1][6] > GameTables.frameData[findActiveSide()][6]
								&& GameState.flagTable[65] < GameTables.frameData[findActiveSide() ^ 1][6] - GameTables.frameData[findActiveSide()][6]) {
							GameState.flagTable[65] = GameTables.frameData[findActiveSide() ^ 1][6] - GameTables.frameData[findActiveSide()][6];
							GameState.flagTable[68] = GameState.flagTable[60];
							GameState.flagTable[66] = GameTables.frameData[findActiveSide() ^ 1][6];
							GameState.flagTable[67] = GameTables.frameData[findActiveSide()][6];
						}
						if (GameTables.frameData[findActiveSide()][6] > GameTables.frameData[findActiveSide() ^ 1][6]
								&& GameState.flagTable[69] < GameTables.frameData[findActiveSide()][6] - GameTables.frameData[findActiveSide() ^ 1][6]) {
							GameState.flagTable[69] = GameTables.frameData[findActiveSide()][6] - GameTables.frameData[findActiveSide() ^ 1][6];
							GameState.flagTable[72] = GameState.flagTable[60];
							GameState.flagTable[70] = GameTables.frameData[findActiveSide() ^ 1][6];
							GameState.flagTable[71] = GameTables.frameData[findActiveSide()][6];
						}
						GameState.flagTable[73] = GameTables.selectedIndex;
						// savedStamina is assigned the valueTable array itself, so both names
						// refer to the same entries when saved.
						GameState.savedStamina = GameState.valueTable;
						GameState.saveIntTable(GameState.flagTable, 256, GameState.menuFrom, false);
						GameState.saveIntTable(GameState.savedStamina, 18, GameState.menuTo, false);
					}
					// Mode 1 outside game type 5 moves to the frozen state 128; otherwise the
					// screen exits only after stateTimer passes -100, roughly a hundred frames
					// after it reached zero.
					if (matchMode == 1 && GameState.gameType != 5) {
						changeState(128, -1, -1, -1);
					} else if (stateTimer < -100) {
						GameState.menuOpen = false;
						clearLockedCells();
						GameScreen.setPhase(3);
					}
				}
			}
		} else {
			// Waits for isItemVisible (key 64 in applyInput()) before entering the queued pair;
			// 262144 enters it at once.
			if (matchState == 131072 || matchState == 524288) {
				clockRuns = false;
				if (isItemVisible) {
					changeState(screenHeight, menuIndex, 2, -1);
				}
				return;
			}
			if (matchState == 262144) {
				changeState(screenHeight, menuIndex, 2, -1);
				return;
			}
			// The timer only counts down while enemyTypes[22] is not 75, then play resumes through
			// endTurn(2, false).
			if (matchState == 65536 && enemyTypes[22] != 75 && --stateTimer <= 0) {
				endTurn(2, false);
			}
		}
		if (matchMode == 4 && remainingTime > 0) {
			remainingTime--;
		}
		// Attempt modes: when remainingTime (20 frames after recordOutcome()) runs out, the next
		// attempt begins; selectedIndex counts attempts taken and [15] holds each side's
		// successes, copied into [6].
		if ((matchMode == 3 || matchMode == 1 && matchPeriod == 4) && remainingTime > 0 && --remainingTime == 0) {
			selectedIndex++;
			if (matchMode == 3 || matchMode == 1 && matchPeriod == 4) {
				GameTables.frameData[0][6] = GameTables.frameData[0][15];
				GameTables.frameData[1][6] = GameTables.frameData[1][15];
			}
			// Side 0 takes the even attempts, so after n attempts side 1 has 5 − n/2 left and side
			// 0 has 5 − (n+1)/2. After 7 attempts at 4 to 1, side 0 leads by more than side 1's 2
			// remaining and the match ends; from 10 on it ends after each even attempt with
			// unequal totals.
			if (selectedIndex >= 10 && (selectedIndex & 1) == 0 && GameTables.frameData[0][15] != GameTables.frameData[1][15]
					|| selectedIndex < 10 && (GameTables.frameData[0][15] > GameTables.frameData[1][15] + (5 - selectedIndex / 2)
					|| GameTables.frameData[1][15] > GameTables.frameData[0][15] + (5 - (selectedIndex + 1) / 2))) {
				changeState(1073741824, -1, -1, -1);
			} else {
				// Otherwise the object returns to its fixed spot and cycleTurn() sets up the next
				// taker.
				GameTables.layerFlags[0] = 8471;
				GameTables.layerFlags[1] = 29207;
				GameTables.layerFlags[10] = 0;
				ResourceInit.initPlayer(GameTables.layerFlags);
				cycleTurn();
			}
		}
		if (matchMode == 4 || matchMode == 3 || matchMode == 1 && matchPeriod == 4) {
			clockRuns = false;
		}
		if (clockRuns && updateClock() > 0) {
			// Past the period length the end is postponed while the object lies beyond 24011, or
			// below 8003, depending on the parity of the retrying side's [10] count (raised by
			// endTurn()); more than five minutes over forces the end except in state 1024, and
			// object flags 0x140 hold it off for this frame.
			int endPeriod = (GameTables.frameData[retryCount][10] & 1) == 0 && GameTables.layerFlags[1] - 24011 > 0
					|| (GameTables.frameData[retryCount][10] & 1) == 1 && GameTables.layerFlags[1] - 8003 < 0 ? 0 : 1;
			if (matchMinute - periodLength > 5 && matchState != 1024) {
				endPeriod = 1;
			}
			if ((GameTables.layerFlags[10] & 0x140) != 0) {
				endPeriod = 0;
			}
			if (endPeriod != 0) {
				changeState(8, -1, -1, -1);
			}
		}
		// Nothing moves in state 128; resolveCollisions() consumes the mapData counts collected
		// this frame.
		if (matchState != 128) {
			updatePhysics();
			resolveCollisions();
		}
		ResourceInit.commitFrame();
		if (matchState != 128 && matchState != 2) {
			ResourceInit.flushFrame();
		}
		// tileArgB is the turn cooldown loaded by steerToward() with 3 or 5 frames.
		if (tileArgB > 0) {
			tileArgB--;
		}
		// layerFlags[16] counts frames the object sits still in play (contacts reset it); after 60
		// frames, or 10 without flag 0x80, or at once with 0x800 or 0x8000, each side sends a
		// record to it.
		if (matchState == 2 && MathUtil.abs(GameTables.layerFlags[3]) == 0 && MathUtil.abs(GameTables.layerFlags[4]) == 0) {
			GameTables.layerFlags[16]++;
			if (GameTables.layerFlags[16] > 60 || GameTables.layerFlags[16] > 10 && (GameTables.layerFlags[10] & 0x80) == 0
					|| (GameTables.layerFlags[10] & 0x800) != 0 || (GameTables.layerFlags[10] & 0x8000) != 0) {
				// A side without bit 2 sends its nearest record other than the last toucher
				// (action 34); a side with bit 2 sends its nearest by stored spot, using action 13
				// instead when that record is the selection, is in none of the listed states and
				// has [40] set.
				for (int side = 0; side < 2; side++) {
					int[] unit;
					if ((GameTables.frameData[side][0] & 2) == 0) {
						int[] toucher = GameTables.layerGrid[GameTables.layerFlags[14] & 1][GameTables.layerFlags[14] >> 1];
						unit = findNearestUnitExcluding(GameTables.layerFlags, side, 1, toucher);
					} else if ((unit = findNearestUnit(GameTables.layerFlags, side, 1)) == GameTables.zOffsets && unit[22] != 13
							&& unit[22] != 95 && unit[22] != 92 && unit[22] != 96 && unit[22] != 77 && unit[22] != 65
							&& unit[22] != 88 && unit[22] != 10 && unit[40] != 0) {
						ResourceInit.placeUnit(unit, side, 0, 0, 13);
						continue;
					}
					ResourceInit.placeUnit(unit, side, 0, 0, 34);
				}
			}
		} else {
			GameTables.layerFlags[16] = 0;
		}
		if (tickArmed && cursorAlt-- < 0) {
			cursorAlt = 24;
		}
	}

	/**
	 * Only in the listed set-piece states, saves the current state quadruple in combo,
	 * stageNumber, shotCount and hitCount and starts a swap with item 8388608; item 67108864 later
	 * restores the saved state.
	 */
	public static void queueNextState() {
		if (matchState == 16777216 || matchState == 32 || matchState == 268435456 || matchState == 8192
				|| matchState == 67108864 || matchState == 512
				|| matchState == 64 && (selectedItem == 131072 || selectedItem == 262144)
				|| matchState == 1 && (selectedItem == 4 || selectedItem == 8)) {
			combo = matchState;
			stageNumber = selectedItem;
			shotCount = screenHeight;
			hitCount = menuIndex;
			changeState(1, 8388608, -1, -1);
		}
	}

	/**
	 * Moves the state machine to (nextScreen, nextItem) and stores nextHeight and nextIndex in
	 * screenHeight and menuIndex as the queued follow-up. The loop exists for redirects 131072 and
	 * 524288, which re-enter it with the queued pair; a pending swap may replace the request with
	 * item 8388608 after saving it; per-state setup runs after the timer tables supply defaults,
	 * and state 65536 is handled after the loop.
	 */
	public static void changeState(int nextScreen, int nextItem, int nextHeight, int nextIndex) {
		while (true) {
			int previousScreen = matchState;
			int previousItem = selectedItem;
			// pauseTicks records the state being left.
			pauseTicks = previousScreen;
			// isItemVisible is the skip request from key input; it is cleared on each change
			// unless the state being left has bit 4 set, so a press made during state 4 carries
			// into the next state.
			if ((matchState & 4) == 0) {
				isItemVisible = false;
			}
			// pending substitutions are handled first; the requested state is kept for later
			if (hasNewUnits() && nextItem != 8388608 && nextScreen != 65536 && (previousScreen == 131072 || previousScreen == 524288
					|| previousScreen == 65536 || previousScreen == 1 && (previousItem == 33554432 || previousItem == 1)
					|| nextScreen == 16777216 || nextScreen == 1 && nextItem == 4)) {
				// When the state being left is the swap-finishing item 33554432, the state saved
				// earlier is kept rather than overwritten by this request.
				if (previousScreen != 1 || previousItem != 33554432) {
					combo = nextScreen;
					stageNumber = nextItem;
					shotCount = nextHeight;
					hitCount = nextIndex;
				}
				nextScreen = 1;
				nextItem = 8388608;
				nextHeight = -1;
				nextIndex = -1;
			}
			matchState = nextScreen;
			selectedItem = nextItem;
			screenHeight = nextHeight;
			menuIndex = nextIndex;
			if (previousScreen == 4 && nextScreen == 4) {
				matchState = nextScreen;
			}
			// Timer defaults: enemyXs holds two entries per MathUtil.highestBit(nextScreen)
			// (timer, queued screen) and enemyYs three (timer, queued screen, queued item), each
			// applied only when positive; init() sets the timers to 100 and the rest to -1, and
			// the branches below may override the timer.
			int slot = MathUtil.highestBit(nextScreen) << 1;
			if (nextScreen > 0) {
				if (enemyXs[slot] > 0) {
					stateTimer = enemyXs[slot];
				}
				if (enemyXs[slot + 1] > 0) {
					screenHeight = enemyXs[slot + 1];
				}
			}
			if (nextItem > 0) {
				int itemSlot = MathUtil.highestBit(nextScreen) * 3;
				if (enemyYs[itemSlot] > 0) {
					stateTimer = enemyYs[itemSlot];
				}
				if (enemyYs[itemSlot + 1] > 0) {
					screenHeight = enemyYs[itemSlot + 1];
				}
				if (enemyYs[itemSlot + 2] > 0) {
					menuIndex = enemyYs[itemSlot + 2];
				}
			}
			// 262144 stays current until the next update() enters its queued pair.
			if (nextScreen == 262144) {
				isItemVisible = true;
				return;
			}
			// Setup for state 1 items; each branch sets the timer its handler in update() counts
			// down.
			if (nextScreen == 1) {
				int item = nextItem;
				if (nextItem == 4096) {
					stateTimer = 1;
					CameraView.touchActive = false;
					return;
				}
				if (item == 1) {
					ResourceInit.setTeamState(0, 4);
					ResourceInit.setTeamState(1, 4);
					playSound(2);
					stateTimer = 70;
					return;
				}
				if (item == 2) {
					BoardRenderer.setupBoard();
					return;
				}
				if (item == 4) {
					stateTimer = 50;
					int firstTaker = 0;
					for (int k = 10; k > 0; k--) {
						if (GameTables.layerGrid[retryCount][k][43] != 2) {
							ResourceInit.placeUnit(GameTables.layerGrid[retryCount][k], retryCount, 7959, 16007, 5);
							firstTaker = k;
							break;
						}
					}
					for (int k = 10; k > 0; k--) {
						if (GameTables.layerGrid[retryCount][k][43] != 2 && k != firstTaker) {
							ResourceInit.placeUnit(GameTables.layerGrid[retryCount][k], retryCount, 8983, 16007, 6);
							break;
						}
					}
					GameState.setHighlight(8, 8);
					return;
				}
				if (item == 8) {
					GameState.setHighlight(8, 8);
					GameTables.layerFlags[0] = 8471;
					GameTables.layerFlags[1] = 16007;
					GameTables.layerFlags[2] = 0;
					GameTables.layerFlags[3] = 0;
					GameTables.layerFlags[4] = 0;
					GameTables.layerFlags[5] = 0;
					GameTables.layerFlags[10] = 0;
					playSound(1);
					stateTimer = 10;
					return;
				}
				if (item == 1048576) {
					stateTimer = 9;
					return;
				}
				if (item != 512 && item != 1024) {
					if (item == 32) {
						ResourceInit.selectUnit(null);
						moveHistory = null;
						int[] keeper;
						// The index-0 record's target x [14] is one of two values by which side of
						// 8471 it stands, and its target [15] depends on orientation.
						if ((keeper = GameTables.layerGrid[retryCount][0])[0] < 8471) {
							keeper[14] = 6131;
						} else {
							keeper[14] = 10811;
						}
						int keeperY = 3159;
						if ((GameTables.frameData[retryCount][0] & 1) == 1) {
							keeperY = 28856;
						}
						GameTables.layerGrid[retryCount][0][15] = keeperY;
						BoardRenderer.clearUnits();
						// At most one record of the retrying side, index 1 when the object is at
						// or left of 8471 and otherwise the index from teamTable, is placed just
						// off its stored spot [18], [19] with action 17 and kept in pieceXs; the
						// others return to their spots with action 71, except state-14 records,
						// which only get [23] set.
						int placed = 0;
						for (int side = 0; side < 2; side++) {
							for (int k = 1; k < 11; k++) {
								int[] unit;
								if ((unit = GameTables.layerGrid[side][k])[43] != 2) {
									if (side == retryCount && placed == 0 && (k == 1 && GameTables.layerFlags[0] <= 8471
											|| k == BoardRenderer.teamTable[GameTables.frameData[side][4]][1] && GameTables.layerFlags[0] > 8471)) {
										pieceXs = unit;
										ResourceInit.placeUnit(unit, -1, unit[18], unit[19] + (-MathUtil.scratchInts[unit[53] + 64 & 0xff] * 20 >> 8), 17);
										placed = 1;
									} else if (unit[22] == 14) {
										unit[23] = 71;
									} else {
										ResourceInit.placeUnit(unit, side, unit[18], unit[19], 71);
									}
								}
							}
						}
						return;
					}
					if (item == 8388608) {
						// The swap pair for the firstRow-th swap sits in colorTable at firstRow ×
						// 2 (outgoing) and the next index (incoming); spriteY and spriteFrame take
						// their board slots from moveFrom, and the outgoing slot is filled with
						// the field record at the incoming record's index [13].
						GameTables.spriteCount = GameState.firstRow << 1;
						GameTables.spriteX = (GameState.firstRow << 1) + 1;
						GameTables.spriteY = GameState.moveFrom[GameTables.spriteCount];
						GameTables.spriteFrame = GameState.moveFrom[GameTables.spriteX];
						GameTables.colorTable[GameTables.spriteCount] = GameTables.layerGrid[findActiveSide()][GameTables.colorTable[GameTables.spriteX][13]];
						stateTimer = 5;
						GameScreenLogic.setScene(5);
						return;
					}
					if (item == 16777216) {
						int side = findActiveSide();
						// The incoming record starts at x -256 with the leaving record's position
						// as its target and copies its [23]; the leaving record is sent to x -2560
						// with action 121 while the incoming one gets action 122.
						GameTables.colorTable[GameTables.spriteX][0] = -256;
						GameTables.colorTable[GameTables.spriteX][1] = 16007;
						GameTables.colorTable[GameTables.spriteX][14] = GameTables.colorTable[GameTables.spriteCount][0];
						GameTables.colorTable[GameTables.spriteX][15] = GameTables.colorTable[GameTables.spriteCount][1];
						GameTables.colorTable[GameTables.spriteX][23] = GameTables.colorTable[GameTables.spriteCount][23];
						ResourceInit.placeUnit(GameTables.colorTable[GameTables.spriteCount], side, -2560, 16007, 121);
						ResourceInit.placeUnit(GameTables.colorTable[GameTables.spriteX], side, 0, 0, 122);
						// firstRow counts completed swaps; hasNewUnits() stays true until it
						// equals GameState.moveCount.
						GameState.firstRow++;
						return;
					}
					if (item == 67108864) {
						stateTimer = 5;
					}
					return;
				}
				// Items 512 and 1024 share this setup: an 80-frame timer and, outside attempt
				// modes and mode 4, scoring; only 512 also raises the toucher's own count when it
				// belongs to the active side.
				stateTimer = 80;
				if (matchMode != 4 && matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
					int concedingSide;
					// The conceding side follows from the object's half and side 0's orientation
					// bit; the other side's [6] then goes up by one.
					if (GameTables.layerFlags[1] < 16007) {
						concedingSide = (GameTables.frameData[0][0] & 1) == 0 ? 0 : 1;
					} else {
						concedingSide = (GameTables.frameData[0][0] & 1) == 1 ? 0 : 1;
					}
					// cellCount is the active side's margin before this score is added and picks
					// the toucher's reaction below.
					cellCount = GameTables.frameData[findActiveSide()][6] - GameTables.frameData[findActiveSide() ^ 1][6];
					GameTables.frameData[concedingSide ^ 1][6]++;
					ResourceInit.setTeamState(concedingSide, 7);
					int toucher = GameTables.layerFlags[14];
					int[] unit = GameTables.layerGrid[toucher & 1][toucher >> 1];
					GameTables.scorerIndex = toucher >> 1;
					if (toucher >> 1 == 0 && tileIndexes != null) {
						unit = tileIndexes;
						GameTables.scorerIndex = tileIndexes[13];
						toucher = toucher & 1 ^ 1;
						GameTables.layerFlags[14] = toucher;
					}
					// Bits 0..7 of flagTable[player + 20] hold this count; bits 8..15 and 16..23,
					// raised by the 65536 handling, are left as they are.
					if ((toucher & 1) == findActiveSide() && item == 512) {
						int player = GameTables.layerGrid[toucher & 1][GameTables.scorerIndex][45];
						int goals = GameState.flagTable[player + 20] & 0xff;
						goals++;
						GameState.flagTable[player + 20] &= ~0xff;
						GameState.flagTable[player + 20] |= goals;
						GameTables.tileRows[player][4]++;
					}
					// When the toucher belongs to the scoring side it gets a random reaction:
					// margin 0 or -1 picks 101 or 129 by an even or odd roll; a positive margin
					// maps rolls 0, 1, 2 to 127, 101, 99 and 3 or 4 to 129; other negative margins
					// use 127. Actions 101 and 129 aim 3072 off the toucher in x and 3072 toward
					// 16007 in y.
					if ((toucher & 1) != concedingSide) {
						int roll = (MathUtil.nextRandom() & 0xff) % 5;
						int targetX;
						if (unit[0] > 8471) {
							targetX = 16942;
						} else {
							targetX = 0;
						}
						int targetY = 16007;
						int action;
						if (cellCount != 0 && cellCount != -1) {
							if (cellCount > 0) {
								switch (roll) {
								case 0:
									action = 127;
									break;
								case 1:
									action = 101;
									break;
								case 2:
									action = 99;
									break;
								default:
									action = 129;
									break;
								}
							} else {
								action = 127;
							}
						} else if ((roll & 1) == 0) {
							action = 101;
						} else {
							action = 129;
						}
						if (action == 101 || action == 129) {
							targetX = GameTables.layerFlags[0] > 8471 ? unit[0] + 3072 : unit[0] - 3072;
							targetY = unit[1] > 16007 ? unit[1] - 3072 : unit[1] + 3072;
						}
						ResourceInit.placeUnit(unit, toucher & 1, targetX, targetY, action);
					}
				}
				tileIndexes = null;
				return;
			}
			// Entering play clears foulDelay, rebases the clock so stopped time is not counted,
			// and drops flag 0x100.
			if (nextScreen == 2) {
				foulDelay = 0;
				syncClock();
				GameTables.layerFlags[10] &= ~0x100;
				return;
			}
			if (nextScreen == 4) {
				// No sound plays in attempt modes or when the queued screen is 1024 or 268435456
				// (mask 0x10000400).
				if ((matchMode != 1 || matchPeriod != 4) && matchMode != 3 && (nextHeight & 0x10000400) == 0) {
					playSound(1);
				}
				// savedSlots keeps the object's position for the restart states; in mode 1
				// retryCount flips and each side's bit 4 follows at once, other modes reset it to
				// side 0.
				savedSlots[0] = GameTables.layerFlags[0];
				savedSlots[1] = GameTables.layerFlags[1];
				savedSlots[2] = GameTables.layerFlags[2];
				stateTimer = 25;
				if (matchMode == 1) {
					retryCount ^= 1;
					GameTables.frameData[0][0] &= ~4;
					GameTables.frameData[1][0] &= ~4;
					GameTables.frameData[0][0] |= retryCount == 0 ? 4 : 0;
					GameTables.frameData[1][0] |= retryCount == 1 ? 4 : 0;
				} else {
					retryCount = 0;
				}
				// Mode 4 loads remainingTime with 20 when leaving play; in that mode the tail of
				// update() only counts it down.
				if (matchMode == 4 && previousScreen == 2) {
					remainingTime = 20;
				}
				GameTables.layerFlags[10] &= 0x100;
				return;
			}
			if (nextScreen == 128) {
				GameScreenLogic.setScene(7);
				return;
			}
			if (nextScreen == 2048) {
				if (GameState.eventFlags[105] == 0 && findActiveSide() == retryCount) {
					MatchRenderer.showMessage(511, 1);
					GameState.eventFlags[105] = 1;
				}
				GameState.setHighlight(8, 7);
				return;
			}
			// The object goes to the spot stored in defensePower and speedBoost with motion
			// cleared, a fresh taker from createUnit(1, ..) is placed behind it along the line to
			// the aim point, and neighbour links are computed for choosing a receiver.
			if (nextScreen == 268435456) {
				GameState.setHighlight(8, 8);
				GameScreen.pendingKey = 0;
				moveHistory = null;
				ResourceInit.selectUnit(null);
				for (int k = 0; k < 5; k++) {
					GameTables.layerFlags[k] = 0;
				}
				GameTables.layerFlags[0] = defensePower;
				GameTables.layerFlags[1] = speedBoost;
				BoardRenderer.clearUnits();
				BoardRenderer.prepareBoard();
				// The aim x is 1024 past 8471 on the far side from the object: at x 5000 it is
				// 9495, at 12000 it is 7447; the aim's second coordinate is 0 or 32015 by
				// orientation.
				int aimX = ((GameTables.layerFlags[0] < 8471 ? 1 : -1) << 10) + 8471;
				int aimY;
				if ((GameTables.frameData[retryCount][0] & 1) == 1) {
					aimY = 0;
				} else {
					aimY = 32015;
				}
				int angle = MathUtil.atanRatio(aimX - GameTables.layerFlags[0] >> 8, aimY - GameTables.layerFlags[1] >> 8);
				int[] kicker = ResourceInit.createUnit(1, retryCount);
				ResourceInit.placeUnit(kicker, retryCount, GameTables.layerFlags[0] - ((MathUtil.scratchInts[angle & 0xff] >> 8) * 1280 >> 8),
						GameTables.layerFlags[1] - ((MathUtil.scratchInts[angle + 64 & 0xff] >> 8) * 1280 >> 8), 11);
				computeTargets(kicker);
				if (matchMode == 4) {
					kicker[0] = kicker[14];
					kicker[1] = kicker[15];
				}
				if (GameState.eventFlags[107] == 0 && findActiveSide() == retryCount) {
					MatchRenderer.showMessage(514, 0);
					GameState.eventFlags[107] = 1;
				}
				return;
			}
			if (nextScreen == 16777216) {
				ResourceInit.selectUnit(null);
				pieceCounts = null;
				pieceTypes = null;
				BoardRenderer.clearUnits();
				// The object returns 256 further from 8471 than its saved x; the first eligible
				// record on that same half, or index 10, becomes the taker moveHistory heading
				// there with action 11.
				GameTables.layerFlags[0] = savedSlots[0] + (savedSlots[0] < 8471 ? -256 : 256);
				GameTables.layerFlags[1] = savedSlots[1];
				GameTables.layerFlags[2] = 0;
				GameTables.layerFlags[3] = 0;
				GameTables.layerFlags[4] = 0;
				GameTables.layerFlags[5] = 0;
				for (int k = 1; k < 11; k++) {
					int[] unit = GameTables.layerGrid[retryCount][k];
					if ((k == 10 || unit[0] < 8471 && savedSlots[0] < 8471 || unit[0] > 8471 && savedSlots[0] > 8471) && unit[43] != 2) {
						moveHistory = unit;
						ResourceInit.placeUnit(unit, -1, savedSlots[0] + (savedSlots[0] < 8471 ? -256 : 256), savedSlots[1], 11);
						return;
					}
				}
				return;
			}
			if (nextScreen == 32) {
				musicEnabled = false;
				// A side with bit 2 gets neighbour links and an initial receiver; pieceTypes is
				// cleared so only pieceCounts is targeted.
				if ((GameTables.frameData[retryCount][0] & 2) == 2) {
					computeTargets(moveHistory);
					pieceCounts = GameTables.layerGrid[retryCount][cellX];
					pieceTypes = null;
					scoreTable[0] = pieceCounts[0];
					scoreTable[1] = pieceCounts[1];
					return;
				}
				return;
			}
			if (nextScreen == 16) {
				stateTimer = 5;
				return;
			}
			if (nextScreen == 1024) {
				// selectedItem already holds nextItem here, set above.
				switch (selectedItem) {
				case 8192: {
					GameState.setHighlight(8, 8);
					stateTimer = 22;
					if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
						BoardRenderer.clearUnits();
						BoardRenderer.assignSide(retryCount ^ 1, GameTables.layerGrid[retryCount ^ 1][0]);
					}
					ResourceInit.selectUnit(null);
					// The object is placed at x 8471 and a second coordinate of 2808 or 29207 by
					// its half, always 29207 in attempt modes.
					GameTables.layerFlags[0] = 8471;
					if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
						if (GameTables.layerFlags[1] < 16007) {
							GameTables.layerFlags[1] = 2808;
						} else {
							GameTables.layerFlags[1] = 29207;
						}
					} else {
						GameTables.layerFlags[1] = 29207;
					}
					GameTables.layerFlags[10] = 0;
					GameTables.layerFlags[2] = 0;
					ResourceInit.initPlayer(GameTables.layerFlags);
					int[] taker;
					// The taker is a fresh record from createUnit(2, ..) normally, or in attempt
					// modes the record cycleTurn() picked through cellFlags; it is both
					// moveHistory and bonusTable.
					moveHistory = taker = matchMode != 3 && (matchMode != 1 || matchPeriod != 4)
							? ResourceInit.createUnit(2, retryCount) : GameTables.layerGrid[retryCount][cellFlags[retryCount]];
					bonusTable = taker;
					gameSpeed = retryCount;
					// Default aim is x 8471, height 343, and the end at 0 or 32015 nearest the
					// object; attempt modes always aim at 32015.
					scoreTable[0] = 8471;
					scoreTable[2] = 343;
					if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4) && GameTables.layerFlags[1] <= 16007) {
						scoreTable[1] = 0;
						return;
					}
					scoreTable[1] = 32015;
					return;
				}
				case 16384:
					GameState.setHighlight(8, 8);
					if (retryCount != findActiveSide()) {
						// When the active side is not retrying, the aim gets a random jitter
						// bounded by 1023 in x and 343 in height.
						scoreTable[0] += MathUtil.nextRandom() % 2048 / 2;
						scoreTable[2] += MathUtil.nextRandom() % 687 / 2;
						return;
					}
					break;
				case 32768:
					if (matchMode != 3 && (matchMode != 1 || matchPeriod != 4)) {
						if (GameState.eventFlags[103] == 0 && findActiveSide() == retryCount) {
							MatchRenderer.showMessage(511, 1);
							GameState.eventFlags[103] = 1;
						}
						GameState.setHighlight(8, 7);
						break;
					}
					if (GameState.eventFlags[101] == 0 && findActiveSide() == retryCount) {
						MatchRenderer.showMessage(511, 1);
						GameState.eventFlags[101] = 1;
					}
					GameState.setHighlight(8, 7);
					GameState.attributeTable[253] = 0;
					GameState.attributeTable[254] = 0;
					return;
				case 65536:
					GameState.setHighlight(8, 8);
					return;
				default:
					break;
				}
				return;
			}
			if (nextScreen == 64) {
				switch (selectedItem) {
				case 131072: {
					ResourceInit.selectUnit(null);
					// The object goes into the nearest of four fixed corner spots, a fresh taker
					// from createUnit(0, ..) is placed 1024 beyond it in x, and both index-0
					// records go to their spots.
					GameTables.layerFlags[0] = savedSlots[0] < 8471 ? 150 : 16792;
					GameTables.layerFlags[1] = savedSlots[1] < 16007 ? 150 : 31865;
					GameTables.layerFlags[2] = 0;
					GameTables.layerFlags[3] = 0;
					GameTables.layerFlags[4] = 0;
					GameTables.layerFlags[5] = 0;
					int[] taker;
					moveHistory = taker = ResourceInit.createUnit(0, retryCount);
					BoardRenderer.clearUnits();
					ResourceInit.placeUnit(taker, -1, GameTables.layerFlags[0] + (GameTables.layerFlags[0] < 8471 ? -1024 : 1024), GameTables.layerFlags[1], 11);
					for (int side = 0; side < 2; side++) {
						ResourceInit.placeUnit(GameTables.layerGrid[side][0], -1, 0, 0, 71);
					}
					BoardRenderer.setupCorner();
					scoreTable[0] = 8471;
					scoreTable[1] = 3200;
					scoreTable[2] = 0;
					if (GameTables.layerFlags[1] > 16007) {
						scoreTable[1] = 32015 - scoreTable[1];
						return;
					}
					break;
				}
				case 262144:
					musicEnabled = false;
					vibrationEnabled = false;
					// For each retrying record in its own forward band (mirrored second coordinate
					// 0..8003) other than the taker, the nearest opposing record is sent with
					// action 117 to a point offset from that record's target [14], [15] along the
					// bearing to the object.
					for (int k = 1; k < 11; k++) {
						int y = GameTables.layerGrid[retryCount][k][1];
						if ((GameTables.frameData[retryCount][0] & 1) == 0) {
							y = 32015 - y;
						}
						if (y >= 0 && y <= 8003 && GameTables.layerGrid[retryCount][k] != moveHistory) {
							int[] marker = findNearestUnit(GameTables.layerGrid[retryCount][k], retryCount ^ 1, 0);
							int angle = MathUtil.atanRatio(GameTables.layerGrid[retryCount][k][14] - GameTables.layerFlags[0] >> 8,
									GameTables.layerGrid[retryCount][k][15] - GameTables.layerFlags[1] >> 8);
							int markX = GameTables.layerGrid[retryCount][k][14] - ((MathUtil.scratchInts[angle & 0xff] >> 8) * 192 >> 8);
							int markY = GameTables.layerGrid[retryCount][k][15] - ((MathUtil.scratchInts[angle + 64 & 0xff] >> 8) * 192 >> 8);
							ResourceInit.placeUnit(marker, retryCount ^ 1, markX, markY, 117);
						}
					}
					scoreTable[0] = 8471;
					scoreTable[1] = 3200;
					scoreTable[2] = 0;
					if (GameTables.layerFlags[1] > 16007) {
						scoreTable[1] = 32015 - scoreTable[1];
					}
					// A side with bit 2 gets neighbour links for choosing a receiver;
					// eventFlags[106] limits the message to once.
					if ((GameTables.frameData[retryCount][0] & 2) == 2) {
						computeTargets(moveHistory);
						pieceTypes = null;
					}
					if (GameState.eventFlags[106] == 0 && findActiveSide() == retryCount) {
						MatchRenderer.showMessage(513, 0);
						GameState.eventFlags[106] = 1;
						return;
					}
					break;
				case 524288:
					stateTimer = 2;
					break;
				default:
					break;
				}
				return;
			}
			// The object is set to one of two x values and one of two second-coordinate values by
			// its saved half, the retrying side's index-0 record goes to take it, one retrying
			// record steps forward as pieceXs, and the others return to their spots.
			if (nextScreen == 67108864) {
				moveHistory = null;
				ResourceInit.selectUnit(null);
				pieceXs = null;
				pieceYs = null;
				pieceRotations = null;
				stateTimer = 20;
				GameTables.layerFlags[0] = 8471 + (savedSlots[0] < 8471 ? -2340 : 2340);
				if (savedSlots[0] < 8471) {
					GameTables.layerFlags[0] = 6131;
				} else {
					GameTables.layerFlags[0] = 10811;
				}
				if (savedSlots[1] < 16007) {
					GameTables.layerFlags[1] = 1405;
				} else {
					GameTables.layerFlags[1] = 30610;
				}
				GameTables.layerFlags[2] = 0;
				GameTables.layerFlags[3] = 0;
				GameTables.layerFlags[4] = 0;
				GameTables.layerFlags[5] = 0;
				BoardRenderer.clearUnits();
				int kickX = GameTables.layerFlags[0];
				int kickY = savedSlots[1] < 16007 ? 512 : 32015;
				ResourceInit.placeUnit(GameTables.layerGrid[retryCount][0], retryCount, kickX, kickY, 11);
				int placed = 0;
				for (int side = 0; side < 2; side++) {
					for (int k = 1; k < 11; k++) {
						int[] unit;
						if ((unit = GameTables.layerGrid[side][k])[43] != 2) {
							if (side == retryCount && placed == 0 && (k == 1 && GameTables.layerFlags[0] <= 8471
									|| k == BoardRenderer.teamTable[GameTables.frameData[side][4]][1] && GameTables.layerFlags[0] > 8471)) {
								pieceXs = unit;
								ResourceInit.placeUnit(unit, -1, unit[18], unit[19] + (-MathUtil.scratchInts[unit[53] + 64 & 0xff] * 20 >> 8), 17);
								placed = 1;
							} else {
								ResourceInit.placeUnit(unit, side, unit[18], unit[19], 71);
							}
						}
					}
				}
				// The aim lies 4235 past the object's x and above 16007, each offset by a random
				// multiple of 256; the retrying record nearest by stored spot becomes pieceYs and
				// the nearest opponent is sent to mark it. pieceRotations is that marker for a
				// side with bit 2, otherwise the receiver.
				scoreTable[0] = GameTables.layerFlags[0] + (4235 + (MathUtil.nextRandom() % 5 << 8));
				scoreTable[1] = 16007 + (MathUtil.nextRandom() % 10 << 8);
				int[] receiver = findNearestUnit(scoreTable, retryCount, 1);
				int[] marker = findNearestUnit(scoreTable, retryCount ^ 1, 1);
				int angle = MathUtil.atanRatio(receiver[14] - GameTables.layerFlags[0] >> 8, receiver[15] - GameTables.layerFlags[1] >> 8);
				int markX = receiver[14] - ((MathUtil.scratchInts[angle & 0xff] >> 8) * 192 >> 8);
				int markY = receiver[15] - ((MathUtil.scratchInts[angle + 64 & 0xff] >> 8) * 192 >> 8);
				pieceYs = receiver;
				if ((GameTables.frameData[retryCount][0] & 2) == 2) {
					pieceRotations = marker;
				} else {
					pieceRotations = receiver;
				}
				ResourceInit.placeUnit(marker, retryCount ^ 1, markX, markY, 117);
				return;
			}
			if (nextScreen == 256) {
				stateTimer = 10;
				return;
			}
			// Mirrors 67108864 but leaves the object where it is, sends the index-0 record to
			// action 12, and picks receiver and marker by current positions.
			if (nextScreen == 536870912) {
				moveHistory = null;
				ResourceInit.selectUnit(null);
				pieceXs = null;
				pieceYs = null;
				pieceRotations = null;
				stateTimer = 20;
				ResourceInit.placeUnit(GameTables.layerGrid[retryCount][0], retryCount, 0, 0, 12);
				BoardRenderer.clearUnits();
				int placed = 0;
				for (int side = 0; side < 2; side++) {
					for (int k = 1; k < 11; k++) {
						int[] unit;
						if ((unit = GameTables.layerGrid[side][k])[43] != 2) {
							if (side == retryCount && placed == 0 && (k == 1 && GameTables.layerFlags[0] <= 8471
									|| k == BoardRenderer.teamTable[GameTables.frameData[side][4]][1] && GameTables.layerFlags[0] > 8471)) {
								pieceXs = unit;
								ResourceInit.placeUnit(unit, side, unit[18], unit[19] + (-(MathUtil.scratchInts[unit[53] + 64 & 0xff] * 20) >> 8), 17);
								placed = 1;
							} else {
								ResourceInit.placeUnit(unit, side, unit[18], unit[19], 71);
							}
						}
					}
				}
				scoreTable[0] = GameTables.layerFlags[0];
				scoreTable[1] = 16007 + (MathUtil.nextRandom() % 10 << 8);
				int[] receiver = findNearestUnit(scoreTable, retryCount, 0);
				int[] marker = findNearestUnit(scoreTable, retryCount ^ 1, 0);
				int angle = MathUtil.atanRatio(receiver[14] - GameTables.layerFlags[0] >> 8, receiver[15] - GameTables.layerFlags[1] >> 8);
				int markX = receiver[14] - ((MathUtil.scratchInts[angle & 0xff] >> 8) * 192 >> 8);
				int markY = receiver[15] - ((MathUtil.scratchInts[angle + 64 & 0xff] >> 8) * 192 >> 8);
				pieceYs = receiver;
				if ((GameTables.frameData[retryCount][0] & 2) == 2) {
					pieceRotations = marker;
				} else {
					pieceRotations = receiver;
				}
				ResourceInit.placeUnit(marker, retryCount ^ 1, markX, markY, 117);
				return;
			}
			// Clears musicEnabled, vibrationEnabled and isPlayerDead2 and loads a 30-frame timer;
			// for a side without bit 2 the loop replaces the fixed starting aim with a forward
			// teammate's position and sends the nearest other teammate there.
			if (nextScreen == 8192) {
				GameState.setHighlight(8, 8);
				musicEnabled = false;
				vibrationEnabled = false;
				isPlayerDead2 = false;
				stateTimer = 30;
				scoreTable[0] = 2168576;
				scoreTable[1] = 4097920;
				BoardRenderer.updateFormation();
				if ((GameTables.frameData[retryCount][0] & 2) == 0) {
					for (int k = 1; k < 11; k++) {
						if (GameTables.layerGrid[retryCount][k] != moveHistory
								&& ((GameTables.frameData[retryCount][0] & 1) == 0 && GameTables.layerGrid[retryCount][k][1] > scoreTable[1]
								|| (GameTables.frameData[retryCount][0] & 1) == 1 && GameTables.layerGrid[retryCount][k][1] < scoreTable[1])) {
							scoreTable[0] = GameTables.layerGrid[retryCount][k][0];
							scoreTable[1] = GameTables.layerGrid[retryCount][k][1];
						}
					}
					int[] receiver = findNearestUnitExcluding(scoreTable, retryCount, 0, moveHistory);
					ResourceInit.placeUnit(receiver, retryCount, scoreTable[0], scoreTable[1], 1);
					receiver[23] = 0;
					scoreTable[0] = receiver[0];
					scoreTable[1] = receiver[1];
					return;
				}
				// A side with bit 2 aims like the 1024 setup when isInFireZone() holds, else at
				// the receiver from fresh neighbour links.
				if (isInFireZone()) {
					scoreTable[0] = 8471;
					scoreTable[2] = 343;
					if (GameTables.layerFlags[1] > 16007) {
						scoreTable[1] = 32015;
						return;
					}
					scoreTable[1] = 0;
					return;
				}
				computeTargets(moveHistory);
				pieceCounts = GameTables.layerGrid[retryCount][cellX];
				scoreTable[0] = pieceCounts[0];
				scoreTable[1] = pieceCounts[1];
				return;
			}
			// Period end: a 20-frame timer and team states 6 and 7 by who leads after periods
			// other than 0 and 2, 6 for both otherwise.
			if (nextScreen == 8) {
				stateTimer = 20;
				if (matchPeriod != 0 && matchPeriod != 2 && GameTables.frameData[0][6] != GameTables.frameData[1][6]) {
					if (GameTables.frameData[0][6] > GameTables.frameData[1][6]) {
						ResourceInit.setTeamState(0, 6);
						ResourceInit.setTeamState(1, 7);
					} else {
						ResourceInit.setTeamState(0, 7);
						ResourceInit.setTeamState(1, 6);
					}
				} else {
					ResourceInit.setTeamState(0, 6);
					ResourceInit.setTeamState(1, 6);
				}
				playSound(1);
				return;
			}
			if (nextScreen == 1073741824) {
				stateTimer = 30;
				return;
			}
			// Redirects loop back with the queued pair and an empty queue.
			if (nextScreen == 131072) {
				int queuedScreen = screenHeight;
				int queuedItem = menuIndex;
				nextIndex = -1;
				nextHeight = -1;
				nextItem = queuedItem;
				nextScreen = queuedScreen;
				continue;
			}
			// Any state without setup leaves the loop here; 65536 is the one given further work
			// after it.
			if (nextScreen != 524288) {
				break;
			}
			int queuedScreen = screenHeight;
			int queuedItem = menuIndex;
			nextIndex = -1;
			nextHeight = -1;
			nextItem = queuedItem;
			nextScreen = queuedScreen;
		}
		// Every field record stops and enemyTypes gets one more mark in [43]; when side moveCount
		// ^ 1 has bit 2, the first mark is also counted in flagTable for player index [45].
		if (nextScreen == 65536) {
			ResourceInit.setTeamState(0, 0);
			ResourceInit.setTeamState(1, 0);
			stateTimer = 50;
			int player = enemyTypes[45];
			int slot = enemyTypes[54];
			for (int side = 0; side < 2; side++) {
				for (int k = 1; k < 11; k++) {
					ResourceInit.placeUnit(GameTables.layerGrid[side][k], side, 0, 0, 0);
				}
			}
			enemyTypes[43]++;
			if ((GameTables.frameData[moveCount ^ 1][0] & 2) == 2 && enemyTypes[43] == 1) {
				// Bits 0..2 of flagTable[player] count cautions; the fifth wraps to 0 and sets
				// 0x10, which is 2 in the bits 3..5 counter that the final state counts down over
				// two matches.
				int cautions = GameState.flagTable[player] & 7;
				cautions++;
				GameState.flagTable[player] &= ~7;
				if (cautions >= 5) {
					GameState.flagTable[player] |= 0x10;
					cautions = 0;
				}
				GameState.flagTable[player] |= cautions;
				// seasonCautions lives in bits 8..15 of flagTable[player + 20].
				int seasonCautions = GameState.flagTable[player + 20] >> 8 & 0xff;
				seasonCautions++;
				GameState.flagTable[player + 20] &= ~0xff00;
				GameState.flagTable[player + 20] |= seasonCautions << 8;
			}
			// A second mark sends the record to x -512 with action 75 and counts in [11]; a first
			// mark counts in [12] and uses action 76. Records with [43] equal to 2 are left out of
			// the selection and neighbour searches.
			if (enemyTypes[43] == 2) {
				GameTables.frameData[moveCount ^ 1][11]++;
				ResourceInit.placeUnit(enemyTypes, moveCount, -512, 16007, 75);
			} else {
				GameTables.frameData[moveCount ^ 1][12]++;
				ResourceInit.placeUnit(enemyTypes, moveCount, 0, 0, 76);
			}
			// boardCells slot flags get 1 for a first mark and 2 for a second; the board table is
			// humanTeamSlot for the active side, 0 otherwise.
			int table = moveCount == findActiveSide() ? GameState.humanTeamSlot : 0;
			char card = (char) (enemyTypes[43] == 1 ? 1 : 2);
			GameState.boardCells[table][slot * 3 + 2][0] |= card;
			// dismissals (bits 16..23) count only when the bits 3..5 counter was empty; the same
			// 0x10 then sets it to 2.
			if ((GameTables.frameData[moveCount ^ 1][0] & 2) == 2 && enemyTypes[43] == 2 && (GameState.flagTable[player] & 0x38) >> 3 == 0) {
				GameState.flagTable[player] |= 0x10;
				int dismissals = GameState.flagTable[player + 20] >> 16 & 0xff;
				dismissals++;
				GameState.flagTable[player + 20] &= ~0xff0000;
				GameState.flagTable[player + 20] |= dismissals << 16;
			}
		}
	}

	/**
	 * Swaps are pending while the number completed (firstRow) differs from GameState.moveCount.
	 */
	private static boolean hasNewUnits() {
		return GameState.firstRow != GameState.moveCount;
	}

	/**
	 * Advances the object one frame, along a cubic curve or by velocity with gravity, bounce and
	 * friction, then tests end- and side-line crossings, the box beyond each end line and the
	 * frame around x 7447..9495, turns the resulting outcome bit into state changes during play,
	 * and finally marks the object in mapData for resolveCollisions().
	 */
	private static void updatePhysics() {
		boolean checkPosts = false;
		boolean inNet = false;
		int orgX;
		int prevX = orgX = GameTables.layerFlags[0];
		int orgY;
		int prevY = orgY = GameTables.layerFlags[1];
		int orgZ;
		int prevZ = orgZ = GameTables.layerFlags[2];
		if (GameTables.layerFlags[1] / 256 > 148) {
			prevX = MathUtil.larger(prevX, 0);
		}
		// The previous position clamped into 0..16941 by 0..32014, with height at least 0;
		// crossing tests and projections start from these values.
		int anchorX = MathUtil.larger(prevX, 0);
		int anchorY = MathUtil.larger(prevY, 0);
		int anchorZ = MathUtil.larger(prevZ, 0);
		int clampX = MathUtil.smaller(anchorX, 16941);
		int clampY = MathUtil.smaller(anchorY, 32014);
		// Curved flight runs while flag 0x20 is set without 0x400, or while 0x40 is set.
		if ((GameTables.layerFlags[10] & 0x20) != 0 && (GameTables.layerFlags[10] & 0x400) == 0 || (GameTables.layerFlags[10] & 0x40) != 0) {
			// curved flight: [3] is the curve parameter, [4] its step
			if (GameTables.layerFlags[3] + GameTables.layerFlags[4] >= 256) {
				// Reaching t = 256 lands exactly on the last control point; resetVelocity() then
				// turns the last step's deltas back into a velocity so motion continues linearly.
				GameTables.layerFlags[3] = 256;
				interpolateBezier(GameTables.layerFlags, GameTables.layerFlags[3], GameTables.levelGrid[0]);
				resetVelocity();
			} else {
				GameTables.layerFlags[3] += GameTables.layerFlags[4];
				interpolateBezier(GameTables.layerFlags, GameTables.layerFlags[3], GameTables.levelGrid[0]);
				// tileWidth, tileHeight and levelWidth keep the last step's movement, reused as
				// velocity when the curve ends or is interrupted.
				tileWidth = GameTables.layerFlags[0] - clampX;
				tileHeight = GameTables.layerFlags[1] - clampY;
				levelWidth = GameTables.layerFlags[2] - anchorZ;
			}
		} else {
			int velX = GameTables.layerFlags[3];
			int velY = GameTables.layerFlags[4];
			if (GameTables.layerFlags[2] > 0) {
				GameTables.layerFlags[5] -= 109;
			}
			int velZ = GameTables.layerFlags[5];
			GameTables.layerFlags[0] += velX;
			GameTables.layerFlags[1] += velY;
			GameTables.layerFlags[2] += velZ;
			if (GameTables.layerFlags[2] < 0) {
				GameTables.layerFlags[2] = 0;
				if (velZ > -218 && velZ < 218) {
					GameTables.layerFlags[5] = 0;
				} else {
					GameTables.layerFlags[5] = -GameTables.layerFlags[5];
					GameTables.layerFlags[3] = GameTables.layerFlags[3] * 180 / 256;
					GameTables.layerFlags[4] = GameTables.layerFlags[4] * 180 / 256;
					GameTables.layerFlags[5] = (GameTables.layerFlags[5] << 7) / 256;
				}
				GameTables.layerFlags[10] &= ~0x2000;
				GameTables.layerFlags[10] &= ~0x10000;
				isLocked = false;
				GameTables.rowOffsets = null;
			}
			if (GameTables.layerFlags[2] == 0 && (GameTables.layerFlags[10] & 0x4000) == 0) {
				int friction = roundTime;
				if ((GameTables.layerFlags[10] & 0x8000) != 0) {
					friction = 222;
				}
				GameTables.layerFlags[3] = GameTables.layerFlags[3] * friction / 256;
				GameTables.layerFlags[4] = GameTables.layerFlags[4] * friction / 256;
				if (GameTables.layerFlags[3] < 20 && GameTables.layerFlags[3] > -20) {
					GameTables.layerFlags[3] = 0;
				}
				if (GameTables.layerFlags[4] < 20 && GameTables.layerFlags[4] > -20) {
					GameTables.layerFlags[4] = 0;
				}
			}
		}
		int curX = GameTables.layerFlags[0];
		int curY = GameTables.layerFlags[1];
		int curZ = GameTables.layerFlags[2];
		int checkX = GameTables.layerFlags[0];
		int checkY = GameTables.layerFlags[1];
		if (retryCount == 1 && (GameTables.frameData[0][0] & 1) == 1 || retryCount == 0 && (GameTables.frameData[1][0] & 1) == 1) {
			checkY = 32015 - checkY;
		}
		isReplay = (checkX < 5897 || checkX > 11045) && checkY < 4213;
		// bit flags: 1/2 side line, 4/8 goal line, 16/32 goal
		int outcome = 0;
		if ((GameTables.layerFlags[10] & 0x100) == 0) {
			checkPosts = true;
			if (matchState != 2 && matchState != 8) {
				if ((curY <= 1 && curY > -921 || curY > 32014 && curY <= 32936) && GameTables.layerFlags[2] <= 687) {
					checkPosts = true;
				}
			} else {
				if (clampX >= 0 && curX < 0) {
					outcome = 1;
				}
				if (clampY >= 0 && curY < 0) {
					int denom;
					int projX = ((0 - clampY) * ((denom = curY - clampY) != 0 ? (curX - clampX << 8) / denom : 0) >> 8) + clampX;
					int projZ = ((0 - clampY) * (curY - clampY != 0 ? (curZ - anchorZ << 8) / (curY - clampY) : 0) >> 8) + anchorZ;
					if ((projX > 7447 && projX < 7498 || projX > 9444 && projX < 9495) && projZ < 687) {
						GameTables.layerFlags[1] = 1;
						GameTables.layerFlags[0] = projX;
						GameTables.layerFlags[2] = projZ;
						GameTables.layerFlags[4] = -GameTables.layerFlags[4];
						GameTables.layerFlags[10] = 0;
						if (matchMode == 3 || matchMode == 1 && matchPeriod == 4) {
							outcome = 4;
						}
					} else if (projX > 7447 && projX < 9495 && projZ < 687 && projZ > 636) {
						GameTables.layerFlags[1] = 1;
						GameTables.layerFlags[0] = projX;
						GameTables.layerFlags[2] = projZ;
						GameTables.layerFlags[4] = -((GameTables.layerFlags[4] << 1) / 3);
						if (matchMode == 3 || matchMode == 1 && matchPeriod == 4) {
							outcome = 4;
						}
					} else if (projX > 7447 && projX < 9495 && projZ < 687) {
						GameTables.layerFlags[0] = MathUtil.smaller(GameTables.layerFlags[0], 9495);
						GameTables.layerFlags[0] = MathUtil.larger(GameTables.layerFlags[0], 7447);
						curX = GameTables.layerFlags[0];
						outcome = 32;
						inNet = true;
						checkPosts = false;
						GameTables.layerFlags[10] |= 0x100;
					} else {
						outcome = 8;
						checkPosts = true;
					}
				}
				if (clampX < 16942 && curX >= 16942) {
					outcome = 2;
				}
				if (clampY < 32015 && curY >= 32015) {
					int projX = ((32015 - clampY) * (curY - clampY > 0 ? (curX - clampX << 8) / (curY - clampY) : 0) >> 8) + clampX;
					int projZ = ((32015 - clampY) * (curY - clampY > 0 ? (curZ - anchorZ << 8) / (curY - clampY) : 0) >> 8) + anchorZ;
					if ((projX > 7447 && projX < 7498 || projX < 9495 && projX > 9444) && projZ < 687) {
						GameTables.layerFlags[0] = projX;
						GameTables.layerFlags[2] = projZ;
						GameTables.layerFlags[1] = 32014;
						GameTables.layerFlags[4] = -GameTables.layerFlags[4];
						if (matchMode == 3 || matchMode == 1 && matchPeriod == 4) {
							outcome = 4;
						}
					} else if (projX > 7447 && projX < 9495 && projZ < 687 && projZ > 636) {
						GameTables.layerFlags[1] = 32014;
						GameTables.layerFlags[0] = projX;
						GameTables.layerFlags[2] = projZ;
						GameTables.layerFlags[4] = -(GameTables.layerFlags[4] >> 1);
						if (matchMode == 3 || matchMode == 1 && matchPeriod == 4) {
							outcome = 4;
						}
					} else if (projX > 7447 && projX < 9495 && projZ < 687) {
						GameTables.layerFlags[0] = MathUtil.smaller(GameTables.layerFlags[0], 9495);
						GameTables.layerFlags[0] = MathUtil.larger(GameTables.layerFlags[0], 7447);
						curX = GameTables.layerFlags[0];
						GameTables.layerFlags[10] |= 0x100;
						inNet = true;
						checkPosts = false;
						outcome = 16;
						if (matchMode == 4) {
							remainingTime = 20;
						}
					} else {
						outcome = 4;
						checkPosts = true;
					}
				}
			}
		} else {
			inNet = true;
		}
		if (inNet) {
			GameTables.layerFlags[3] = GameTables.layerFlags[3] * 200 >> 8;
			GameTables.layerFlags[4] = GameTables.layerFlags[4] * 200 >> 8;
			GameTables.layerFlags[5] = GameTables.layerFlags[5] * 200 >> 8;
			if (curY <= 0 || curY >= 32015) {
				if (clampY <= 32936 && curY > 32936) {
					GameTables.layerFlags[1] = 32935;
					GameTables.layerFlags[3] = GameTables.layerFlags[3] >> 1;
					GameTables.layerFlags[4] = -GameTables.layerFlags[4] >> 1;
				}
				if (clampY >= -921 && curY < -921) {
					GameTables.layerFlags[1] = -920;
					GameTables.layerFlags[3] = GameTables.layerFlags[3] >> 1;
					GameTables.layerFlags[4] = -GameTables.layerFlags[4] >> 1;
				}
				int prevOffset = clampX - 8471;
				int curOffset = curX - 8471;
				if (prevOffset >= -1024 && curOffset < -1024) {
					GameTables.layerFlags[0] = 7448;
					GameTables.layerFlags[3] = -GameTables.layerFlags[3] >> 1;
					GameTables.layerFlags[4] = GameTables.layerFlags[4] >> 1;
				}
				if (prevOffset <= 1024 && curOffset > 1024) {
					GameTables.layerFlags[0] = 9494;
					GameTables.layerFlags[3] = -GameTables.layerFlags[3] >> 1;
					GameTables.layerFlags[4] = GameTables.layerFlags[4] >> 1;
				}
				if (anchorZ <= 687 && curZ > 687) {
					GameTables.layerFlags[2] = 687;
				}
			}
		}
		if (checkPosts) {
			if (orgX <= 7447 && curX > 7447 && (curY <= 1 && curY > -921 || curY >= 32014 && curY <= 32936) && GameTables.layerFlags[2] <= 687) {
				if ((GameTables.layerFlags[10] & 0x60) != 0 && (GameTables.layerFlags[10] & 0x400) == 0) {
					GameTables.layerFlags[3] = tileWidth;
					GameTables.layerFlags[4] = tileHeight;
					GameTables.layerFlags[5] = levelWidth;
					GameTables.layerFlags[10] = 0;
				}
				outcome = 0;
				GameTables.layerFlags[10] &= ~0x100;
				GameTables.layerFlags[0] = 7447;
				GameTables.layerFlags[3] >>= 1;
				GameTables.layerFlags[3] = -GameTables.layerFlags[3];
				GameTables.layerFlags[4] >>= 1;
			}
			if (orgX >= 9495 && curX < 9495 && (curY <= 1 && curY > -921 || curY >= 32014 && curY <= 32936) && GameTables.layerFlags[2] <= 687) {
				if ((GameTables.layerFlags[10] & 0x60) != 0 && (GameTables.layerFlags[10] & 0x400) == 0) {
					GameTables.layerFlags[3] = tileWidth;
					GameTables.layerFlags[4] = tileHeight;
					GameTables.layerFlags[5] = levelWidth;
					GameTables.layerFlags[10] = 0;
				}
				outcome = 0;
				GameTables.layerFlags[10] &= ~0x100;
				GameTables.layerFlags[0] = 9495;
				GameTables.layerFlags[3] >>= 1;
				GameTables.layerFlags[3] = -GameTables.layerFlags[3];
				GameTables.layerFlags[4] >>= 1;
			}
			if (curX >= 7447 && curX < 9495 && (orgY > 32936 && curY < 32936 || orgY < -921 && curY > -921)) {
				if ((GameTables.layerFlags[10] & 0x60) != 0 && (GameTables.layerFlags[10] & 0x400) == 0) {
					GameTables.layerFlags[3] = tileWidth;
					GameTables.layerFlags[4] = tileHeight;
					GameTables.layerFlags[5] = levelWidth;
					GameTables.layerFlags[10] = 0;
				}
				GameTables.layerFlags[10] &= ~0x100;
				if (GameTables.layerFlags[1] > 32015) {
					GameTables.layerFlags[1] = 32937;
				} else {
					GameTables.layerFlags[1] = -922;
				}
				GameTables.layerFlags[3] >>= 1;
				GameTables.layerFlags[4] >>= 1;
				GameTables.layerFlags[4] = -GameTables.layerFlags[4];
			}
			if (orgZ >= 687 && curZ < 687 && curX > 7447 && curX < 9495
					&& (curY <= 1 && curY >= -921 || curY >= 32014 && curY <= 32936)) {
				if ((GameTables.layerFlags[10] & 0x60) != 0 && (GameTables.layerFlags[10] & 0x400) == 0) {
					GameTables.layerFlags[3] = tileWidth;
					GameTables.layerFlags[4] = tileHeight;
					GameTables.layerFlags[5] = levelWidth;
					GameTables.layerFlags[10] = 0;
				}
				outcome = 0;
				GameTables.layerFlags[10] &= ~0x100;
				GameTables.layerFlags[2] = 687;
				if (GameTables.layerFlags[5] < 0) {
					GameTables.layerFlags[5] = -(GameTables.layerFlags[5] * 200) >> 8;
				}
			}
		}
		if ((matchState & 2) != 0 && outcome != 0) {
			if (matchMode == 4) {
				remainingTime = 20;
			} else if (matchMode == 3 || matchMode == 1 && matchPeriod == 4) {
				if (remainingTime <= 0) {
					recordOutcome(outcome == 16);
				}
				changeState(4, -1, 4, -1);
			}
			int toucher = GameTables.layerFlags[14];
			if (GameTables.layerGrid[toucher & 1][toucher >> 1][22] == 9) {
				ResourceInit.placeUnit(GameTables.layerGrid[toucher & 1][toucher >> 1], toucher & 1, 0, 0, 0);
			}
			if ((GameTables.layerFlags[10] & 0x60) != 0) {
				GameTables.layerFlags[10] &= ~0x20;
				GameTables.layerFlags[3] = GameTables.layerFlags[0] - clampX;
				GameTables.layerFlags[4] = GameTables.layerFlags[1] - clampY;
				GameTables.layerFlags[5] = GameTables.layerFlags[2] - anchorZ;
			}
			if ((outcome & 3) != 0) {
				if (GameTables.yOffsets != null) {
					ResourceInit.placeUnit(GameTables.yOffsets, -1, GameTables.yOffsets[18], GameTables.yOffsets[19], 1);
					GameTables.yOffsets = null;
				}
				changeState(4, -1, 16777216, -1);
			}
			if ((outcome & 0xc) != 0) {
				if (GameTables.yOffsets != null) {
					ResourceInit.placeUnit(GameTables.yOffsets, -1, GameTables.yOffsets[18], GameTables.yOffsets[19], 1);
					GameTables.yOffsets = null;
				}
				if (matchMode == 1 && matchPeriod != 4 || matchMode == 4) {
					if ((GameTables.frameData[retryCount][0] & 1) == 0 && outcome == 8 || (GameTables.frameData[retryCount][0] & 1) == 1 && outcome == 4) {
						changeState(4, -1, 64, 131072);
						playSound(1);
					} else {
						changeState(4, -1, 67108864, -1);
					}
				}
			}
		}
		if ((GameTables.layerFlags[10] & 0x200) == 0 && (matchState & 0x4001542) != 0) {
			markGridCells(GameTables.layerFlags, 30);
		}
	}

	public static void resetVelocity() {
		GameTables.layerFlags[3] = tileWidth;
		GameTables.layerFlags[4] = tileHeight;
		GameTables.layerFlags[5] = levelWidth;
		GameTables.layerFlags[10] &= ~0x60;
		if (GameTables.layerFlags[2] < 0) {
			GameTables.layerFlags[2] = 0;
			GameTables.layerFlags[5] = -GameTables.layerFlags[5];
			GameTables.layerFlags[3] = GameTables.layerFlags[3] * 100 >> 8;
			GameTables.layerFlags[4] = GameTables.layerFlags[4] * 100 >> 8;
			GameTables.layerFlags[5] = GameTables.layerFlags[5] * 100 >> 8;
		}
	}

	public static int[] findNearestUnit(int[] origin, int side, int mode) {
		int bestDist = 1073741824;
		int[] best = null;
		for (int i = 1; i < 11; i++) {
			if (GameTables.layerGrid[side][i] != origin && GameTables.layerGrid[side][i][43] != 2 && GameTables.layerGrid[side][i][22] != 117) {
				int dx;
				int dy;
				if ((mode & 1) == 0) {
					dx = origin[0] - GameTables.layerGrid[side][i][0];
					dy = origin[1] - GameTables.layerGrid[side][i][1];
				} else {
					dx = origin[0] - GameTables.layerGrid[side][i][18];
					dy = origin[1] - GameTables.layerGrid[side][i][19];
				}
				if (dx * dx + dy * dy < bestDist && ((mode & 4) == 0 || MathUtil.angleDiff(MathUtil.atanRatio(dx, dy), origin[17]) < 50)) {
					bestDist = dx * dx + dy * dy;
					best = GameTables.layerGrid[side][i];
				}
			}
		}
		missCount = bestDist >> 8;
		return best;
	}

	private static int[] findNearestUnitExcluding(int[] origin, int side, int mode, int[] excluded) {
		int bestDist = 1073741824;
		int[] best = null;
		int isAbove = 0;
		for (int i = 1; i < 11; i++) {
			if (mode == 2) {
				isAbove = 0;
				if (side == 0 && GameTables.layerGrid[side][i][1] > 28856 || side == 1 && GameTables.layerGrid[side][i][1] < 3159) {
					isAbove = 1;
				}
			}
			if (GameTables.layerGrid[side][i] != origin && GameTables.layerGrid[side][i] != excluded && isAbove == 0
					&& GameTables.layerGrid[side][i][43] != 2) {
				int dx;
				int dy;
				if ((mode & 1) == 0) {
					dx = origin[0] - GameTables.layerGrid[side][i][0];
					dy = origin[1] - GameTables.layerGrid[side][i][1];
				} else {
					dx = origin[0] - GameTables.layerGrid[side][i][18];
					dy = origin[1] - GameTables.layerGrid[side][i][19];
				}
				if (dx * dx + dy * dy < bestDist) {
					bestDist = dx * dx + dy * dy;
					best = GameTables.layerGrid[side][i];
				}
			}
		}
		missCount = bestDist >> 8;
		return best;
	}

	public static boolean isInFinalThird(int[] unit) {
		int y = unit[1];
		if ((GameTables.frameData[retryCount][0] & 1) == 0) {
			y = 32015 - y;
		}
		if (y >= 0 && y <= 10671) {
			return true;
		}
		return false;
	}

	public static boolean isInFireZone() {
		int x = defensePower;
		int y = speedBoost;
		if ((GameTables.frameData[retryCount][0] & 1) == 0) {
			y = 32015 - y;
		}
		if (y >= 0 && y <= 10671 && x > 2823 && x < 14119) {
			return true;
		}
		return false;
	}

	public static boolean isInBaseZone(int[] unit, int side) {
		int offsetX = unit[0] - 8471;
		int y = unit[1];
		if (offsetX > -5149 && offsetX < 5149 && (side == 0 && y > 0 && y < 4213 || side == 1 && y > 27802 && y < 32015)) {
			return true;
		}
		return false;
	}

	private static boolean isOnSide(int side) {
		int y = GameTables.layerFlags[1];
		if ((GameTables.frameData[side][0] & 1) == 1) {
			y = 32015 - y;
		}
		if (y <= 16007) {
			return true;
		}
		return false;
	}

	private static void endTurn(int mode, boolean refresh) {
		int x = defensePower;
		int y = speedBoost;
		if ((GameTables.frameData[moveCount][0] & 1) == 0) {
			y = 32015 - y;
		}
		retryCount = moveCount ^ 1;
		if (mode == 4) {
			GameTables.frameData[moveCount ^ 1][13]++;
			if (refresh) {
				playSound(1);
			}
		} else {
			GameTables.frameData[moveCount ^ 1][10]++;
			if (refresh) {
				playSound(1);
			}
		}
		if (y <= 4213 && x >= 3322 && x <= 13620) {
			changeState(4, -1, 1024, 8192);
		} else {
			changeState(4, -1, 268435456, -1);
		}
		if (GameTables.zOffsets != null) {
			ResourceInit.selectUnit(null);
		}
		for (int side = 0; side < 2; side++) {
			for (int k = 1; k < 11; k++) {
				ResourceInit.placeUnit(GameTables.layerGrid[side][k], side, 0, 0, 0);
			}
		}
	}

	public static void interpolateBezier(int[] out, int t, int[] ctrlPts) {
		int mt = 256 - t;
		int b0 = mt * mt * mt >> 12;
		int b1 = 3 * (mt * mt) * t >> 12;
		int b2 = mt * 3 * (t * t) >> 12;
		int b3 = t * t * t >> 12;
		out[0] = ctrlPts[0] * b0 + ctrlPts[3] * b1 + ctrlPts[6] * b2 + ctrlPts[9] * b3 >> 10;
		out[1] = ctrlPts[1] * b0 + ctrlPts[4] * b1 + ctrlPts[7] * b2 + ctrlPts[10] * b3 >> 10;
		out[2] = ctrlPts[2] * b0 + ctrlPts[5] * b1 + ctrlPts[8] * b2 + ctrlPts[11] * b3 >> 10;
	}

	public static void chooseTarget(int mode) {
		if (mode != 1 && mode != 3) {
			if (pieceTypes == null) {
				if (pieceCounts != null) {
					mode = 1;
				} else {
					mode = 0;
				}
			}
		} else if (pieceCounts == null) {
			mode = 0;
		}
		switch (mode) {
		case 0:
			isFinished = true;
			break;
		case 3:
			isMuted = true;
		case 1:
			musicEnabled = true;
			isBossActive = true;
			GameTables.zOffsets[25] = pieceCounts[13] << 1 | retryCount;
			break;
		case 2:
			vibrationEnabled = true;
			isPlayerDead = true;
			GameTables.zOffsets[25] = pieceTypes[13] << 1 | retryCount;
			break;
		default:
			break;
		}
		if (isReplay) {
			fullScreen = true;
			musicEnabled = false;
			vibrationEnabled = false;
			isFinished = false;
		}
	}

	private static void steerToward(int[] unit, int direction) {
		if (direction == 0) {
			return;
		}
		int targetDir = keyOctants[direction];
		int currentDir = GameTables.layerFlags[15] >> 5;
		int diff = targetDir - currentDir;
		if (targetDir == 1 && currentDir == 7) {
			diff = 2;
		}
		if (targetDir == 7 && currentDir == 1) {
			diff = -2;
		}
		if (targetDir == 0 && currentDir == 6) {
			diff = 2;
		}
		if (targetDir == 6 && currentDir == 0) {
			diff = -2;
		}
		int absDiff = diff;
		if (diff < 0) {
			absDiff = -absDiff;
		}
		// turns of more than one step are taken one step at a time
		if (absDiff == 2) {
			int stepDir;
			if (diff > 0) {
				stepDir = currentDir + 1;
			} else {
				stepDir = currentDir - 1;
			}
			targetDir = stepDir & 7;
			tileArgB = 3;
		} else {
			tileArgB = 5;
		}
		int aimAngle = targetDir << 5;
		if (unit[22] == 9) {
			int turn;
			if ((turn = MathUtil.abs(GameTables.layerFlags[15] - aimAngle)) > 128) {
				turn = 256 - turn;
			}
			if (turn > 110 && unit[22] != 32 && !isHelpShown) {
				isHelpShown = true;
			}
			GameTables.layerFlags[15] = aimAngle;
			return;
		}
		if (unit[22] == 13) {
			int[] owner = GameTables.layerGrid[retryCount][GameTables.layerFlags[14] >> 1];
			int gap;
			if ((gap = unit[26] - aimAngle) < 0) {
				gap = -gap;
			}
			if (gap > 128) {
				gap = 256 - gap;
			}
			if (gap < 16 && unit[27] < 15) {
				if ((GameTables.layerFlags[10] & 0x80) != 0 && owner[22] == 9 && owner[27] < unit[27]) {
					int rel;
					int sideSign = (rel = unit[26] - owner[17]) > 0 ? 1 : -1;
					if (rel < -128 || rel > 128) {
						sideSign = -sideSign;
					}
					if (sideSign == -1) {
						aimAngle = MathUtil.atanRatio(owner[0] + (MathUtil.scratchInts[owner[17] + 16 & 0xff] << 1 >> 8) - unit[0],
								owner[1] + (MathUtil.scratchInts[owner[17] + 16 + 64 & 0xff] << 1 >> 8) - unit[1]);
					} else {
						aimAngle = MathUtil.atanRatio(owner[0] + (MathUtil.scratchInts[owner[17] - 16 & 0xff] << 1 >> 8) - unit[0],
								owner[1] + (MathUtil.scratchInts[owner[17] - 16 + 64 & 0xff] << 1 >> 8) - unit[1]);
					}
				} else {
					aimAngle = unit[26];
				}
			}
			unit[16] = aimAngle;
			return;
		}
		if (unit[22] == 12) {
			unit[16] = aimAngle;
			return;
		}
		if (unit[22] == 10) {
			unit[16] = aimAngle;
			unit[17] = aimAngle;
			GameTables.layerFlags[15] = unit[16];
		}
	}

	public static int computeAngle(int[] a, int[] b) {
		int dx = b[0] - a[0];
		int dy = b[1] - a[1];
		int dist = MathUtil.sqrt(dx * dx + dy * dy >> 16) / 2;
		int slice;
		if (dist != 0) {
			slice = 256 / dist;
		} else {
			slice = 4;
		}
		return 256 / slice;
	}

	public static void markGridCells(int[] unit, int unitId) {
		byte uid = (byte) unitId;
		int maxY = MathUtil.smaller(MathUtil.larger(unit[1] + unit[11] >> 11, 0), 19);
		int minY = MathUtil.smaller(MathUtil.larger(unit[1] - unit[11] >> 11, 0), 19);
		int minX = MathUtil.smaller(MathUtil.larger(unit[0] - unit[11] >> 11, 0), 11);
		int maxX = MathUtil.smaller(MathUtil.larger(unit[0] + unit[11] >> 11, 0), 11);
		int cx = MathUtil.smaller(MathUtil.larger(unit[0] >> 11, 0), 11);
		int cy = MathUtil.smaller(MathUtil.larger(unit[1] >> 11, 0), 19);
		// cell slot 0 holds the count, up to 9 ids follow
		if (cy != maxY && mapData[cx][maxY][0] < 9) {
			mapData[cx][maxY][mapData[cx][maxY][0]++ + 1] = uid;
		}
		if (cy != minY && mapData[cx][minY][0] < 9) {
			mapData[cx][minY][mapData[cx][minY][0]++ + 1] = uid;
		}
		if (cx != minX && mapData[minX][cy][0] < 9) {
			mapData[minX][cy][mapData[minX][cy][0]++ + 1] = uid;
		}
		if (cx != maxX && mapData[maxX][cy][0] < 9) {
			mapData[maxX][cy][mapData[maxX][cy][0]++ + 1] = uid;
		}
		if (cy != maxY && cx != minX && mapData[minX][maxY][0] < 9) {
			mapData[minX][maxY][mapData[minX][maxY][0]++ + 1] = uid;
		}
		if (cy != minY && cx != minX && mapData[minX][minY][0] < 9) {
			mapData[minX][minY][mapData[minX][minY][0]++ + 1] = uid;
		}
		if (cy != maxY && cx != maxX && mapData[maxX][maxY][0] < 9) {
			mapData[maxX][maxY][mapData[maxX][maxY][0]++ + 1] = uid;
		}
		if (cy != minY && cx != maxX && mapData[maxX][minY][0] < 9) {
			mapData[maxX][minY][mapData[maxX][minY][0]++ + 1] = uid;
		}
		if (mapData[cx][cy][0] < 9) {
			mapData[cx][cy][mapData[cx][cy][0]++ + 1] = uid;
		}
	}

	private static void resolveCollisions() {
		for (int hy = 0; hy < 13; hy++) {
			for (int hx = 0; hx < 21; hx++) {
				byte numUnits = mapData[hy][hx][0];
				mapData[hy][hx][0] = 0;
				if (numUnits > 1) {
					for (int i = 1; i < numUnits; i++) {
						for (int j = i + 1; j <= numUnits; j++) {
							byte idA = mapData[hy][hx][i];
							byte idB = mapData[hy][hx][j];
							// id 30 is the ball, others are side | index << 1
							if (idA < 30 && idB < 30) {
								if (unitsCollide(GameTables.layerGrid[idA & 1][idA >> 1], GameTables.layerGrid[idB & 1][idB >> 1])) {
									int[] ua = GameTables.layerGrid[idA & 1][idA >> 1];
									int[] ub = GameTables.layerGrid[idB & 1][idB >> 1];
									ua[10] &= 0xfdffffff;
									ub[10] &= 0xfdffffff;
									ua[10] &= 0xfbffffff;
									ub[10] &= 0xfbffffff;
									ua[10] &= ~0x100;
									ub[10] &= ~0x100;
									ua[10] &= ~0x80;
									ub[10] &= ~0x80;
									if (GameTables.zOffsets != null && (ua == GameTables.zOffsets || ub == GameTables.zOffsets)
											&& ((ua[10] & 0x200) != 0 || (ub[10] & 0x200) != 0)
											&& (ua[22] == 9 || ub[22] == 9)) {
										if (MathUtil.atanRatio(ua[0] - ub[0], ua[1] - ub[1]) > 180) {
											ua[10] |= 0x80;
											ub[10] |= 0x100;
										} else {
											ua[10] |= 0x100;
											ub[10] |= 0x80;
										}
									}
									if (ua[22] == 9) {
										ua[6] -= 6;
										ua[6] = MathUtil.larger(ua[6], 96);
										if (ub[22] == 91) {
											ub[10] |= 0x2000000;
											GameScreen.resetInput();
										}
									} else if (ub[22] == 9) {
										ub[6] -= 6;
										ub[6] = MathUtil.larger(ub[6], 96);
										if (ua[22] == 91) {
											ua[10] |= 0x2000000;
											GameScreen.resetInput();
										} else {
											ua[10] |= 0x4000000;
										}
									}
								}
							} else if (idA == 30 || idB == 30) {
								int[] unit;
								if ((unit = idA == 30 ? GameTables.layerGrid[idB & 1][idB >> 1] : GameTables.layerGrid[idA & 1][idA >> 1])[40] == 0
										&& (unit[10] & 0x800000) != 0) {
									GameTables.layerFlags[16] = 0;
								} else if (unitsCollide(GameTables.layerFlags, unit)) {
									GameTables.layerFlags[16] = 0;
									if ((matchState & 2) != 0 || matchState == 256 && unit[13] == 0 || matchState == 4096 && unit[22] == 22
											|| matchState == 64 && unit[22] == 18 || matchState == 1024 && unit[22] == 63) {
										if (unit[13] == 0) {
											unit[10] |= 0x400;
										}
										unit[10] |= 0x400;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public static void separateUnits(int[] a, int[] b) {
		int dx = a[0] - b[0];
		int dy = a[1] - b[1];
		int dist = MathUtil.sqrt(dx * dx + dy * dy);
		int pushB = a[11] + b[11] - dist;
		int pushA;
		if ((a[10] & 1) != 0) {
			pushA = 0;
		} else if ((b[10] & 1) != 0) {
			pushA = pushB;
			pushB = 0;
		} else {
			pushB = pushA = pushB >> 1;
		}
		int angle = MathUtil.atanRatio(dx, dy);
		if (pushA == 0 && pushB == 0) {
			pushA = 2;
		}
		b[0] -= MathUtil.scratchInts[angle] * pushB >> 16;
		b[1] -= MathUtil.scratchInts[angle + 64 & 0xff] * pushB >> 16;
		a[0] += MathUtil.scratchInts[angle] * pushA >> 16;
		a[1] += MathUtil.scratchInts[angle + 64 & 0xff] * pushA >> 16;
	}

	private static boolean unitsCollide(int[] a, int[] b) {
		int dx = a[0] - b[0];
		int dxSq = dx * dx;
		int dy = a[1] - b[1];
		int dySq = dy * dy;
		int reach = a[11] + b[11];
		if (dxSq + dySq <= reach * reach) {
			int aLo = a[2];
			int aHeight = a[12];
			int bLo = b[2];
			int bHeight = b[12];
			if (aLo <= bLo && aLo + aHeight >= bLo || bLo <= aLo && bLo + bHeight >= aLo) {
				separateUnits(a, b);
				return true;
			}
		}
		return false;
	}

	public static void loadUnitState(int side, int[] data) {
		GameTables.frameData[side][4] = (short) data[1];
		GameTables.frameData[side][5] = (short) data[2];
		GameTables.frameData[side][2] = (short) data[4];
		int ptr = 4;
		for (int i = 0; i < 5; i++) {
			CameraView.levelTable[side][i] = data[ptr++];
		}
		GameTables.frameData[side][14] = (short) data[10];
		BoardRenderer.setColorSlot(side, GameTables.frameData[side][4]);
	}

	public static void startTimer(int speed) {
		cpuSpeed = (speed << 8) * 1000 / 90 >> 8;
		matchSecond = 0;
		matchMinute = 0;
		elapsedMs = 0;
		clockBase = (int) System.currentTimeMillis();
		syncClock();
	}

	public static void syncClock() {
		clockBase = (int) System.currentTimeMillis() - elapsedMs;
		updateClock();
	}

	private static int updateClock() {
		int elapsed;
		elapsedMs = elapsed = (int) System.currentTimeMillis() - clockBase;
		matchMinute = elapsed / (cpuSpeed + 1) / 60;
		matchSecond = elapsed / (cpuSpeed + 1) % 60;
		if (matchMinute > periodLength) {
			return 1;
		}
		return 0;
	}

	private static void clearGridRow(int idx) {
		gridCells[idx][0] = 0;
		gridCells[idx][1] = 0;
		gridCells[idx][3] = 0;
	}

	private static void applyInput(int key, int input) {
		// input: 0 tap, 1 double tap, 2 hold, 3 release
		int canSwap = (GameTables.layerFlags[10] & 0xe0) == 0 ? 1 : 0;
		switch (key) {
		case 1:
		case 2:
		case 4:
		case 8:
			switch (input) {
			case 0:
				if (((matchState & 0x2020) != 0 && !isInFireZone() || matchState == 64 || selectedItem == 262144)
						&& (GameTables.frameData[retryCount][0] & 2) == 2) {
					advanceTarget(key);
				} else if (matchState == 8192 && isInFireZone()) {
					if (scoreTable[1] < 16007) {
						scoreTable[0] -= itemSlotsX[key] >> 1;
					} else {
						scoreTable[0] += itemSlotsX[key] >> 1;
					}
					scoreTable[2] += itemSlotsY[key] >> 1;
					scoreTable[0] = MathUtil.larger(scoreTable[0], 7447);
					scoreTable[0] = MathUtil.smaller(scoreTable[0], 9495);
					scoreTable[2] = MathUtil.larger(scoreTable[2], 0);
					scoreTable[2] = MathUtil.smaller(scoreTable[2], 687);
				}
				if (GameTables.zOffsets != null) {
					steerToward(GameTables.zOffsets, key);
				}
				if (matchState == 1024 && selectedItem == 16384) {
					if (scoreTable[1] < 16007) {
						scoreTable[0] -= itemSlotsX[key];
					} else {
						scoreTable[0] += itemSlotsX[key];
					}
					scoreTable[2] += itemSlotsY[key] >> 1;
					scoreTable[0] = MathUtil.larger(scoreTable[0], 7447);
					scoreTable[0] = MathUtil.smaller(scoreTable[0], 9495);
					scoreTable[2] = MathUtil.larger(scoreTable[2], 0);
					scoreTable[2] = MathUtil.smaller(scoreTable[2], 687);
					return;
				}
				break;
			case 1:
				if (matchState == 1024 && selectedItem == 16384) {
					if (scoreTable[1] < 16007) {
						scoreTable[0] -= itemSlotsX[key];
					} else {
						scoreTable[0] += itemSlotsX[key];
					}
					scoreTable[2] += itemSlotsY[key];
					scoreTable[0] = MathUtil.larger(scoreTable[0], 7447);
					scoreTable[0] = MathUtil.smaller(scoreTable[0], 9495);
					scoreTable[2] = MathUtil.larger(scoreTable[2], 0);
					scoreTable[2] = MathUtil.smaller(scoreTable[2], 687);
					return;
				}
				break;
			case 2:
				if (GameTables.zOffsets != null && !isTutorial) {
					steerToward(GameTables.zOffsets, key);
					gridCells[MathUtil.highestBit(key)][2] = 0;
					clearGridRow(MathUtil.highestBit(key));
				}
				if (matchState == 1024 && selectedItem == 16384 || matchState == 8192) {
					cellTime = key;
				}
				if (((matchState & 0x2020) != 0 && !isInFireZone() || matchState == 64 || selectedItem == 262144)
						&& (GameTables.frameData[retryCount][0] & 2) == 2) {
					advanceTarget(key);
					return;
				}
				break;
			case 3:
				isTutorial = false;
				cellTime = 0;
				break;
			default:
				break;
			}
			return;
		case 16:
			switch (input) {
			case 0:
				if ((matchState & 0x15010004) != 0 || matchState == 1 && (selectedItem & 0x380160f) != 0
						|| matchState == 64 && selectedItem == 131072 || matchState == 1024 && selectedItem == 8192) {
					if (selectedItem != 2) {
						stateTimer = 0;
					}
					isItemVisible = true;
				}
				if ((GameTables.frameData[retryCount][0] & 2) == 2) {
					if (matchState == 2) {
						if (pieceYs != null) {
							GameTables.levelGrid[0][11]++;
							ResourceInit.placeUnit(pieceYs, retryCount, 0, 0, 10);
						}
						if (GameTables.zOffsets != null && (GameTables.layerFlags[10] & 0x40) == 0) {
							if (pieceCounts != null && GameTables.sceneWidth != 2) {
								int facingAngle = pieceCounts[53];
								int facing = MathUtil.scratchInts[facingAngle + 64 & 0xff] >> 16;
								int ahead;
								if ((ahead = (offsideLines[retryCount ^ 1] - pieceCounts[1]) * facing) > 0 && ahead < 3840) {
									int passed;
									if (!isReplay) {
										isReplay2 = true;
										GameTables.zOffsets[25] = pieceCounts[13] << 1 | retryCount;
										passed = 1;
									} else {
										passed = 0;
									}
									if (passed != 0) {
										break;
									}
								}
							}
							chooseTarget(1);
							if (!musicEnabled && !fullScreen) {
								break;
							}
							ResourceInit.setUnitState(GameTables.zOffsets, musicEnabled ? 3 : 2);
							return;
						}
						break;
					}
					if (matchState == 32) {
						if (pieceCounts != null) {
							isBossActive = true;
							musicEnabled = true;
							moveHistory[25] = pieceCounts[13] << 1 | retryCount;
							return;
						}
						isBossActive = true;
						musicEnabled = true;
						pieceCounts = findNearestUnitExcluding(moveHistory, retryCount, 0, pieceCounts);
						moveHistory[25] = pieceCounts[13] << 1 | retryCount;
						return;
					}
					if ((matchState & 0x24000000) != 0) {
						if (moveHistory != null && moveHistory[22] == 12 && pieceXs != null) {
							pieceYs = null;
							pieceRotations = null;
							BoardRenderer.finishBattle();
							musicEnabled = true;
							return;
						}
						break;
					}
					if ((matchState & 0x2000) == 0 && (selectedItem & 0x40000) == 0) {
						if (matchState == 1024 && moveHistory[22] == 12) {
							if (moveHistory != null && selectedItem == 16384) {
								changeState(1024, 32768, 2, -1);
								return;
							}
							break;
						}
						if (matchState == 8192 && moveHistory[22] == 12 && isInFireZone() && moveHistory != null) {
							changeState(2048, -1, 2, -1);
							return;
						}
						break;
					}
					musicEnabled = true;
					return;
				}
				isGameOver = true;
				return;
			case 1:
				if ((matchState & 0x15010004) != 0 || matchState == 1 && (selectedItem & 0x380160f) != 0
						|| matchState == 64 && selectedItem == 131072 || matchState == 1024 && selectedItem == 8192) {
					if (selectedItem != 2) {
						stateTimer = 0;
					}
					isItemVisible = true;
				}
				if (GameTables.zOffsets != null && ((GameTables.frameData[retryCount][0] & 2) == 2 || canSwap != 0) && matchState == 2
						&& GameTables.zOffsets != null && (GameTables.layerFlags[10] & 0x40) == 0) {
					chooseTarget(3);
					if (!isMuted && !fullScreen) {
						break;
					}
					ResourceInit.setUnitState(GameTables.zOffsets, isMuted ? 3 : 2);
					return;
				}
				break;
			case 2:
				if ((matchState & 0x15010004) != 0 || matchState == 1 && (selectedItem & 0x380160f) != 0
						|| matchState == 64 && selectedItem == 131072 || matchState == 1024 && selectedItem == 8192) {
					if (selectedItem != 2) {
						stateTimer = 0;
					}
					isItemVisible = true;
				}
				if ((GameTables.frameData[retryCount][0] & 2) == 2 || canSwap != 0) {
					if (matchState == 1024 && moveHistory[22] == 12) {
						if (moveHistory != null && selectedItem == 16384) {
							changeState(1024, 32768, 2, -1);
						}
					} else if (GameTables.zOffsets != null && (GameTables.layerFlags[10] & 0x40) == 0) {
						chooseTarget(2);
						if (!musicEnabled && !fullScreen) {
							if (vibrationEnabled && GameTables.zOffsets != null) {
								GameTimer.start(1, 3000, 3, GameTables.layerGrid[GameTables.zOffsets[25] & 1][GameTables.zOffsets[25] >> 1][1]
										- GameTables.zOffsets[1]);
								updateProgressBar();
							}
						} else {
							ResourceInit.setUnitState(GameTables.zOffsets, musicEnabled ? 3 : 2);
						}
					}
				}
				if ((GameTables.frameData[retryCount][0] & 2) == 2) {
					if ((matchState & 0x24000000) != 0 && moveHistory != null && moveHistory[22] == 12 && pieceRotations != null) {
						BoardRenderer.finishBattle();
						vibrationEnabled = true;
						return;
					}
					break;
				}
				if ((GameTables.frameData[retryCount ^ 1][0] & 2) == 2 && GameTables.zOffsets != null) {
					GameTables.zOffsets[10] |= 0x200;
					return;
				}
				break;
			case 3:
				if (GameTables.zOffsets != null) {
					GameTables.zOffsets[10] &= ~0x200;
				}
				if (GameTimer.phase == 1 && GameTables.zOffsets != null) {
					if (GameTimer.mode == 3) {
						ResourceInit.setInputEnabled(false);
						return;
					}
					if ((GameTables.frameData[retryCount ^ 1][0] & 2) == 2 && GameTables.zOffsets[22] == 13) {
						GameTimer.resume();
						ResourceInit.placeUnit(GameTables.zOffsets, 0, 0, 0, 91);
					}
				}
				break;
			default:
				break;
			}
			return;
		case 64:
			if ((matchState & 0xe0000) != 0 && GameScreen.phase != 7) {
				isItemVisible = true;
				return;
			}
			break;
		case 128:
			switch (input) {
			case 0:
				if (GameTables.zOffsets != null && matchMinute > 0) {
					if ((GameTables.frameData[retryCount][0] & 2) != 2 && canSwap == 0) {
						ResourceInit.placeUnit(GameTables.zOffsets, 0, 0, 0, 91);
						return;
					}
					if ((GameTables.layerFlags[10] & 0x2000) != 0) {
						isLocked = true;
						ResourceInit.setUnitState(GameTables.zOffsets, 5);
						return;
					}
					int side = retryCount;
					if ((GameTables.frameData[retryCount][0] & 2) == 0) {
						side = retryCount ^ 1;
					}
					if (!isOnSide(side)) {
						isPlayerDead2 = true;
						GameTables.setSlotIndex = 2;
						ResourceInit.setUnitState(GameTables.zOffsets, 0);
						return;
					}
					isInvincible2 = true;
					ResourceInit.setUnitState(GameTables.zOffsets, 1);
					return;
				}
				if (moveHistory != null && matchState == 1024 && moveHistory[22] == 12 && selectedItem == 16384) {
					changeState(1024, 32768, 2, -1);
					return;
				}
				break;
			case 1:
				if (GameTables.zOffsets != null && ((GameTables.frameData[retryCount][0] & 2) == 2 || canSwap != 0)) {
					if ((GameTables.layerFlags[10] & 0x2000) != 0) {
						isLocked = true;
						ResourceInit.setUnitState(GameTables.zOffsets, 5);
						return;
					}
					quickShotCount++;
					isPlayerDead2 = true;
					GameTables.setSlotIndex = 1;
					ResourceInit.setUnitState(GameTables.zOffsets, 0);
					return;
				}
				break;
			case 2:
				if ((GameTables.frameData[retryCount][0] & 2) != 2 && canSwap == 0) {
					break;
				}
				if (matchMode == 3 || matchMode == 1 && matchPeriod == 4) {
					ResourceInit.selectUnit(null);
				}
				if (GameTables.zOffsets != null) {
					if (matchState == 2) {
						if ((GameTables.layerFlags[10] & 0x2000) != 0) {
							isLocked = true;
							ResourceInit.setUnitState(GameTables.zOffsets, 5);
							return;
						}
						int side = retryCount;
						if ((GameTables.frameData[retryCount][0] & 2) == 0) {
							side = retryCount ^ 1;
						}
						if (!isOnSide(side) && matchMode == 1) {
							GameTables.setSlotIndex = 0;
							GameTimer.start(2, 3000, 1, GameTables.zOffsets[28]);
							updateProgressBar();
							return;
						}
						isInvincible2 = true;
						ResourceInit.setUnitState(GameTables.zOffsets, 1);
						return;
					}
					ResourceInit.selectUnit(null);
					return;
				}
				if (moveHistory != null) {
					if (matchState == 1024 && moveHistory[22] == 12) {
						if (selectedItem == 32768) {
							GameTables.setSlotIndex = 3;
							GameTimer.start(1, 9999999, 2, 0);
							updateProgressBar();
							return;
						}
						break;
					}
					if (matchState == 2048 && moveHistory[22] == 12) {
						GameTables.setSlotIndex = 3;
						GameTimer.start(1, 3000, 2, 0);
						updateProgressBar();
						return;
					}
				}
				break;
			case 3:
				if (GameTimer.phase == 1) {
					GameTimer.resume();
					if ((GameTables.frameData[retryCount][0] & 2) != 2 && canSwap == 0) {
						break;
					}
					isPlayerDead2 = true;
					chargedShotCount++;
					ResourceInit.setUnitState(GameTables.zOffsets, 0);
				}
				break;
			default:
				break;
			}
			return;
		case 256:
			switch (input) {
			case 2:
				isTutorial = true;
				return;
			case 3:
				isTutorial = false;
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	public static void startPeriod(int period) {
		matchPeriod = period;
		periodLength = periodLengths[matchPeriod];
		ResourceInit.initPlayer(GameTables.layerFlags);
		matchMinute = 0;
		matchSecond = 0;
		elapsedMs = 0;
		retryCount = period % 2;
		for (int side = 0; side < 2; side++) {
			GameTables.frameData[side][0] &= ~5;
			GameTables.frameData[side][0] |= (retryCount == side ? 4 : 0) | (retryCount == side ? 0 : 1);
			for (int i = 0; i < 11; i++) {
				GameTables.layerGrid[side][i][53] = (GameTables.frameData[side][0] & 1) == 0 ? 0 : 128;
			}
		}
		switch (period) {
		case 0:
			if (matchMode == 1) {
				changeState(1, 4096, -1, -1);
				return;
			}
			changeState(1, 4096, -1, -1);
			GameState.setHighlight(8, 8);
			ResourceInit.setTeamState(0, 1);
			ResourceInit.setTeamState(1, 1);
			BoardRenderer.clearSelection();
			GameScreen.pendingKey = 0;
			return;
		case 1:
		case 2:
		case 3:
			changeState(1, 1, -1, -1);
			return;
		case 4:
			cellFlags = new int[2];
			visitedCells = new boolean[2][5];
			cellFlags[0] = 11;
			cellFlags[1] = 11;
			selectedIndex = 0;
			for (int side = 0; side < 2; side++) {
				GameTables.frameData[side][15] = 0;
				for (int j = 0; j < 5; j++) {
					visitedCells[side][j] = false;
				}
			}
			cycleTurn();
			ResourceInit.selectUnit(null);
			for (int side = 0; side < 2; side++) {
				GameTables.layerGrid[side][0][17] = 128;
				for (int j = 1; j < 11; j++) {
					GameTables.layerGrid[side][j][17] = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	public static void updateProgressBar() {
		if (GameTimer.phase == 1) {
			int[] newBounds = new int[4];
			if (GameTimer.mode == 1) {
				int dx;
				if (GameTables.layerFlags[0] > 8471) {
					dx = GameTables.layerFlags[0] - 8471 >> 8;
				} else {
					dx = 8471 - GameTables.layerFlags[0] >> 8;
				}
				int dy;
				int dyCoarse;
				if (GameTables.layerFlags[1] < 16007) {
					dy = GameTables.layerFlags[1];
					dyCoarse = GameTables.layerFlags[1] >> 8;
				} else {
					dy = 32015 - GameTables.layerFlags[1];
					dyCoarse = 32015 - GameTables.layerFlags[1] >> 8;
				}
				int angle = MathUtil.atanRatio(dx, dyCoarse);
				int leftCut;
				int rightCut;
				if (GameTables.layerFlags[0] > 8471) {
					leftCut = 0;
					rightCut = angle >> 2;
				} else {
					leftCut = angle >> 2;
					rightCut = 0;
				}
				int gx = MathUtil.abs(8471 - GameTables.layerFlags[0]);
				int halfWidth = MathUtil.smaller(MathUtil.larger(((1000000 / (MathUtil.sqrt(dy * dy + gx * gx) + 3500) * 350 / 1000 >> 1)
						+ (GameTimer.limit >> 1)) * 22 / 100, 4), 26);
				int leftHalf = MathUtil.larger(halfWidth - leftCut, 0);
				int rightHalf = MathUtil.larger(halfWidth - rightCut, 0);
				newBounds[0] = 25 - leftHalf;
				newBounds[1] = leftHalf + 25;
				newBounds[2] = 75 - rightHalf;
				newBounds[3] = rightHalf + 75;
			} else if (GameTimer.mode == 2) {
				int barCenter = MathUtil.smaller(MathUtil.larger((scoreTable[0] - 7447 << 8) / 2048 * 100 >> 8, 11), 89);
				int rangeWidth = MathUtil.larger(moveHistory[28] - 50, 0) / 3 + 35;
				newBounds[0] = barCenter - rangeWidth / 2;
				newBounds[1] = barCenter + rangeWidth / 2;
			} else if (GameTimer.mode == 0) {
				if (GameTables.zOffsets != null) {
					int dx = MathUtil.abs(GameTables.zOffsets[0] - GameTables.layerFlags[0]);
					int dy = MathUtil.abs(GameTables.zOffsets[1] - GameTables.layerFlags[1]);
					int halfWidth = MathUtil.smaller(MathUtil.larger((100 - MathUtil.sqrt(dx * dx + dy * dy) * 100 / 1536
							+ (GameTimer.limit >> 2)) * 67 / 100, 8), 75);
					newBounds[0] = 50 - halfWidth / 2;
					newBounds[1] = 50 + halfWidth / 2;
				}
			} else if (GameTimer.mode == 3 && GameTables.zOffsets != null) {
				int dx = MathUtil.abs(GameTables.zOffsets[0] - GameTables.layerGrid[GameTables.zOffsets[25] & 1][GameTables.zOffsets[25] >> 1][0]);
				int dy = MathUtil.abs(GameTables.zOffsets[1] - GameTables.layerGrid[GameTables.zOffsets[25] & 1][GameTables.zOffsets[25] >> 1][1]);
				int dist = MathUtil.sqrt(dx * dx + dy * dy) * 100 / 12800;
				if (GameTimer.limit < 0) {
					dist = 100 - dist;
				}
				int center = MathUtil.smaller(MathUtil.larger(dist, 7), 93);
				newBounds[0] = center - 14;
				newBounds[1] = center + 14;
			}
			for (int i = 0; i < GameTimer.rangeCount << 1; i++) {
				newBounds[i] = MathUtil.larger(newBounds[i], 0);
				newBounds[i] = MathUtil.smaller(newBounds[i], 100);
			}
			GameTimer.rangeBounds = newBounds;
			if (GameTimer.phase == 1) {
				GameTimer.pausedTime = System.currentTimeMillis() - GameTimer.startTime;
				GameTimer.elapsed += GameTimer.pausedTime;
				GameTimer.startTime = System.currentTimeMillis();
				if (GameTimer.elapsed >= GameTimer.timeoutMs) {
					GameTimer.phase = 2;
					return;
				}
				long timeDelta = GameTimer.pausedTime / 12L;
				if (GameTimer.startPending) {
					if ((GameTimer.position = (int) (GameTimer.position + timeDelta)) > 100) {
						GameTimer.position = 100;
						if (GameTimer.mode == 0) {
							GameTimer.startPending = !GameTimer.startPending;
							return;
						}
						GameTimer.interruptFlag = true;
						return;
					}
				} else if ((GameTimer.position = (int) (GameTimer.position - timeDelta)) < 0) {
					GameTimer.position = 0;
					GameTimer.startPending = !GameTimer.startPending;
				}
			}
		}
	}

	private static void advanceTarget(int direction) {
		if (direction == 4) {
			if (tileTargets[cellX << 2] != -1) {
				cellX = tileTargets[cellX << 2];
			}
		} else if (direction == 8) {
			if (tileTargets[(cellX << 2) + 1] != -1) {
				cellX = tileTargets[(cellX << 2) + 1];
			}
		} else if (direction == 2) {
			if (tileTargets[(cellX << 2) + 2] != -1) {
				cellX = tileTargets[(cellX << 2) + 2];
			}
		} else if (direction == 1 && tileTargets[(cellX << 2) + 3] != -1) {
			cellX = tileTargets[(cellX << 2) + 3];
		}
		pieceCounts = GameTables.layerGrid[retryCount][cellX];
	}

	private static void cycleTurn() {
		retryCount = selectedIndex & 1;
		do {
			cellFlags[retryCount]--;
			if (cellFlags[retryCount] < 1) {
				cellFlags[retryCount] = 10;
			}
		} while (GameTables.layerGrid[retryCount][cellFlags[retryCount]][43] == 2);
		ResourceInit.placeUnit(GameTables.layerGrid[0][0], 0, 0, 0, 0);
		ResourceInit.placeUnit(GameTables.layerGrid[1][0], 1, 0, 0, 0);
		changeState(1024, 8192, 1024, 16384);
		BoardRenderer.setSelection();
		BoardRenderer.assignSide(retryCount ^ 1, GameTables.layerGrid[retryCount ^ 1][0]);
		ResourceInit.setTeamState(0, 5);
		ResourceInit.setTeamState(1, 5);
	}

	public static void recordOutcome(boolean win) {
		visitedCells[selectedIndex & 1][(selectedIndex >> 1) % 5] = win;
		remainingTime = 20;
		if (win) {
			GameTables.frameData[selectedIndex & 1][15]++;
			playSound(2);
		}
	}

	public static int computeDelay(int difficulty) {
		return (100 - difficulty) * 5000 / 100 + 1000;
	}

	public static void updateAlert() {
		if ((GameTables.layerFlags[10] & 0x80) != 0 && (GameTables.frameData[retryCount][0] & 2) == 2 && GameTables.zOffsets != null
				&& GameTables.zOffsets[35] >= 50) {
			int interval;
			if ((interval = 5 - (GameTables.zOffsets[35] - 50) / 10) > 0 && MathUtil.abs(MathUtil.nextRandom() % interval) == 0) {
				GameTables.sceneWidth = 1;
				GameTables.sceneY = 9999;
				return;
			}
			GameTables.sceneWidth = 2;
			GameTables.sceneY = 24;
		}
	}

	public static void playSound(int sound) {
		if (GameScreen.phase == 5) {
			return;
		}
		GameScreen.playSound(sound);
	}

	public static void init() {
		matchMinute = 0;
		tileTargets = new byte[44];
		pieceSizes = null;
		pieceCounts = null;
		pieceTypes = null;
		savedSlots = new int[13];
		scoreTable = new int[13];
		offsideLines = new int[2];
		retryCount = 0;
		isInvincible2 = false;
		isReplay2 = false;
		musicEnabled = false;
		vibrationEnabled = false;
		fullScreen = false;
		isPlayerDead2 = false;
		isHelpShown = false;
		isFinished = false;
		kickoffReady = false;
		isReplay = false;
		isGameOver = false;
		isLoaded = false;
		isItemVisible = false;
		isGameOver = false;
		isMuted = false;
		matchState = 0;
		mapData = new byte[13][21][10];
		cellCount = 0;
		for (int i = 0; i < 13; i++) {
			for (int j = 0; j < 21; j++) {
				mapData[i][j][0] = 0;
			}
		}
		tileArgB = 0;
		highScore = 0;
		remainingTime = 0;
		enemyXs = new int[78];
		for (int k = 0; k < 78; k += 2) {
			enemyXs[k] = 100;
			enemyXs[k + 1] = -1;
		}
		enemyXs[6] = 30;
		enemyYs = new int[36];
		for (int k = 0; k < 36; k += 3) {
			enemyYs[k] = 100;
			enemyYs[k + 1] = -1;
			enemyYs[k + 2] = -1;
		}
		periodLengths = new byte[6];
		for (int k = 0; k < 6; k++) {
			periodLengths[k] = baseLengths[k];
			if (addedTimes[k] > 0) {
				periodLengths[k] += MathUtil.abs(MathUtil.nextRandom() % (addedTimes[k] + 1));
			}
		}
	}

	private static void computeTargets(int[] anchor) {
		for (int i = 1; i < 44; i++) {
			tileTargets[i] = -1;
		}
		// four neighbour slots per unit: left, right, down, up
		for (int k = 1; k < 11; k++) {
			tileTargets[k << 2] = findBestNeighborDir(0, GameTables.layerGrid[retryCount][k], anchor);
			tileTargets[(k << 2) + 1] = findBestNeighborDir(1, GameTables.layerGrid[retryCount][k], anchor);
			tileTargets[(k << 2) + 2] = findBestNeighborDir(2, GameTables.layerGrid[retryCount][k], anchor);
			tileTargets[(k << 2) + 3] = findBestNeighborDir(3, GameTables.layerGrid[retryCount][k], anchor);
		}
		int[] target;
		cellX = (target = findNearestUnitExcluding(GameTables.layerFlags, retryCount, 0, anchor))[13];
		pieceCounts = target;
	}

	private static byte findBestNeighborDir(int direction, int[] refUnit, int[] avoid) {
		int bestScore = 1073741824;
		byte best = -1;
		for (int i = 1; i < 11; i++) {
			int[] cand;
			if ((cand = GameTables.layerGrid[retryCount][i]) != refUnit && cand != avoid && cand[43] != 2) {
				int dx = cand[0] - refUnit[0];
				int dy = cand[1] - refUnit[1];
				int distSq = dx * dx + dy * dy >> 8;
				int angle = MathUtil.atanRatio(dx, dy);
				if (direction == 0) {
					int score = distSq * (1 + (MathUtil.angleDiff(192, angle) << 4));
					if (dx < 0 && score < bestScore && MathUtil.angleDiff(192, angle) <= 60) {
						bestScore = score;
						best = (byte) i;
					}
				} else if (direction == 1) {
					int score = distSq * (1 + MathUtil.angleDiff(64, angle) << 4);
					if (dx > 0 && score < bestScore && MathUtil.angleDiff(64, angle) <= 60) {
						bestScore = score;
						best = (byte) i;
					}
				} else if (direction == 2) {
					int score = distSq * (1 + MathUtil.angleDiff(0, angle) << 4);
					if (dy > 0 && score < bestScore && MathUtil.angleDiff(0, angle) <= 60) {
						bestScore = score;
						best = (byte) i;
					}
				} else if (direction == 3) {
					int score = distSq * (1 + MathUtil.angleDiff(128, angle) << 4);
					if (dy < 0 && score < bestScore && MathUtil.angleDiff(128, angle) <= 60) {
						bestScore = score;
						best = (byte) i;
					}
				}
			}
		}
		return best;
	}

	private static void clearLockedCells() {
		ResourceInit.clearBoardState();
		for (int i = 0; i < 18; i++) {
			GameState.boardCells[0][i * 3 + 2][0] &= ~0x70;
		}
	}
}
