/*
 * Paints the match view each frame and prepares the data it paints from, all through static fields
 * shared with the CameraView superclass chain. updatePositions projects players, the layerFlags
 * point, marker candidates and corner points into a 58-slot screen table (gridA). It keeps the
 * visible ones as kind-tagged entries (gridB) and buckets them by screen row into dataBlock.
 * paintScene walks dataBlock so lower entries overlap higher ones, then layers a timing bar,
 * off-screen arrows, the score and clock strip, an info panel, messages and a transition panel on
 * top. updatePositions therefore has to run before paintScene, and initState stage 0 before
 * either, since it allocates these tables and loads the sprites; setTransition, showMessage and
 * updateTransition step the levelWidth/transitionStep pair that decides how the bottom panel is
 * drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MatchRenderer extends CameraView {

    /**
     * Takes the shared tables from ResourceData by reference; each cast throws ClassCastException
     * if the object is not an int[]. Must run before anything reads these fields.
     */
    public static void loadTables() {
        spritePoints = (int[]) ResourceData.spritePoints;
        outlineA = (int[]) ResourceData.outlineA;
        outlineB = (int[]) ResourceData.outlineB;
        outlineC = (int[]) ResourceData.outlineC;
        outlineD = (int[]) ResourceData.outlineD;
        outlineE = (int[]) ResourceData.outlineE;
        outlineF = (int[]) ResourceData.outlineF;
        arcSizes = (int[]) ResourceData.arcSizes;
        arcCenters = (int[]) ResourceData.arcCenters;
        arcAngles = (int[]) ResourceData.arcAngles;
    }

    /**
     * Paints one frame in strict back-to-front order, so moving a step changes what overdraws
     * what. It reads the gridA/gridB/dataBlock tables left by the latest updatePositions and ends
     * by incrementing phase, the counter that drives marker blinking and the every-12th-frame
     * clock refresh.
     */
    public static void paintScene(Graphics graphics) {
        // Background layers get the whole 176x220 screen; world sprites below switch to a clip of
        // height frameHeight (172 after initState) so they never spill into the bottom strip.
        graphics.setClip(0, 0, 176, 220);
        paintBackground(graphics);
        paintTrail(graphics);
        paintMarkerA(graphics);
        // Slots run in ascending screen depth, so later slots paint over earlier ones; empty slots
        // hold -1 and negative entries are skipped.
        for (int slot = 0; slot < dataCursor; ++slot) {
            byte entry;
            if ((entry = dataBlock[slot]) >= 0) {
                int[] player;
                // gridB[entry][0] is the kind code set in updatePositions: 0 is a player and 12
                // the colorTable entry (both drawn as tiles in the else branch), 2 the ground
                // point, 4 to 6 marker positions, 7 to 10 projected corners; kinds 3 and 13 to 16
                // draw nothing here.
                if (gridB[entry][0] != 0 && gridB[entry][0] != 12) {
                    if (gridB[entry][0] == 2) {
                        graphics.setClip(0, 0, 176, frameHeight);
                        graphics.setColor(2774289);
                        // A 3x2 mark at the ground projection (slot 44), whose gridA position
                        // already has the camera subtracted.
                        graphics.fillRect(gridA[gridB[entry][3]][0] - 2, gridA[gridB[entry][3]][1] - 2, 3, 2);
                        // The image is placed from a fresh projection that includes the height
                        // layerFlags[2]; screenPos holds raw projection output, so the camera
                        // offset and the 2,3 anchor shift are applied by hand.
                        projectToScreen(GameTables.layerFlags[0], GameTables.layerFlags[1], GameTables.layerFlags[2]);
                        screenPos[0] -= cameraX;
                        screenPos[1] -= cameraY;
                        screenPos[0] -= 2;
                        screenPos[1] -= 3;
                        drawImageCorner(graphics, ballImage, screenPos[0], screenPos[1]);
                    } else if (gridB[entry][0] == 4 || gridB[entry][0] == 5 || gridB[entry][0] == 6) {
                        // Kinds 4, 5 and 6 are not painted here; their view position is parked in
                        // tileShorts pair (kind-4), e.g. kind 5 fills tileShorts[2] and [3], for
                        // the marker pass further down, which therefore has to come after this
                        // loop.
                        tileShorts[gridB[entry][0] - 4 << 1] = (short) gridA[gridB[entry][3]][0];
                        tileShorts[(gridB[entry][0] - 4 << 1) + 1] = (short) gridA[gridB[entry][3]][1];
                    } else if (gridB[entry][0] >= 7 && gridB[entry][0] <= 10) {
                        // Kinds 7 to 10 come from gridA slots 49 to 52, so the waypoint index is 0
                        // to 3.
                        drawWaypoint(graphics, gridB[entry][0] - 7);
                    }
                } else {
                    if (gridB[entry][0] == 0) {
                        // Player entries carry side in [1] and member in [2], the same pair
                        // updatePositions used to build slot side*11+member.
                        player = GameTables.layerGrid[gridB[entry][1]][gridB[entry][2]];
                    } else {
                        player = GameTables.colorTable[GameTables.spriteX];
                    }

                    int frame = getFrame(player);
                    // Packs the tile palette: bit 8 is the side, bits 6-7 come from
                    // levelBytes[anim][1], and the three player[44] terms together copy its low
                    // five bits in place. Example: side 1, type 2, player[44] = 11 gives 256 | 128
                    // | 8 | 2 | 1 = 395.
                    int palette = (gridB[entry][1] & 1) << 8 | (levelBytes[player[51]][1] & 3) << 6 | (player[44] >> 3 & 3) << 3 | (player[44] >> 1 & 3) << 1 | player[44] & 1;
                    graphics.setClip(0, 0, 176, frameHeight);
                    // The tile's top-left goes 12 px left of and 25 px above the projected point.
                    drawTile(graphics, gridA[gridB[entry][3]][0] - 12, gridA[gridB[entry][3]][1] - 25, frame, palette, false);
                }
            }
        }

        // Drawn after the sorted entries, so it overlays every player tile.
        paintMarkerB(graphics);
        // Both stay -1 when neither branch below sets them, and the bar is then drawn relative to
        // -1.
        int barY = -1;
        int barX = -1;
        // The timing bar appears only while GameTimer.phase is 1; it is anchored 16 px left of and
        // 33 px above the projected zOffsets entity, or else the moveHistory point at ground
        // level.
        if (GameTimer.phase == 1) {
            if (GameTables.zOffsets != null) {
                projectToScreen(GameTables.zOffsets[0], GameTables.zOffsets[1], GameTables.zOffsets[2]);
                screenPos[0] -= cameraX + 16;
                screenPos[1] -= cameraY;
                barX = screenPos[0];
                barY = screenPos[1];
            } else if (GameState2.selectedItem == 32768 || GameState2.matchState == 2048) {
                projectToScreen(GameState2.moveHistory[0], GameState2.moveHistory[1], 0);
                screenPos[0] -= cameraX + 16;
                screenPos[1] -= cameraY;
                barX = screenPos[0];
                barY = screenPos[1];
            }

            int barLeft = barX + 4;
            // Mode 0 draws a 24x6 strip starting 4 px in, then paints each rangeBounds start/end
            // pair scaled by 240/1000 with truncation; e.g. bounds 25 and 75 give columns
            // barLeft+6 to barLeft+18.
            if (GameTimer.mode == 0) {
                graphics.setClip(0, 0, 176, frameHeight);
                graphics.setColor(14618386);
                graphics.fillRect(barX + 4, barY - 33, 24, 6);

                for (int range = 0; range < GameTimer.rangeCount; ++range) {
                    int rangeStart = barLeft + GameTimer.rangeBounds[range << 1] * 240 / 1000;
                    int rangeEnd = barLeft + GameTimer.rangeBounds[(range << 1) + 1] * 240 / 1000;
                    graphics.setClip(rangeStart, barY - 33, rangeEnd - rangeStart, 6);
                    graphics.setColor(5496591);
                    graphics.fillRect(rangeStart, barY - 33, rangeEnd - rangeStart, 6);
                }
            } else {
                // Other modes show three fixed colour segments from barX: 6 px, then 13 px, then
                // 13 px, ending 32 px to the right.
                graphics.setClip(0, 0, 176, frameHeight);
                graphics.setColor(16776960);
                graphics.fillRect(barX, barY - 33, 6, 6);
                graphics.setColor(16746496);
                graphics.fillRect(barX + 6, barY - 33, 13, 6);
                graphics.setColor(16711680);
                graphics.fillRect(barX + 6 + 13, barY - 33, 13, 6);
            }

            graphics.setClip(0, 0, 176, frameHeight);
            // The cursor is a 1-px white column at position*230/1000 past barLeft; position 100
            // gives 23, so it lands at barX+27.
            int cursor = GameTimer.position * 230 / 1000;
            graphics.setColor(16777215);
            graphics.fillRect(barX + cursor + 4, barY - 33, 1, 6);
        }

        // Off-screen arrows for the three marker positions, skipped when matchState is 1 and
        // selectedItem has any of bits 0x100f.
        if (GameState2.matchState != 1 || (GameState2.selectedItem & 0x100f) == 0) {
            graphics.setClip(0, 0, 176, frameHeight);

            for (int marker = 0; marker < 3; ++marker) {
                // Positions come from the kind 4-6 entries stored in the loop above; a pair equal
                // to -999 on both axes counts as no position. pos below aliases screenPos, so the
                // clamping writes the shared projection buffer.
                screenPos[0] = tileShorts[marker << 1];
                screenPos[1] = tileShorts[(marker << 1) + 1];
                if ((screenPos[0] != -999 || screenPos[1] != -999) && GameScreen.phase != 7) {
                    int[] pos = screenPos;
                    // ballFree is true when bits 5 to 7 (0xe0) of layerFlags[10] are all clear;
                    // markers 1 and 2 use it to decide whether to hide.
                    boolean ballFree = (GameTables.layerFlags[10] & 0xe0) == 0;
                    int color = 16776960;
                    // Marker 0 stays yellow and is drawn unless GameTimer.phase is 1 or matchState
                    // is 67108864. Marker 1 turns blue (255) and marker 2 red, each skipped when
                    // its source arrays are all null, when bit 1 of frameData[retryCount][0] is
                    // clear, or when that bit is set, ballFree holds and matchState is not 64, 32
                    // or 8192.
                    switch (marker) {
                        case 0:
                            if (GameTimer.phase != 1 && GameState2.matchState != 67108864) {
                                break;
                            }
                            continue;
                        case 1:
                            if (GameState2.pieceCounts == null && GameState2.pieceXs == null
                                    || (GameTables.frameData[GameState2.retryCount][0] & 2) == 0
                                    || (GameTables.frameData[GameState2.retryCount][0] & 2) == 2 && ballFree && GameState2.matchState != 64 && GameState2.matchState != 32 && GameState2.matchState != 8192) {
                                continue;
                            }
                            color = 255;
                            break;
                        case 2:
                            if (GameState2.pieceTypes == null && GameState2.pieceYs == null && GameState2.pieceRotations == null || GameState2.matchState == 8192
                                    || (GameTables.frameData[GameState2.retryCount][0] & 2) == 0
                                    || (GameTables.frameData[GameState2.retryCount][0] & 2) == 2 && ballFree && GameState2.matchState != 64 && GameState2.matchState != 32 && GameState2.matchState != 8192) {
                                continue;
                            }
                            // With a negative x in matchState 67108864 or 536870912, marker 2
                            // takes its x,y straight from pieceRotations[0] and [1] instead.
                            if (pos[0] < 0 && (GameState2.matchState == 67108864 || GameState2.matchState == 536870912) && GameState2.pieceRotations != null) {
                                pos[0] = GameState2.pieceRotations[0];
                                pos[1] = GameState2.pieceRotations[1];
                            }
                            color = 16711680;
                            break;
                        default:
                            break;
                    }

                    boolean highlight = false;
                    // Everything that follows, including drawing, is skipped in matchMode 3, in
                    // matchMode 1 period 4, and in matchState 1 with any selectedItem bit of
                    // 0x1ea00.
                    if (GameState2.matchMode != 3 && (GameState2.matchMode != 1 || GameState2.matchPeriod != 4) && (GameState2.matchState != 1 || (GameState2.selectedItem & 0x1ea00) == 0)) {
                        // When bit 1 of frameData[retryCount][0] is set: layerFlags[10] bit 5
                        // hides every marker; replays make markers 1 and 2 blink, except that
                        // marker 1 is not drawn at all when pieceTypes is set outside matchState
                        // 64; and the marker whose array is the very object held in pieceFlags
                        // blinks too. These are reference comparisons, not content checks.
                        if ((GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
                            if ((GameTables.layerFlags[10] & 0x20) != 0) {
                                continue;
                            }
                            if (GameState2.isReplay && (marker == 1 || marker == 2)) {
                                if (GameState2.pieceTypes != null && marker == 1 && GameState2.matchState != 64) {
                                    continue;
                                }
                                highlight = true;
                            }
                            if (GameState2.matchState != 67108864 && GameState2.pieceFlags != null) {
                                if (GameState2.pieceFlags == GameState2.pieceCounts && marker == 1) {
                                    highlight = true;
                                }
                                if (GameState2.pieceFlags == GameState2.pieceTypes && marker == 2) {
                                    highlight = true;
                                }
                            }
                        }

                        // Highlighted markers blink every other frame
                        if (highlight && (phase & 1) != 0) {
                            // visitedFlags flips on each odd frame, so a highlighted marker cycles
                            // base colour, black, base colour, white over four frames, and each
                            // marker keeps its own cycle.
                            if (visitedFlags[marker]) {
                                color = 16777215;
                                visitedFlags[marker] = false;
                            } else {
                                color = 0;
                                visitedFlags[marker] = true;
                            }
                        }

                        if (marker == 1 || marker == 2) {
                            int[] target;
                            if (marker == 1) {
                                target = GameState2.pieceCounts;
                            } else {
                                target = GameState2.pieceTypes;
                            }
                            // Markers 1 and 2 need their pieceCounts or pieceTypes array for the
                            // offside test, so a null array drops the marker.
                            if (target == null) {
                                continue;
                            }
                            // Grey (11184810) when target[1] lies beyond the other side's
                            // offsideLines entry in the direction given by bit 0 of the active
                            // side's frameData flag; the playMode 1 requirement binds only to the
                            // first alternative because && binds tighter than ||.
                            if (GameState.playMode == 1 && (GameTables.frameData[GameState2.findActiveSide()][0] & 1) == 1 && target[1] < GameState2.offsideLines[GameState2.findActiveSide() ^ 1]
                                    || (GameTables.frameData[GameState2.findActiveSide()][0] & 1) == 0 && target[1] > GameState2.offsideLines[GameState2.findActiveSide() ^ 1]) {
                                color = 11184810;
                            }
                        }

                        // Moves the anchor to the arrow's top-left: 5 px left, 26 px up.
                        pos[0] -= 5;
                        pos[1] -= 26;
                        int bottom = frameHeight;
                        // Edge the marker was clamped to: 0 none, 1 left, 2 top, 3 right
                        int edge = 0;
                        // When both coordinates are negative nothing is clamped or drawn. A left
                        // or right overflow also clamps y into 0..bottom-7, so the top test below
                        // cannot fire afterwards and edge ends as 0 to 3; e.g. (-10, 50) becomes
                        // (0, 50) with edge 1. A bottom overflow only clamps y to bottom-4 and
                        // leaves edge 0.
                        if (pos[0] >= 0 || pos[1] >= 0) {
                            if (pos[0] < 0) {
                                ++edge;
                                pos[0] = 0;
                                if (pos[1] < 0) {
                                    pos[1] = 0;
                                } else if (pos[1] > bottom - 7) {
                                    pos[1] = bottom - 7;
                                }
                            } else if (pos[0] > frameWidth - 4) {
                                // frameWidth-4 is 172 with the 176 width set in initState, which
                                // leaves room for the four columns of a right-pointing arrow.
                                edge += 3;
                                pos[0] = frameWidth - 4;
                                if (pos[1] < 0) {
                                    pos[1] = 0;
                                } else if (pos[1] > bottom - 7) {
                                    pos[1] = bottom - 7;
                                }
                            }

                            if (pos[1] < 0) {
                                edge += 2;
                                pos[1] = 0;
                            } else if (pos[1] > bottom - 4) {
                                pos[1] = bottom - 4;
                            }

                            // owner is the entity behind the marker; a marker with no owner gets
                            // no arrow, and owner[54] selects the boardCells entry tested for the
                            // card icon.
                            int[] owner = null;
                            switch (marker) {
                                case 0:
                                    owner = GameTables.zOffsets;
                                    break;
                                case 1:
                                    owner = GameState2.pieceCounts;
                                    break;
                                case 2:
                                    owner = GameState2.pieceTypes;
                                    break;
                                default:
                                    break;
                            }

                            if (owner != null) {
                                int arrowX = pos[0];
                                int arrowY = pos[1];
                                // Each arrow is four 1-px strokes of 7, 5, 3 and 1 px, each
                                // shifted one pixel along and across. Edge 0 builds a triangle
                                // narrowing downward, edge 2 starts 4 rows lower and narrows
                                // upward, edge 3 uses columns narrowing to the right, and edge 1
                                // starts 4 columns right and narrows to the left.
                                int length = 7;
                                int stepDir = 1;
                                graphics.setColor(color);
                                // Cases 2 and 1 flip the arrow and fall through to the drawing loop
                                switch (edge) {
                                    case 2:
                                        arrowY += 4;
                                        stepDir = -1;
                                    case 0:
                                        for (; length > 0; length -= 2) {
                                            graphics.fillRect(arrowX, arrowY, length, 1);
                                            arrowY += stepDir;
                                            ++arrowX;
                                        }
                                        break;
                                    case 1:
                                        arrowX += 4;
                                        stepDir = -1;
                                    case 3:
                                        for (; length > 0; length -= 2) {
                                            graphics.fillRect(arrowX, arrowY, 1, length);
                                            arrowX += stepDir;
                                            ++arrowY;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                // Bit 3 of the owner's boardCells flag adds sprite frame 6 beside
                                // the arrow: above for edge 0, right for 1, below for 2, left for
                                // 3. It is offset by the frame's height plus 1 when it comes
                                // before the arrow and by 5 px when it comes after.
                                if ((GameState.boardCells[0][owner[54] * 3 + 2][0] & 8) != 0) {
                                    int cardSize = overlaySprite.frameHeight(6) + 1;
                                    switch (edge) {
                                        case 0:
                                            pos[1] -= cardSize;
                                            break;
                                        case 1:
                                            pos[0] += 5;
                                            break;
                                        case 2:
                                            pos[1] += 5;
                                            break;
                                        case 3:
                                            pos[0] -= cardSize;
                                            break;
                                        default:
                                            break;
                                    }
                                    overlaySprite.draw(graphics, pos[0], pos[1], 6, 0, 0, 0);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Repaints the bottom strip (rows frameHeight to 220) when panEnabled or trackingEnabled
        // asks for it; wasTouched then makes the text steps below redraw over the fresh background
        // this frame, and panEnabled is consumed.
        if (panEnabled && (levelWidth != 2 || levelWidth != 3 && levelWidth != 4 && levelWidth != 5) || trackingEnabled) {
            graphics.setColor(8723464);
            graphics.setClip(0, frameHeight, 176, 220 - frameHeight);
            graphics.fillRect(0, frameHeight, 176, 220 - frameHeight);
            wasTouched = true;
            panEnabled = false;
        }

        // While levelWidth is 1, 3 or 4 the strip is requested again for the next frame.
        if (levelWidth == 1 || levelWidth == 3 || levelWidth == 4) {
            panEnabled = true;
        }

        // On currentScreen 6 outside levelWidth 3, 4 and 5, the strip and its text are not
        // redrawn.
        if (levelWidth != 3 && levelWidth != 4 && levelWidth != 5 && GameState.currentScreen == 6) {
            panEnabled = false;
            wasTouched = false;
        }

        // Score, clock and info text are skipped in GameScreen phase 7 and whenever matchState has
        // any bit of 0x40000088.
        if (GameScreen.phase != 7 && (GameState2.matchState & 0x40000088) == 0) {
            if (GameState2.matchState != 1 || GameState2.selectedItem != 512 || GameState2.findActiveSide() != (GameTables.layerFlags[14] & 1)) {
                if (GameState2.matchState != 1 || (GameState2.selectedItem & 0x1003) == 0 || wasTouched) {
                    graphics.setClip(0, 0, 176, 220);
                    if (wasTouched) {
                        // Team labels go at x 32 and 114 on row pieceCount, which initState sets
                        // to frameHeight-1.
                        GameState.drawText(graphics, 32, pieceCount, 0, GameState.textSlotsB[0], 0, 3, 1, 20);
                        GameState.drawText(graphics, 114, pieceCount, 0, GameState.textSlotsB[1], 0, 3, 1, 20);
                    }

                    short homeScore;
                    // Scores come from frameData column 6, or column 15 in matchMode 3 and in
                    // matchMode 1 period 4. rowCount and colCount cache the shown values; a change
                    // sets panEnabled, which repaints the strip on the next frame because the
                    // repaint step above has already run.
                    if (GameState2.matchMode != 3 && (GameState2.matchMode != 1 || GameState2.matchPeriod != 4)) {
                        homeScore = GameTables.frameData[0][6];
                    } else {
                        homeScore = GameTables.frameData[0][15];
                    }
                    if (rowCount != homeScore) {
                        panEnabled = true;
                    }

                    rowCount = homeScore;
                    if (wasTouched) {
                        // Two-character field made by adding 48 ('0') to each digit: 12 gives
                        // "12", 7 gives " 7".
                        if (homeScore >= 10) {
                            frameB.setCharAt(0, (char) (homeScore / 10 + 48));
                            frameB.setCharAt(1, (char) (homeScore % 10 + 48));
                        } else {
                            frameB.setCharAt(0, ' ');
                            frameB.setCharAt(1, (char) (homeScore + 48));
                        }

                        GameState.drawText(graphics, 53, pieceCount, 0, frameB, 0, 2, 1, 20);
                    }

                    short awayScore;
                    if (GameState2.matchMode != 3 && (GameState2.matchMode != 1 || GameState2.matchPeriod != 4)) {
                        awayScore = GameTables.frameData[1][6];
                    } else {
                        awayScore = GameTables.frameData[1][15];
                    }
                    if (colCount != awayScore) {
                        panEnabled = true;
                    }

                    colCount = awayScore;
                    if (wasTouched) {
                        if (awayScore >= 10) {
                            frameB.setCharAt(0, (char) (awayScore / 10 + 48));
                            frameB.setCharAt(1, (char) (awayScore % 10 + 48));
                        } else {
                            frameB.setCharAt(0, ' ');
                            frameB.setCharAt(1, (char) (awayScore + 48));
                        }

                        GameState.drawText(graphics, 135, pieceCount, 0, frameB, 0, 2, 1, 20);
                    }
                }

                // The clock is redrawn when the strip was repainted, or on every 12th phase during
                // matchState 2 or 536870912 or selectedItem 32; the 42x12 box at x 71 is cleared
                // first so the new digits replace the old ones.
                if ((GameState2.matchState != 1 || (GameState2.selectedItem & 0x1003) == 0) && GameState2.matchMode != 3 && GameState2.matchPeriod != 4
                        && (phase % 12 == 0 && (GameState2.matchState == 2 || GameState2.matchState == 536870912 || GameState2.selectedItem == 32) || wasTouched)) {
                    graphics.setColor(8723464);
                    graphics.fillRect(71, frameHeight, 42, 12);
                    int minutes;
                    // frameA index 0 is the hundreds digit, 1-2 tens and units of minutes, 3 the
                    // colon from initState, 4-5 the seconds. Minutes are the period's start plus
                    // matchMinute; e.g. 45 minutes and 7 seconds give " 45:07", and 105 minutes
                    // writes "105" into 0-2.
                    if ((minutes = GameState2.periodStarts[GameState2.matchPeriod] + GameState2.matchMinute) >= 100) {
                        frameA.setCharAt(0, (char) (minutes / 100 + 48));
                        frameA.setCharAt(1, (char) ((minutes - 100) / 10 + 48));
                    } else {
                        frameA.setCharAt(1, (char) (minutes / 10 + 48));
                    }

                    frameA.setCharAt(2, (char) (minutes % 10 + 48));
                    frameA.setCharAt(4, (char) (GameState2.matchSecond / 10 + 48));
                    frameA.setCharAt(5, (char) (GameState2.matchSecond % 10 + 48));
                    GameState.drawText(graphics, 71, pieceCount, 0, frameA, 0, 6, 1, 20);
                    // Raising trackingEnabled lets the levelWidth 2 panel below repaint in this
                    // same frame; the flag is cleared again at the end of paintScene.
                    trackingEnabled = true;
                }
            }

            // The info panel runs only in levelWidth 5, the state updateTransition settles in. It
            // picks the entity array to describe (shown) and its side, each later rule overriding:
            // zOffsets or pieceTypes, or bonusTable with gameSpeed as side in matchMode 3 or
            // matchState 1024; then pieceCounts; then a fallback; then enemyTypes; then
            // tileIndexes.
            if (levelWidth == 5) {
                int side = GameState2.findActiveSide();
                int[] shown;
                if (GameState2.matchMode != 3 && GameState2.matchState != 1024) {
                    if (GameTables.zOffsets != null) {
                        shown = GameTables.zOffsets;
                    } else {
                        shown = GameState2.pieceTypes;
                    }
                } else {
                    shown = GameState2.bonusTable;
                    side = GameState2.gameSpeed;
                }

                if ((GameState2.matchState & 32) != 0 || (GameState2.matchState & 64) != 0 && (GameState2.selectedItem & 262144) != 0 || (GameState2.matchState & 8192) != 0 && !GameLoop.isInFireZone() && GameState2.pieceCounts != null) {
                    shown = GameState2.pieceCounts;
                }

                boolean hidden = false;
                if (shown == null) {
                    // With nothing chosen, the panel is hidden unless matchState has a bit of
                    // 0x2400c300, or is 1 with a selectedItem bit of 0x30, and bit 1 of
                    // frameData[retryCount][0] is also set; in that case the active side's member
                    // 0 is shown.
                    if ((GameState2.matchState & 0x2400c300) == 0 && (GameState2.matchState != 1 || (GameState2.selectedItem & 48) == 0) || (GameTables.frameData[GameState2.retryCount][0] & 2) != 2) {
                        hidden = true;
                    } else {
                        shown = GameTables.layerGrid[GameState2.findActiveSide()][0];
                    }
                }

                if (GameState2.matchState == 65536) {
                    shown = GameState2.enemyTypes;
                    // matchState 65536 shows enemyTypes for side moveCount^1 and forces an
                    // immediate text redraw and a strip repaint next frame.
                    side = GameState2.moveCount ^ 1;
                    hidden = false;
                    panEnabled = true;
                    wasTouched = true;
                }

                if ((GameTables.layerFlags[10] & 64) != 0
                        || GameState2.matchState == 1 && (GameState2.selectedItem == 1048576 || GameState2.selectedItem == 512 || GameState2.selectedItem == 1024)) {
                    if (GameState2.tileIndexes != null) {
                        shown = GameState2.tileIndexes;
                    } else {
                        // layerFlags[14] packs the side in bit 0 and the member in the remaining
                        // bits; 7 gives side 1, member 3.
                        shown = GameTables.layerGrid[GameTables.layerFlags[14] & 1][GameTables.layerFlags[14] >> 1];
                    }

                    hidden = false;
                }

                if (GameState2.matchState != 8 && GameState2.matchState != 1073741824 && (shown != null || (GameTables.frameData[GameState2.retryCount][0] & 2) == 2 && GameState2.selectedItem == 262144 || GameState2.matchMode == 3 || GameState2.matchState == 1024) && (GameState2.matchState != 1 || (GameState2.selectedItem & 0x1003) == 0) && !hidden) {
                    // shown[13] is the number displayed; the side/number pair is cached so that a
                    // change schedules a strip repaint for the next frame.
                    int number = shown[13];
                    if (infoSide != side || infoNumber != number) {
                        panEnabled = true;
                    }

                    infoSide = side;
                    infoNumber = number;
                    if (wasTouched) {
                        // Names come from boardCells slot 0 for the active side and humanTeamSlot
                        // otherwise, at cell shown[54]*3; the second line is text id
                        // levelOffsets[frameData[0][4]][shown[13]]+26, drawn at x 19.
                        int team = side == GameState2.findActiveSide() ? 0 : GameState.humanTeamSlot;
                        Frame name = GameScreenLogic.buildText(GameState.boardCells[team][shown[54] * 3], 0, -1);
                        GameState.drawText(graphics, 32, pieceIndex, 0, name, 0, name.length(), 1, 20);
                        int nameLength = GameState.loadText(name, GameState.levelOffsets[GameTables.frameData[0][4]][shown[13]] + 26, 0);
                        GameState.drawText(graphics, 19, pieceIndex, 0, name, 0, nameLength, 1, 1);
                    }

                    graphics.setClip(0, 0, 176, 220);
                    iconOffset = 3;
                    // Status icons are placed right to left: iconX is 176 minus seven frame-0
                    // widths, and iconOffset grows by each icon's width plus 2. With frame width
                    // 10, iconX is 106 and the first icon goes at 128.
                    int iconX = 176 - overlaySprite.frameWidth(0) * 3 - (overlaySprite.frameWidth(0) << 2);
                    if (wasTouched) {
                        // shown[43] of 1 or 2 selects icon frame 1 or 2; both advance by frame 1's
                        // width.
                        if (shown[43] == 1) {
                            overlaySprite.draw(graphics, iconX + 25 - iconOffset, pieceIndex + 3, 1, 0, 24, 0);
                            iconOffset += overlaySprite.frameWidth(1) + 2;
                        } else if (shown[43] == 2) {
                            overlaySprite.draw(graphics, iconX + 25 - iconOffset, pieceIndex + 3, 2, 0, 24, 0);
                            iconOffset += overlaySprite.frameWidth(1) + 2;
                        }
                    }

                    // Bit 24 (16777216) of shown[10] adds icon frame 3; bit 3 of the boardCells
                    // flag adds frame 6 unless selectedItem is 4 or 8.
                    if (wasTouched && (shown[10] & 16777216) != 0) {
                        overlaySprite.draw(graphics, iconX + 25 - iconOffset, pieceIndex + 3, 3, 0, 24, 0);
                        iconOffset += overlaySprite.frameWidth(3) + 2;
                    }

                    if (wasTouched && GameState2.selectedItem != 4 && GameState2.selectedItem != 8 && (GameState.boardCells[0][shown[54] * 3 + 2][0] & 8) != 0) {
                        overlaySprite.draw(graphics, iconX + 25 - iconOffset, pieceIndex + 3, 6, 0, 24, 0);
                    }
                }

                int fill;
                if (hidden) {
                    fill = 0;
                } else {
                    // Bar length in pixels is valueTable[shown[45]]*64/5000 + 1, so 2500 gives 33;
                    // a hidden panel uses 0. A change schedules a strip repaint.
                    fill = (GameState.valueTable[shown[45]] << 6) / 5000 + 1;
                }

                if (barFill != fill) {
                    panEnabled = true;
                }

                barFill = fill;
                // The 64-px bar at x 10, row pieceTotal, is first filled in one colour, and its
                // part from fill onward is then painted over in 16128, leaving the first fill
                // pixels in the first colour.
                if (wasTouched && (GameState2.matchState != 1 || (GameState2.selectedItem & 0x1003) == 0) && !hidden) {
                    graphics.setColor(16128);
                    graphics.setColor(7601967);
                    graphics.fillRect(10, pieceTotal, 64, 2);
                    graphics.setColor(16128);
                    graphics.fillRect(fill + 10, pieceTotal, 64 - fill, 2);
                }

                // wasTouched is cleared only here and on screen 6, so outside levelWidth 5 it
                // otherwise carries over to the next frame.
                wasTouched = false;
            }

            // In matchState 1 with selectedItem bit 0, both team names are drawn at x frameWidth/2
            // (88) on rows 26 and 52 (pieceSize>>4 is 13), followed by their scores after period
            // 0; in period 0, text 7 of group 460 is drawn on row 39 between them.
            if (GameState2.matchState == 1 && (GameState2.selectedItem & 1) != 0) {
                GameState.textBox.clear();
                GameState.textBox.append(GameState.textSlots[0]);
                if (GameState2.matchPeriod != 0) {
                    GameState.textBox.append(" " + GameTables.frameData[0][6]);
                }

                GameState.drawText(graphics, frameWidth >> 1, pieceSize >> 4 << 1, 0, GameState.textBox, 0, GameState.textBox.length(), 1, 17);
                if (GameState2.matchPeriod == 0) {
                    GameState.loadText(GameState.scratchText, 460, 7);
                    GameState.drawText(graphics, frameWidth >> 1, (pieceSize >> 4) * 3, 0, GameState.scratchText, 0, GameState.scratchText.length(), 1, 17);
                }

                GameState.textBox.clear();
                GameState.textBox.append(GameState.textSlots[1]);
                if (GameState2.matchPeriod != 0) {
                    GameState.textBox.append(" " + GameTables.frameData[1][6]);
                }

                GameState.drawText(graphics, frameWidth >> 1, pieceSize >> 4 << 2, 0, GameState.textBox, 0, GameState.textBox.length(), 1, 17);
            }
        }

        // Picks at most one text id of group 460 for the current state; -1 means nothing is drawn.
        // The id depends on matchState first, then on screenHeight, matchPeriod, selectedItem,
        // cursorY or a score comparison.
        if (GameScreen.phase != 7) {
            int message = -1;
            if (GameState2.matchState == 4) {
                switch (GameState2.screenHeight) {
                    case 64:
                        message = 1;
                        break;
                    case 16777216:
                        message = 0;
                        break;
                    case 67108864:
                        message = 2;
                        break;
                    case 268435456:
                        if (GameState2.cursorY == 4) {
                            message = 19;
                        } else {
                            message = 3;
                        }
                        break;
                    default:
                        break;
                }
            } else if (GameState2.matchState == 1) {
                if (GameState2.selectedItem == 8) {
                    switch (GameState2.matchPeriod) {
                        case 0:
                            // At selectedItem 8, the period texts 4, 5 and 6 appear only while
                            // matchMinute is below 1; periods 2 and 3 share text 6.
                            if (GameState2.matchMinute < 1) {
                                message = 4;
                            }
                            break;
                        case 1:
                            if (GameState2.matchMinute < 1) {
                                message = 5;
                            }
                            break;
                        case 2:
                        case 3:
                            if (GameState2.matchMinute < 1) {
                                message = 6;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (GameState2.selectedItem == 512) {
                    message = 16;
                } else if (GameState2.selectedItem == 1024) {
                    message = 15;
                }
            } else if (GameState2.matchState == 65536) {
                if (GameState2.cursorY == 3) {
                    // In matchState 65536 with cursorY 3, enemyTypes[43] of 2 chooses text 13 and
                    // anything else text 12.
                    if (GameState2.enemyTypes[43] == 2) {
                        message = 13;
                    } else {
                        message = 12;
                    }
                }
            } else if (GameState2.matchState == 8) {
                switch (GameState2.matchPeriod) {
                    case 0:
                        message = 8;
                        break;
                    case 1:
                    case 3:
                        message = 20;
                        break;
                    case 2:
                        message = 18;
                        break;
                    default:
                        break;
                }
            } else if (GameState2.matchState == 1073741824) {
                // Compares the active side's score with the other side's, from column 6 or, in
                // period 4, column 15: more gives text 9, equal 10, fewer 11.
                short ownScore = GameTables.frameData[GameState2.findActiveSide()][6];
                short otherScore = GameTables.frameData[GameState2.findActiveSide() ^ 1][6];
                if (GameState2.matchPeriod == 4) {
                    ownScore = GameTables.frameData[GameState2.findActiveSide()][15];
                    otherScore = GameTables.frameData[GameState2.findActiveSide() ^ 1][15];
                }

                if (ownScore > otherScore) {
                    message = 9;
                } else if (ownScore == otherScore) {
                    message = 10;
                } else {
                    message = 11;
                }
            } else if (GameState2.selectedItem == 8192 && GameState2.matchPeriod != 4) {
                message = 17;
            }

            if (message >= 0) {
                graphics.setClip(0, 0, 176, 220);
                int messageLength = GameState.loadText(GameState.scratchText, 460, message);
                // Messages go at x frameWidth/2 and y pieceSize/2, which are 88 and 110 with
                // initState's sizes.
                GameState.drawText(graphics, frameWidth >> 1, pieceSize >> 1, 0, GameState.scratchText, 0, messageLength, 1, 1);
            }
        }

        // The transition panel runs for the listed screens unless levelWidth is 5; every other
        // case just repaints the screen. Exceptions inside the panel are swallowed, so the score
        // dots and the phase counter still update this frame.
        if (levelWidth != 5 && (GameState.currentScreen == -93 || GameState.currentScreen == -94 || GameState.currentScreen == -95 || GameState.currentScreen == 5 || GameState.currentScreen == -92 || GameState.currentScreen == 6)) {
            try {
                // levelWidth 2 repaints the panel only when trackingEnabled was raised this frame
                // or by setTransition or showMessage.
                if (levelWidth != 2 || trackingEnabled) {
                    trackingEnabled = false;
                    offsetX = panelY;
                    offsetY = panelHeight;
                    // offsetX holds the clip's top row and offsetY its height. States 0 and 4 use
                    // a 1-row band in the panel's middle; state 1 opens the band by panelHeight/4
                    // per step around the middle and state 3 closes it the same way. Example:
                    // panelHeight 80 at step 2 in state 1 gives top panelY+20 and height 40; step
                    // 4 gives the full panel.
                    switch (levelWidth) {
                        case 0:
                        case 4:
                            offsetX = panelY + (panelHeight >> 1);
                            offsetY = 1;
                            break;
                        case 1:
                            offsetX = panelY + (panelHeight >> 1) - panelHeight / 8 * transitionStep;
                            offsetY = MathUtil.min(panelHeight / 4 * transitionStep, panelHeight);
                            break;
                        case 3:
                            offsetX = panelY + (panelHeight >> 1) - panelHeight / 8 * (4 - transitionStep);
                            offsetY = panelHeight / 4 * (4 - transitionStep);
                            break;
                        default:
                            break;
                    }

                    graphics.setClip(0, offsetX, panelWidth, offsetY);
                    if (levelWidth == 1 || levelWidth == 2 || levelWidth == 3) {
                        graphics.setColor(8723464);
                        graphics.fillRect(0, panelY, panelWidth, panelHeight);
                    }

                    // States 1 to 3 repaint the screen inside the band. States 0 and 4 paint the
                    // panel instead; in state 0 at step 0 the screen is first painted once with
                    // both offsets zeroed, and the panel rectangle is read back from rectBuffer
                    // for the band maths of later frames.
                    if (levelWidth != 0 && levelWidth != 4) {
                        GameState.repaintCount = 1;
                        GameState.paintScreen(graphics);
                        if (GameState.currentScreen != -95 && GameState.currentScreen != -92 && GameState.currentScreen != -97) {
                        }
                    } else {
                        if (levelWidth == 0 && transitionStep == 0) {
                            int savedY = offsetX;
                            int savedHeight = offsetY;
                            offsetX = 0;
                            offsetY = 0;
                            GameState.repaintCount = 1;
                            GameState.paintScreen(graphics);
                            offsetX = savedY;
                            offsetY = savedHeight;
                            panelY = GameState.rectBuffer[1];
                            panelWidth = frameWidth;
                            panelHeight = GameState.rectBuffer[3];
                        }

                        GameState.paintPanel(0, 1, 255, 2);
                    }

                    graphics.setClip(0, 0, 176, 220);
                    int fadeColor = 0;
                    if (levelWidth == 0 || levelWidth == 4) {
                        // 5592405 times the step gives 5592405, 11184810 and 16777215 for steps 1
                        // to 3.
                        fadeColor = 5592405 * transitionStep;
                    }

                    graphics.setColor(fadeColor);
                }

                // Buttons are painted even when levelWidth 2 skipped the panel.
                GameState.paintButtons();
            } catch (Exception ignored) {
            }
        } else {
            GameState.paintScreen(graphics);
        }

        // trackingEnabled lasts one frame; setTransition, showMessage and the clock redraw raise
        // it again.
        trackingEnabled = false;
        if (GameScreen.phase != 7 && GameState2.matchState != 128) {
            paintScoreDots(graphics);
        }

        // Odd values of phase drive marker blinking, and multiples of 12 drive the clock refresh.
        ++phase;
    }

    /**
     * Loads and allocates in numbered stages: 0 builds the HUD buffers, palettes, sprites and
     * 58-entry tables and must run before painting; 1 sets levelWidth to 5; 2 loads the sprite
     * sheet, ball image and tileBytes; 3 parses /players.anim; 4 builds corner points; 6 sets up
     * the camera. Every call first resets the screen sizes (176 wide, 220 and 172 high) and
     * touchActive. Exceptions in the first switch are ignored so the second still runs; the second
     * switch has no catch.
     */
    static void initState(int stage) {
        frameWidth = 176;
        pieceSize = 220;
        frameHeight = 172;
        touchActive = true;

        try {
            switch (stage) {
                case 0: {
                    tileShorts = new short[6];
                    visitedFlags = new boolean[3];
                    // pieceCount (171) is the bottom strip's text row for names, scores and clock.
                    pieceCount = frameHeight - 1;
                    (frameA = new Frame(6, 1)).append(" 00:00");
                    frameB = new Frame(2, 1);
                    overlaySprite = Sprite.load("/mcards.spr");
                    // pieceIndex is the info panel's text row, and pieceTotal is the bar row 12
                    // below it.
                    pieceIndex = pieceSize - GameState.spriteDelayFor(0) - 13 - 2;
                    pieceTotal = pieceIndex + 12;
                    panEnabled = true;
                } break;
                case 1: {
                    levelWidth = 5;
                } break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }

        switch (stage) {
            case 0: {
                // Entry 2 of each table feeds colours 5, 6 and 9 of both palettes.
                ribbonX = new int[] {16766881, 9002575, 12884600, 10859450};
                ribbonY = new int[] {15654246, 7820353, 2236962, 12679976};
                tileSprites = new Sprite[3][1];
                markerSprites = new Sprite[2];
                // buildSpriteData turns ten colours into a 93-byte palette block; the home block
                // uses levelTable[0] and the away block levelTable[1], and both go into one
                // 186-byte buffer, home at 0 and away at 93.
                int[] colors = new int[10];
                colors[7] = 0;
                colors[8] = 3755075;
                colors[0] = levelTable[1][0];
                colors[1] = levelTable[1][1];
                colors[2] = levelTable[1][2];
                colors[3] = levelTable[1][3];
                colors[4] = levelTable[1][4];
                byte[] palettes = new byte[186];
                colors[0] = levelTable[0][0];
                colors[1] = levelTable[0][1];
                colors[2] = levelTable[0][2];
                colors[3] = levelTable[0][3];
                colors[4] = levelTable[0][4];
                colors[5] = ribbonX[2];
                colors[6] = ribbonX[2];
                colors[9] = ribbonY[2];
                byte[] homePalette = buildSpriteData(colors);
                colors[0] = levelTable[1][0];
                colors[1] = levelTable[1][1];
                colors[2] = levelTable[1][2];
                colors[3] = levelTable[1][3];
                colors[4] = levelTable[1][4];
                colors[5] = ribbonX[2];
                colors[6] = ribbonX[2];
                colors[9] = ribbonY[2];
                byte[] awayPalette = buildSpriteData(colors);
                System.arraycopy(homePalette, 0, palettes, 0, 93);
                System.arraycopy(awayPalette, 0, palettes, 93, 93);
                // All five sprites are loaded against the same combined palette buffer.
                tileSprites[2][0] = Sprite.load("/gk.spr", palettes, 0, 31, 2, false);
                tileSprites[1][0] = Sprite.load("/of.spr", palettes, 0, 31, 2, false);
                tileSprites[0][0] = Sprite.load("/dg.spr", palettes, 0, 31, 2, false);
                markerSprites[0] = Sprite.load("/legs_medium.spr", palettes, 0, 31, 2, false);
                markerSprites[1] = Sprite.load("/legskin_medium.spr", palettes, 0, 31, 2, false);
                segmentLengths = new short[3][];
                segmentLengths[2] = ResourceLoader.loadShorts("/gkl");
                segmentLengths[1] = ResourceLoader.loadShorts("/ofl");
                segmentLengths[0] = ResourceLoader.loadShorts("/dgl");
                // Frame 0 of tileSprites[2][0] gives the margins updatePositions uses for the
                // player visibility test.
                tileWidth = tileSprites[2][0].frameWidth(0);
                tileHeight = tileSprites[2][0].frameHeight(0);
                System.gc();
                // Slot layout of the 58-entry tables: 0-21 players (side*11+member), 44 and 45 the
                // layerFlags point at ground and at height, 46-48 marker positions, 49-52
                // projected cornerOffsets, 53 the colorTable entry, 54-57 cornerPoints.
                gridA = new int[58][2];
                gridB = new int[58][4];
                // One draw-order slot per two screen rows, plus room for the forced marker depths:
                // with pieceSize 220, (221 & ~1) + 40 is 260, halved to 130 slots.
                dataCursor = (pieceSize + 1 & ~1) + 40 >> 1;
                dataBlock = new byte[dataCursor];
                scratchPoints = new int[58];
            } break;
            case 2: {
                loadSpriteSheet();
                System.gc();
                loadBallImage();
                tileBytes = new byte[3][];
                tileBytes[2] = ResourceLoader.readBytes("/ball_data_goalkeeper.bin");
                tileBytes[0] = ResourceLoader.readBytes("/ball_data_common.bin");
                tileBytes[1] = ResourceLoader.readBytes("/ball_data_outfield.bin");
            } break;
            case 3: {
                // File layout: bytes 0-3 are a header with the version in byte 3, and from version
                // 2 byte 4 is a flag byte. Then come a little-endian 16-bit animation count, 2
                // skipped bytes, 2 skipped bytes per animation, 2 more skipped bytes, and one
                // record per animation.
                String path = "/players.anim";
                int frameCount = 0;
                int extraCount = 0;
                int pos = 0;
                int size = ResourceLoader.sizeOf(path);
                byte[] data = ResourceLoader.readBytes(path, size);
                pos++;
                pos++;
                pos++;
                pos++;
                int version = data[3] & 255;
                boolean singleByteFrames = false;
                boolean hasExtra = true;
                boolean sharedFrameCount = false;
                if (version >= 2) {
                    pos++;
                    int flags;
                    // Flag bit 0 makes frame ids one byte, a clear bit 1 drops the per-direction
                    // extra block, and bit 2 stores one frame count per animation instead of per
                    // direction; below version 2 the defaults are two-byte ids, extra blocks and
                    // per-direction counts.
                    if (((flags = data[4] & 255) & 1) != 0) {
                        singleByteFrames = true;
                    }
                    if ((flags & 2) == 0) {
                        hasExtra = false;
                    }
                    if ((flags & 4) != 0) {
                        sharedFrameCount = true;
                    }
                }

                int countLow = data[pos++] & 255;
                int animCount;
                // levelBytes gets seven fields per animation, six read from the file and field 6
                // holding the frame count; levelShorts holds frame id arrays for up to eight
                // directions.
                levelBytes = new byte[animCount = (data[pos++] & 255) << 8 | countLow][7];
                levelShorts = new short[animCount][8][];
                pos++;
                pos++;

                for (int animIndex = 0; animIndex < animCount; ++animIndex) {
                    pos += 2;
                }

                pos++;
                pos++;

                // Each record has fields 0-5, an optional shared count, then one block per set bit
                // of the field-0 direction mask. advanceFrame and getFrame later read field 2 (1
                // means loop), field 5 (ticks per frame) and field 6 (frame count).
                for (int animIndex = 0; animIndex < animCount; ++animIndex) {
                    for (int field = 0; field < 7; ++field) {
                        if (field != 6) {
                            levelBytes[animIndex][field] = data[pos++];
                        }
                    }

                    if (sharedFrameCount) {
                        int low = data[pos++] & 255;
                        frameCount = (data[pos++] & 255) << 8 | low;
                        levelBytes[animIndex][6] = (byte) frameCount;
                    }

                    // A block has a direction byte, used as the levelShorts index and so below 8,
                    // a frame count unless shared (the first direction's count goes into field 6),
                    // an optional extra count, the frame ids, and extraCount skipped bytes.
                    for (int dirIndex = 0; dirIndex < bitCount(levelBytes[animIndex][0] & 255); ++dirIndex) {
                        int direction = data[pos++] & 255;
                        if (!sharedFrameCount) {
                            int low = data[pos++] & 255;
                            frameCount = (data[pos++] & 255) << 8 | low;
                            if (dirIndex == 0) {
                                levelBytes[animIndex][6] = (byte) frameCount;
                            }
                        }

                        if (hasExtra) {
                            int low = data[pos++] & 255;
                            extraCount = (data[pos++] & 255) << 8 | low;
                        }

                        levelShorts[animIndex][direction] = new short[frameCount];
                        for (int frame = 0; frame < frameCount; ++frame) {
                            int low = data[pos++] & 255;
                            int high;
                            if (singleByteFrames) {
                                high = 0;
                            } else {
                                high = data[pos++] & 255;
                            }
                            // Ids are little-endian: low byte first, with the high byte 0 when ids
                            // are single bytes.
                            levelShorts[animIndex][direction][frame] = (short) (high << 8 | low);
                        }

                        if (hasExtra) {
                            for (int extra = 0; extra < extraCount; ++extra) {
                                pos++;
                            }
                        }
                    }
                }

                // A positive field 3 becomes field 4 minus field 3, e.g. 3 and 10 give 7; zero or
                // negative values stay as they are.
                for (int animIndex = 0; animIndex < animCount; ++animIndex) {
                    if (levelBytes[animIndex][3] > 0) {
                        levelBytes[animIndex][3] = (byte) (levelBytes[animIndex][4] - levelBytes[animIndex][3]);
                    }
                }

            } break;
            case 4: {
                buildCornerPoints();
            } break;
            // The camera starts in mode 5 targeting x -128 + 110 = -18 and y 32015, with
            // snapPending set and clampToMap off, before clampCamera runs.
            case 6: {
                computeStepSizes();
                touchActive = true;
                cameraMode = 5;
                targetX = -128 + (pieceSize >> 1);
                targetY = 32015;
                snapPending = true;
                clampToMap = false;
                clampCamera();
            } break;
            default:
                break;
        }

        System.gc();
    }

    /**
     * Drops the references made by initState stages 0 and 2 so the collector can reclaim them;
     * painting or updatePositions afterwards would need stage 0 again. Any exception sets
     * GameScreen.stepError to 1.
     */
    static void releaseResources() {
        try {
            tileSprites = null;
            markerSprites = null;
            gridA = null;
            gridB = null;
            dataBlock = null;
            scratchPoints = null;
            tileShorts = null;
            visitedFlags = null;
            frameA = null;
            frameB = null;
            overlaySprite = null;
            releaseBallImage();
            tileBytes = null;
            releaseSpriteSheet();
            System.gc();
        } catch (Exception e) {
            GameScreen.stepError = 1;
        }
    }

    /**
     * Two rows of five 8x8 boxes at y 21, side 0 from x 9 and side 1 from x 91, drawn only in
     * matchMode 3 or period 4. Side t fills (selectedIndex%10 + 1 - t) >> 1 boxes, so side 0 gets
     * the extra one on odd counts: 5 gives 3 and 2. Filled boxes are green when visitedCells is
     * set and red otherwise; the rest are black.
     */
    private static void paintScoreDots(Graphics graphics) {
        if (GameState2.matchMode == 3 || GameState2.matchPeriod == 4) {
            graphics.setClip(0, 0, 176, frameHeight);

            for (int team = 0; team < 2; ++team) {
                int left = team == 0 ? 9 : 91;

                for (int dot = 0; dot < 5; ++dot) {
                    int color;
                    if (dot < (GameState2.selectedIndex % 10 + (1 - team) >> 1)) {
                        if (GameState2.visitedCells[team][dot]) {
                            color = 65280;
                        } else {
                            color = 16711680;
                        }
                    } else {
                        color = 0;
                    }

                    graphics.setColor(16777215);
                    graphics.drawRect(left + (dot << 3), 21, 8, 8);
                    graphics.setColor(color);
                    graphics.fillRect(left + (dot << 3) + 1, 22, 7, 7);
                }
            }
        }

    }

    /**
     * Turns the player's tick counter (player[50]) and heading (player[17]) into a frame id. The
     * heading, taken mod 256, is rounded to one of eight 32-wide sectors: 120 gives 136 >> 5 = 4,
     * and 250 gives 266 & 255 = 10, so 0. The frame index is ticks divided by levelBytes field 5,
     * which must be non-zero, and must fall inside the chosen direction's array.
     */
    private static int getFrame(int[] player) {
        if (player[22] == 9 && (player[10] & 16777216) != 0) {
            player[50] = player[50];
        }

        int anim = player[51];
        int direction = (player[17] + 16 & 255) >> 5;
        if (player[50] < 0) {
            player[50] = 0;
        }

        int frameIndex = player[50] / levelBytes[player[51]][5];
        short frame = -1;
        // Search outward from the facing direction for one that has frames
        int offset = 0;
        // Tries direction+offset before direction-offset, wrapping with &7, and widens by one each
        // round; at least one direction of the animation must have frames for the loop to end.
        do {
            if (levelShorts[anim][direction + offset & 7] != null) {
                frame = levelShorts[anim][direction + offset & 7][frameIndex];
            } else if (levelShorts[anim][direction - offset & 7] != null) {
                frame = levelShorts[anim][direction - offset & 7][frameIndex];
            } else {
                ++offset;
            }
        } while (frame == -1);

        return frame;
    }

    /**
     * Advances the tick counter by one. Once ticks/field 5 reaches the frame count (field 6),
     * field 2 equal to 1 wraps to 0 and anything else holds on the last tick of the last frame:
     * with 3 ticks and 4 frames, tick 12 becomes 0 or 11.
     */
    public static void advanceFrame(int[] player) {
        ++player[50];
        if (player[50] / levelBytes[player[51]][5] >= levelBytes[player[51]][6]) {
            if (levelBytes[player[51]][2] == 1) {
                player[50] = 0;
            } else {
                player[50] = levelBytes[player[51]][6] * levelBytes[player[51]][5] - 1;
            }
        }

    }

    /**
     * Builds a 93-byte block: 3 leading bytes left zero, then a run of RGB triples per input
     * colour. Colours 0-5 and 9 give three rows each, dimmed by 0, 40 and 60 per channel (raw -
     * (50 - 10*row)*row). Colour 6 gives six rows dimmed by 25 per row above 80 and 15 per row
     * otherwise; colour 7 leaves a 3-byte gap and colour 8 writes six fixed bytes. 3 + 54 + 18 + 3
     * + 6 + 9 fills exactly 93.
     */
    private static byte[] buildSpriteData(int[] data) {
        int entryIdx = 0;
        int writePos = 3;
        byte[] out = new byte[93];

        for (int half = 0; half < 10; ++half) {
            int rowCount = 3;
            if (half == 6) {
                rowCount = 6;
            } else if (half == 8) {
                rowCount = 0;
                out[writePos++] = 57;
                out[writePos++] = 76;
                out[writePos++] = 67;
                out[writePos++] = 58;
                out[writePos++] = 104;
                out[writePos++] = 34;
            } else if (half == 7) {
                rowCount = 0;
                writePos += 3;
            }

            for (int row = 0; row < rowCount; ++row) {
                for (int channel = 0; channel < 3; ++channel) {
                    // Shifts of 16, 8 and 0 pick red, green and blue; negatives are clamped to 0,
                    // so a channel of 30 in row 1 becomes 0.
                    int raw = data[entryIdx] >> (2 - channel << 3) & 255;
                    int val;
                    if (rowCount == 6) {
                        if (raw > 80) {
                            val = raw - row * 25;
                        } else {
                            val = raw - row * 15;
                        }
                    } else {
                        val = raw - (50 - row * 10) * row;
                    }

                    if (val < 0) {
                        val = 0;
                    }

                    if (writePos < 93) {
                        out[writePos + channel] = (byte) val;
                    }
                }

                writePos += 3;
            }

            ++entryIdx;
        }

        return out;
    }

    /**
     * A new state is taken only when going from the resting state 5 to 0, from 2 to 3, or when
     * transitionTimer is negative; otherwise only the timer is replaced. transitionScreen packs
     * the current screen in the high 16 bits and attributeTable[0] in the low 16 (& binds tighter
     * than |), and step -1 makes the next updateTransition start at 0.
     */
    public static void setTransition(int state, int timer) {
        if (levelWidth == 5 && state == 0 || levelWidth == 2 && state == 3 || transitionTimer < 0) {
            levelWidth = state;
            transitionScreen = GameState.currentScreen << 16 | GameState.attributeTable[0] & '\uffff';
            transitionStep = -1;
        }

        transitionTimer = timer;
        trackingEnabled = true;
    }

    /**
     * Switches to scene 6, stores base+offset as attributeTable[0], forces one repaint and asks
     * for transition state 0 with a 48-tick timer, which setTransition accepts only under its own
     * conditions.
     */
    public static void showMessage(int base, int offset) {
        trackingEnabled = true;
        GameScreenLogic.setScene(6);
        GameState.attributeTable[0] = base + offset;
        GameState.repaintCount = 1;
        setTransition(0, 48);
    }

    /**
     * Builds the per-frame draw list: projects everything into gridA, subtracts the camera, keeps
     * visible entries in gridB with kind codes, and buckets them into dataBlock by view row.
     * Players flagged 8192 in player[10] advance their animation here; the others advance only
     * when visible, in the collection loop.
     */
    static void updatePositions() {
        // Marker slots start each frame at -999 and are overwritten only when a qualifying player
        // is found below.
        gridA[46][0] = -999;
        gridA[46][1] = -999;
        gridA[47][0] = -999;
        gridA[47][1] = -999;
        gridA[48][0] = -999;
        gridA[48][1] = -999;

        for (int side = 0; side < 2; ++side) {
            for (int member = 0; member < 11; ++member) {
                int[] player;
                // Players with player[43] equal to 2 are skipped unless player[22] is 75.
                if ((player = GameTables.layerGrid[side][member])[43] != 2 || player[22] == 75) {
                    if ((player[10] & 8192) != 0) {
                        advanceFrame(player);
                        int type = levelBytes[player[51]][1] & 3;
                        int frame = getFrame(player);
                        // tileBytes[type] starts with a little-endian 32-bit record count,
                        // followed by 8-byte records of frame id, dx, dy and dz, each
                        // little-endian 16 bits. Every record whose id matches the current frame
                        // sets layerFlags[0..2] to the player's position plus that offset, so the
                        // last match wins.
                        int entries = tileBytes[type][0] & 255 | (tileBytes[type][1] & 255) << 8 | (tileBytes[type][2] & 255) << 16 | (tileBytes[type][3] & 255) << 24;

                        for (int index = 0; index < entries; ++index) {
                            int base = 4 + (index << 3);
                            if (((tileBytes[type][base + 1] & 255) << 8 | tileBytes[type][base] & 255) == frame) {
                                short dx = (short) ((tileBytes[type][base + 3] & 255) << 8 | tileBytes[type][base + 2] & 255);
                                short dy = (short) ((tileBytes[type][base + 5] & 255) << 8 | tileBytes[type][base + 4] & 255);
                                short dz = (short) ((tileBytes[type][base + 7] & 255) << 8 | tileBytes[type][base + 6] & 255);
                                GameTables.layerFlags[0] = player[0] + dx;
                                GameTables.layerFlags[1] = player[1] + dy;
                                GameTables.layerFlags[2] = player[2] + dz;
                            }
                        }
                    }

                    projectToScreen(player[0], player[1], player[2]);
                    gridA[side * 11 + member][0] = screenPos[0];
                    gridA[side * 11 + member][1] = screenPos[1];
                    // Adds player[2]*-2384>>16 to the view row; the arithmetic shift floors, so
                    // player[2] of 1000 adds -37.
                    scratchPoints[side * 11 + member] = gridA[side * 11 + member][1] + (player[2] * -2384 >> 16);
                    // With bit 1 of the side's frameData flag set, the player may claim a marker
                    // slot: 47 for pieceCounts or pieceXs, 48 for pieceTypes, pieceYs or
                    // pieceRotations, and 46 for zOffsets, for member 0 in matchState 256 or
                    // 16384, or for moveHistory while matchState has bit 8192. These comparisons
                    // are by array identity.
                    if ((GameTables.frameData[side][0] & 2) == 2) {
                        if (player != GameTables.zOffsets && (GameState2.matchState != 256 && GameState2.matchState != 16384 || member != 0) && (player != GameState2.moveHistory || (GameState2.matchState & 8192) == 0)) {
                            if (player == GameState2.pieceCounts || player == GameState2.pieceXs) {
                                projectToScreen(player[0], player[1], player[2]);
                                gridA[47][0] = screenPos[0];
                                gridA[47][1] = screenPos[1];
                                scratchPoints[47] = gridA[47][1];
                            } else if (player == GameState2.pieceTypes || player == GameState2.pieceYs || player == GameState2.pieceRotations) {
                                projectToScreen(player[0], player[1], player[2]);
                                gridA[48][0] = screenPos[0];
                                gridA[48][1] = screenPos[1];
                                scratchPoints[48] = gridA[48][1];
                            }
                        } else {
                            projectToScreen(player[0], player[1], player[2]);
                            gridA[46][0] = screenPos[0];
                            gridA[46][1] = screenPos[1];
                            scratchPoints[46] = gridA[46][1];
                        }
                    }
                }
            }
        }

        // Slot 44 is the layerFlags point at ground level and 45 the same point at its height; 45
        // shares 44's scratch row, 10 less in matchState 4 when layerFlags[10] bit 8 is clear.
        projectToScreen(GameTables.layerFlags[0], GameTables.layerFlags[1], 0);
        gridA[44][0] = screenPos[0];
        gridA[44][1] = screenPos[1];
        scratchPoints[44] = gridA[44][1];
        projectToScreen(GameTables.layerFlags[0], GameTables.layerFlags[1], GameTables.layerFlags[2]);
        gridA[45][0] = screenPos[0];
        gridA[45][1] = screenPos[1];
        scratchPoints[45] = scratchPoints[44];
        if (GameState2.matchState == 4 && (GameTables.layerFlags[10] & 256) == 0) {
            scratchPoints[45] -= 10;
        }

        // Slots 49-52 are cornerOffsets projected at ground; corners 0 and 2 move their scratch
        // row 10 down when layerFlags[10] bit 8 is clear and 10 up when it is set.
        for (int corner = 0; corner < 4; ++corner) {
            projectToScreen(cornerOffsets[corner][0], cornerOffsets[corner][1], 0);
            gridA[corner + 49][0] = screenPos[0];
            gridA[corner + 49][1] = screenPos[1];
            scratchPoints[corner + 49] = gridA[corner + 49][1];
            if (corner == 0 || corner == 2) {
                if ((GameTables.layerFlags[10] & 256) == 0) {
                    scratchPoints[corner + 49] += 10;
                } else if ((GameTables.layerFlags[10] & 256) != 0) {
                    scratchPoints[corner + 49] -= 10;
                }
            }
        }

        // Slot 53 is refreshed only when colorTable[spriteX] exists and its [22] is non-zero.
        if (GameTables.colorTable[GameTables.spriteX] != null && GameTables.colorTable[GameTables.spriteX][22] != 0) {
            projectToScreen(GameTables.colorTable[GameTables.spriteX][0], GameTables.colorTable[GameTables.spriteX][1], GameTables.colorTable[GameTables.spriteX][2]);
            gridA[53][0] = screenPos[0];
            gridA[53][1] = screenPos[1];
            scratchPoints[53] = gridA[53][1] + (GameTables.colorTable[GameTables.spriteX][2] * -2384 >> 16);
        }

        // Slots 54-57 take cornerPoints as they are, without projection.
        for (int corner = 0; corner < 4; ++corner) {
            gridA[corner + 54][0] = cornerPoints[corner][0];
            gridA[corner + 54][1] = cornerPoints[corner][1];
            scratchPoints[corner + 54] = gridA[corner + 54][1];
        }

        // From here on every gridA coordinate is relative to the view.
        for (int index = 0; index < 58; ++index) {
            gridA[index][0] -= cameraX;
            gridA[index][1] -= cameraY;
        }

        gridCursor = 0;

        // Collect the visible entries
        for (int index = 0; index < 58; ++index) {
            int team = index / 11;
            // Splits the slot into side and member; slot 15 gives team 1, member 4.
            int member = (index - team * 11) % 11;
            // Kept: players (0-21) and slot 53 within one tile width or height of the frame, slots
            // 49-52 within the sprite margins, slots 54-57 strictly inside the frame, and slots
            // 44-48 always; slots 22-43 never pass.
            if ((index >= 22 && index != 53 || gridA[index][0] <= -tileWidth || gridA[index][0] >= frameWidth + tileWidth || gridA[index][1] <= -tileHeight || gridA[index][1] >= frameHeight + tileHeight) && (index < 49 || index >= 53 || gridA[index][0] <= -spriteWidth || gridA[index][0] >= frameWidth + spriteWidth || gridA[index][1] <= -spriteHeight || gridA[index][1] >= frameHeight + spriteHeight) && (index < 54 || index >= 58 || gridA[index][0] <= 0 || gridA[index][0] >= frameWidth || gridA[index][1] <= 0 || gridA[index][1] >= frameHeight) && (index < 44 || index >= 46) && (index < 46 || index >= 49)) {
                continue;
            }

            if (index < 22) {
                gridB[gridCursor][0] = 0;
                gridB[gridCursor][1] = team;
                gridB[gridCursor][2] = member;
                // Only visible players without flag 8192 advance here, so off-screen ones keep
                // their frame.
                if ((GameTables.layerGrid[gridB[gridCursor][1]][gridB[gridCursor][2]][10] & 8192) == 0) {
                    advanceFrame(GameTables.layerGrid[gridB[gridCursor][1]][gridB[gridCursor][2]]);
                }
            } else if (index == 44) {
                gridB[gridCursor][0] = 2;
            } else if (index == 45) {
                gridB[gridCursor][0] = 3;
            } else if (index == 46) {
                gridB[gridCursor][0] = 4;
            } else if (index == 47) {
                gridB[gridCursor][0] = 5;
            } else if (index == 48) {
                gridB[gridCursor][0] = 6;
            } else if (index < 53) {
                // Slots 49-52 become kinds 7-10 and 54-57 kinds 13-16; kind 12 records the active
                // side in [1], which paintScene uses for the palette's side bit.
                gridB[gridCursor][0] = index - 49 + 7;
            } else if (index == 53) {
                gridB[gridCursor][0] = 12;
                gridB[gridCursor][1] = GameState2.findActiveSide();
                gridB[gridCursor][2] = GameTables.colorTable[GameTables.spriteX][13];
            } else if (index < 58) {
                gridB[gridCursor][0] = index - 54 + 13;
            }

            // [3] keeps the gridA slot so the painter can find the entry's position.
            gridB[gridCursor][3] = index;
            ++gridCursor;
        }

        // Every slot is reset to -1, the empty value that both the painter and the collision walk
        // below test for.
        for (int slot = 0; slot < dataCursor; ++slot) {
            dataBlock[slot] = -1;
        }

        // Bucket the entries by screen depth into the draw order
        for (byte entry = 0; entry < gridCursor; ++entry) {
            int depth;
            // Depth is the view row capped at pieceSize; kinds 4, 5 and 6 are forced to
            // pieceSize+39, +38 and +37 so the marker positions are stored last. The slot is
            // depth/2, at least 0.
            if ((depth = gridA[gridB[entry][3]][1]) > pieceSize) {
                depth = pieceSize;
            }

            if (gridB[entry][0] == 4) {
                depth = pieceSize + 39;
            } else if (gridB[entry][0] == 5) {
                depth = pieceSize + 38;
            } else if (gridB[entry][0] == 6) {
                depth = pieceSize + 37;
            }

            int slot;
            if ((slot = depth >> 1) < 0) {
                slot = 0;
            }

            if (slot < dataCursor) {
                // On collision, entries at depth pieceSize/4 (55) or more walk to smaller slots
                // and shallower ones to larger slots. Example: with nothing else there, kind 4
                // takes slot 129, kind 5 (258, also 129) moves to 128, and kind 6 (257, slot 128)
                // to 127; two players at rows 100 and 101 share slot 50, so the second goes to 49
                // and is painted before the first.
                while (dataBlock[slot] >= 0) {
                    if (depth >= pieceSize >> 2) {
                        --slot;
                        continue;
                    }

                    ++slot;
                }

                dataBlock[slot] = entry;
            }
        }

    }

    /**
     * Called once per tick to move levelWidth through 0, 1, 2, 3, 4 to 5, where it stays until
     * setTransition restarts it. States 0, 1, 3 and 4 advance on the call after transitionStep
     * passes 4. transitionTimer counts down only when that first test fails; state 2 advances once
     * the timer runs out with step past 4, but first scrolls one page at a time while
     * scrollOffset+pageWidth is below maxWidth, giving each page 20 more ticks.
     */
    static void updateTransition() {
        if (levelWidth != 5 && levelWidth != 2 && transitionStep > 4 || --transitionTimer <= 0 && levelWidth == 2 && transitionStep > 4) {
            if (levelWidth == 2 && GameState.scrollOffset + GameState.pageWidth < GameState.maxWidth) {
                GameState.scrollOffset += GameState.pageWidth;
                transitionTimer = 20;
                transitionStep = 0;
                return;
            }

            ++levelWidth;
            transitionStep = 0;
        }

        ++transitionStep;
    }
}
