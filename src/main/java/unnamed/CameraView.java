/*
 * Scrolls a camera over a perspective view of a playing field and paints overlays inside a
 * 176-pixel-wide window. projectToScreen turns field coordinates into the shared screenPos array.
 * Callers such as the marker painters, buildCornerPoints and clampCamera read that array straight
 * after the call, so a second projection in between would overwrite their result. Each frame,
 * updateCamera chooses a cameraMode and target from GameState2 and GameTables state, and
 * clampCamera turns that target into a raw camera position. updateCamera then eases cameraX and
 * cameraY toward it with a capped step. The painters subtract the camera position from everything
 * they draw and clip to 176 by frameHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CameraView {
    /**
     * Height of the visible area, used as the clip height, for vertical culling and for centring
     * the camera vertically.
     */
    protected static int frameHeight;
    /**
     * Read only in matchState 1024: value 1 snaps the camera to a fixed target, and values above
     * 22 allow the tracking branch.
     */
    protected static int phase;
    public static boolean touchActive;
    /**
     * Left edge of the view in projected pixels; every painter subtracts it from x. clampCamera
     * keeps it within 0 to 1112 minus frameWidth.
     */
    public static int cameraX;
    /**
     * Top edge of the view in projected pixels; clampCamera bounds it only from below, at -128.
     */
    public static int cameraY;
    protected static Image ballImage;
    /**
     * Flat x,y pairs in projected pixels that paintTrail hands to drawPolyline; only the first 14
     * or 8 entries are read.
     */
    protected static int[] outlineA;
    protected static int[] outlineB;
    protected static int[] outlineC;
    protected static int[] outlineD;
    protected static int[] outlineE;
    protected static int[] outlineF;
    /**
     * Per shape index, width,height pairs; arcCenters holds matching centre pairs, and arcAngles
     * holds start and extent pairs for the first seven shapes.
     */
    protected static int[] arcSizes;
    protected static int[] arcCenters;
    protected static int[] arcAngles;
    /**
     * View width used to centre the camera and to derive the look-ahead steps, so computeStepSizes
     * must run again after it changes.
     */
    public static int frameWidth;
    public static int pieceSize;
    /**
     * Filled by buildCornerPoints with the projected corners of the field.
     */
    protected static int[][] cornerPoints;
    protected static int[][] cornerOffsets = new int[][]{{7447, 0}, {9495, 0}, {7447, 32015}, {9495, 32015}};
    private static Sprite spriteSheet;
    protected static int spriteWidth;
    protected static int spriteHeight;
    /**
     * x,y pairs in projected pixels, one pair per sprite frame index, read by drawWaypoint.
     */
    protected static int[] spritePoints;
    /**
     * Horizontal look-ahead shifts that clampCamera applies, each a fraction of frameWidth set by
     * computeStepSizes.
     */
    private static int stepWide;
    private static int stepNarrow;
    private static int stepMicro;
    /**
     * When true, updateCamera uses maxStep as the per-update cap directly instead of multiplying
     * it by eight.
     */
    private static boolean instantMove;
    /**
     * Per-update movement cap in pixels; updateCamera resets it to 7 on every call before any mode
     * changes it.
     */
    private static int maxStep;
    /**
     * Chooses how the target is derived: 2 and 8 follow targetPoint, 6 follows scoreTable, 7 is a
     * back-and-forth pan, 3 keeps a fixed target, and 0 and 1 follow layerFlags or the offset
     * arrays.
     */
    protected static int cameraMode;
    /**
     * Holds a reference to another array, not a copy, so changes to that array's first two entries
     * move the camera on every update.
     */
    private static int[] targetPoint;
    /**
     * Target in field units; when swapRowAxis is set, clampCamera uses it directly as the camera y
     * instead of projecting it.
     */
    protected static int targetX;
    protected static int targetY;
    /**
     * Set to -1 on entering mode 7, then 1 while sweeping toward field y 32015 and 0 while
     * sweeping toward 0.
     */
    private static int panDirection;
    /**
     * When set, updateCamera clamps the target to x of at least 2560 and to y between 0 and 32015.
     */
    protected static boolean clampToMap;
    /**
     * When set, the camera y comes straight from targetX; swapColAxis likewise takes the camera x
     * from targetY. updateCamera clears both at the start of every call.
     */
    private static boolean swapRowAxis;
    private static boolean swapColAxis;
    /**
     * Makes the next updateCamera jump to the raw camera position without easing, then clears
     * itself.
     */
    public static boolean snapPending;
    /**
     * Eased camera position after the previous update; the next step is measured from here.
     */
    private static int lastCameraX;
    private static int lastCameraY;
    /**
     * Output of projectToScreen, overwritten by every call: index 0 is x, index 1 is y.
     */
    public static int[] screenPos = new int[2];
    /**
     * Scheme 0 picks one outline colour and any other value picks the alternate one.
     */
    public static int colorScheme;
    protected static short[] tileShorts;
    protected static boolean[] visitedFlags;
    protected static Frame frameA;
    protected static Frame frameB;
    protected static int rowCount;
    protected static int colCount;
    protected static Sprite overlaySprite;
    protected static int minCameraX;
    protected static int maxCameraX;
    protected static int minCameraY;
    protected static int maxCameraY;
    public static boolean panEnabled;
    protected static boolean wasTouched;
    protected static int pieceCount;
    protected static int pieceIndex;
    protected static int pieceTotal;
    protected static byte[][] tileBytes;
    protected static Sprite[][] tileSprites;
    protected static Sprite[] markerSprites;
    public static int tileWidth;
    public static int tileHeight;
    public static byte[][] levelBytes;
    public static short[][][] levelShorts;
    protected static short[][] segmentLengths;
    protected static int[] ribbonX;
    protected static int[] ribbonY;
    public static int[][] levelTable;
    public static int levelWidth;
    public static int levelHeight;
    protected static int tileIndexX;
    protected static int tileIndexY;
    protected static int tileStride;
    public static int offsetX;
    public static int offsetY;
    protected static int scrollX;
    protected static int scrollY;
    protected static int transitionStep;
    protected static int transitionTimer;
    protected static int transitionScreen;
    protected static int panelY;
    protected static int panelHeight;
    protected static int panelWidth;
    protected static int infoSide;
    protected static int infoNumber;
    protected static int iconOffset;
    protected static int barFill;
    public static boolean trackingEnabled;
    protected static int[][] gridA;
    protected static int[][] gridB;
    protected static int gridCursor;
    protected static byte[] dataBlock;
    protected static int dataCursor;
    protected static int[] scratchPoints;

    protected static void loadBallImage() {
        ballImage = ResourceLoader.loadImage("/sfball.png");
    }

    protected static void releaseBallImage() {
        ballImage = null;
    }

    protected static void resetFlagSlot() {
        GameTables.layerFlags[13] = 0;
    }

    /**
     * Draws six outline polylines, then ten outlined arcs or filled rectangles, all offset by the
     * camera. The length argument counts array entries, so 14 gives seven points and six segments,
     * and 8 gives four points and three segments.
     */
    protected static void paintTrail(Graphics graphics) {
        graphics.setClip(0, 0, 176, frameHeight);
        if(colorScheme == 0) {
            graphics.setColor(12249238);
        } else {
            graphics.setColor(10933378);
        }

        drawPolyline(graphics, outlineF, 0, 14);
        if(colorScheme == 0) {
            graphics.setColor(12249238);
        } else {
            graphics.setColor(10933378);
        }

        drawPolyline(graphics, outlineA, 0, 14);
        drawPolyline(graphics, outlineB, 0, 8);
        drawPolyline(graphics, outlineC, 0, 8);
        drawPolyline(graphics, outlineD, 0, 8);
        drawPolyline(graphics, outlineE, 0, 8);
        graphics.setColor(12249238);
        // The first seven entries are arcs, the remaining ones filled rectangles.
        for(int index = 0; index < 10; ++index) {
            if(index < 7) {
                // Shapes are stored by centre, so the left edge is centre minus half the width;
                // for example, centre 100 and width 30 give left 85.
                int left = arcCenters[index << 1] - (arcSizes[index << 1] >> 1);
                int top = arcCenters[(index << 1) + 1] - (arcSizes[(index << 1) + 1] >> 1);
                int width = arcSizes[index << 1];
                int height = arcSizes[(index << 1) + 1];
                int startAngle = arcAngles[index << 1];
                int arcAngle = arcAngles[(index << 1) + 1];
                // An arc is skipped when its bounding box lies wholly outside the view. Rectangles
                // take no such test and rely on the clip.
                if(left + width >= cameraX && left <= cameraX + 176 && top + height >= cameraY && top <= cameraY + frameHeight) {
                    graphics.drawArc(left - cameraX, top - cameraY, width, height, startAngle, arcAngle);
                }
            } else {
                int left = arcCenters[index << 1] - (arcSizes[index << 1] >> 1);
                int top = arcCenters[(index << 1) + 1] - (arcSizes[(index << 1) + 1] >> 1);
                int width = arcSizes[index << 1];
                int height = arcSizes[(index << 1) + 1];
                graphics.fillRect(left - cameraX, top - cameraY, width, height);
            }
        }
    }

    protected static void paintMarkerA(Graphics graphics) {
        // Marks the ground point of scoreTable in two cases: matchState 1024 with item 16384
        // selected, or matchState 8192 inside the fire zone. In both cases bit 1 of the current
        // retry's frameData entry must be set.
        if((GameState2.matchState == 1024 && GameState2.selectedItem == 16384 || GameState2.matchState == 8192 && GameLoop.isInFireZone()) && (GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
            // Height 0 projects the ground position; paintMarkerB projects the same x,y raised by
            // scoreTable[2].
            projectToScreen(GameState2.scoreTable[0], GameState2.scoreTable[1], 0);
            screenPos[0] -= cameraX;
            screenPos[1] -= cameraY;
            graphics.setClip(0, 0, 176, frameHeight);
            graphics.setColor(16711935);
            graphics.setColor(4227080);
            // Draws an 8-by-2 bar and a 2-by-4 bar that cross at the projected point.
            graphics.fillRect(screenPos[0] - 4, screenPos[1] - 1, 8, 2);
            graphics.fillRect(screenPos[0] - 1, screenPos[1] - 2, 2, 4);
        }
    }

    /**
     * Uses the same condition as paintMarkerA but marks the raised point with a taller vertical
     * bar, so the two marks can sit apart on screen.
     */
    protected static void paintMarkerB(Graphics graphics) {
        if((GameState2.matchState == 1024 && GameState2.selectedItem == 16384 || GameState2.matchState == 8192 && GameLoop.isInFireZone()) && (GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
            projectToScreen(GameState2.scoreTable[0], GameState2.scoreTable[1], GameState2.scoreTable[2]);
            screenPos[0] -= cameraX;
            screenPos[1] -= cameraY;
            graphics.setClip(0, 0, 176, frameHeight);
            graphics.setColor(16711935);
            graphics.setColor(16316416);
            graphics.fillRect(screenPos[0] - 4, screenPos[1] - 1, 8, 2);
            graphics.fillRect(screenPos[0] - 1, screenPos[1] - 4, 2, 8);
        }
    }

    protected static void drawTile(Graphics graphics, int x, int y, int frame, int flags, boolean highlight) {
        // Bit 8 of flags selects flipping and bits 6 to 7 pick one of four sprite rows; for
        // example, flags 448 give flip 1 and row 3.
        int flip = flags >> 8 & 1;
        int row = flags >> 6 & 3;
        tileSprites[row][0].draw(graphics, x, y, frame, flip, 0, 0);
        // The segmentLengths entry names a marker frame for this tile frame; an entry equal to the
        // row's length means no marker. The second marker layer is always drawn unflipped.
        if(segmentLengths[row][frame] != segmentLengths[row].length) {
            markerSprites[0].draw(graphics, x, y, segmentLengths[row][frame], flip, 0, 0);
            markerSprites[1].draw(graphics, x, y, segmentLengths[row][frame], 0, 0, 0);
        }

    }

    /**
     * Each pass clears the lowest set bit, so the loop runs once per set bit; 12 (binary 1100)
     * becomes 8, then 0, and the result is 2. A negative input such as -1 returns 32.
     */
    protected static int bitCount(int value) {
        int count;
        for(count = 0; value != 0; ++count) {
            value &= value - 1;
        }

        return count;
    }

    /**
     * Draws only the top-left 4-by-4 region, anchored top-left. Smaller images are skipped because
     * drawRegion throws IllegalArgumentException when the region extends past the image.
     */
    protected static void drawImageCorner(Graphics graphics, Image image, int x, int y) {
        if(4 > image.getWidth() || 4 > image.getHeight()) {
            return;
        }

        graphics.drawRegion(image, 0, 0, 4, 4, 0, x, y, 20);
    }

    private static void drawPolyline(Graphics graphics, int[] points, int start, int length) {
        // Entries are x,y pairs; each pass joins the point at index to the next point, so the
        // final pair starts no segment of its own.
        for(int index = 0; index < length - 2; index += 2) {
            int x1 = points[index] - cameraX;
            int y1 = points[index + 1] - cameraY;
            int x2 = points[index + 2] - cameraX;
            int y2 = points[index + 2 + 1] - cameraY;
            // A segment is skipped only when both of its endpoints are off the same edge of the
            // view.
            if((x1 >= 0 || x2 >= 0) && (x1 <= 176 || x2 <= 176) && (y1 >= 0 || y2 >= 0) && (y1 <= frameHeight || y2 <= frameHeight)) {
                if(x1 == x2) {
                    // Straight segments are drawn as one-pixel fillRects whose size is the
                    // absolute difference, so the far endpoint pixel is left out and a zero-length
                    // segment draws nothing.
                    graphics.fillRect(x1, Math.min(y1, y2), 1, Math.abs(y2 - y1));
                } else if(y1 == y2) {
                    if(x1 < x2) {
                        graphics.fillRect(x1, y1, x2 - x1, 1);
                    } else {
                        graphics.fillRect(x2, y1, x1 - x2, 1);
                    }
                } else {
                    graphics.drawLine(x1, y1, x2, y2);
                }
            }
        }

    }

    /**
     * Projects the four field corners at height 0 in this order: (0,0), (0,32015), (16942,0),
     * (16942,32015). Each pair is copied out at once because screenPos is overwritten by the next
     * projection.
     */
    protected static void buildCornerPoints() {
        cornerPoints = new int[4][2];
        projectToScreen(0, 0, 0);
        cornerPoints[0][0] = screenPos[0];
        cornerPoints[0][1] = screenPos[1];
        projectToScreen(0, 32015, 0);
        cornerPoints[1][0] = screenPos[0];
        cornerPoints[1][1] = screenPos[1];
        projectToScreen(16942, 0, 0);
        cornerPoints[2][0] = screenPos[0];
        cornerPoints[2][1] = screenPos[1];
        projectToScreen(16942, 32015, 0);
        cornerPoints[3][0] = screenPos[0];
        cornerPoints[3][1] = screenPos[1];
    }

    /**
     * Fills the clipped view with one solid colour before the other layers are painted.
     */
    protected static void paintBackground(Graphics graphics) {
        graphics.setClip(0, 0, 176, frameHeight);
        graphics.setColor(7842372);
        graphics.fillRect(0, 0, 176, 220);
    }

    // Perspective projection of field coordinates into screenPos; height lifts the point upwards.
    public static void projectToScreen(int x, int y, int height) {
        // Field y is mirrored so that y 32015 gives flippedY 0; mid-field y 16008 gives 16007,
        // which zeroes the spread term and lands screen x at 557 at any depth.
        int flippedY = 32015 - y;
        int scaledX = x * 1509 >> 8;
        // The depth term grows less than linearly with scaledX; x 0 gives depth 0 and screen y
        // (28*75)/100 = 21.
        int depth = (1024 - (99840 - scaledX << 10) / 294982) * scaledX >> 10;
        // Horizontal spread narrows toward the far side as depth rises. Example: x 0, y 0 gives
        // spread 46032, so screen x is (179+158)*75/100 = 252.
        int spread = ((16007 - flippedY) * (149760 - ((99840 - depth) * 118 >> 8) >> 4) / 16007 << 4) + 149760;
        screenPos[0] = (spread >> 8) + 158;
        screenPos[1] = (depth >> 8) + 28;
        // The 75/100 scaling comes after the fixed offsets and truncates toward zero.
        screenPos[0] = screenPos[0] * 75 / 100;
        screenPos[1] = screenPos[1] * 75 / 100;
        // Height lifts the point by height*2384/65536 pixels, floored by the shift; height 1000
        // moves it up 37 pixels.
        screenPos[1] += height * -2384 >> 16;
    }

    /**
     * The frame-0 size is cached here, and releaseSpriteSheet drops the sheet, so drawWaypoint
     * works only between these two calls.
     */
    protected static void loadSpriteSheet() {
        spriteSheet = Sprite.load("/net_multibox_new_lowheap.spr");
        spriteWidth = spriteSheet.frameWidth(0);
        spriteHeight = spriteSheet.frameHeight(0);
    }

    protected static void releaseSpriteSheet() {
        spriteSheet = null;
    }

    protected static void drawWaypoint(Graphics graphics, int index) {
        // The index picks both the coordinate pair and the sprite frame; the anchor value 20
        // places the frame by its top-left corner.
        int x = spritePoints[index << 1] - cameraX;
        int y = spritePoints[(index << 1) + 1] - cameraY;
        spriteSheet.draw(graphics, x, y, index, 0, 20, 0);
    }

    /**
     * With frameWidth 176 these give 58, 17 and 29 pixels.
     */
    protected static void computeStepSizes() {
        stepWide = frameWidth / 3;
        stepNarrow = frameWidth / 10;
        stepMicro = frameWidth / 6;
    }

    /**
     * Runs in two stages: a switch on matchState chooses cameraMode and any targetPoint, then a
     * switch on cameraMode derives targetX and targetY. The target is then clamped, clampCamera
     * computes the raw position, and the camera eases toward it.
     */
    protected static void updateCamera() {
        swapRowAxis = false;
        swapColAxis = false;
        maxStep = 7;
        instantMove = false;
        switch(GameState2.matchState) {
        case 1:
            switch(GameState2.selectedItem) {
            case 1:
                // targetPoint is captured only when entering the mode, so repeated frames in this
                // state do not reset it.
                if(cameraMode != 2) {
                    cameraMode = 2;
                    targetPoint = GameTables.layerGrid[0][0];
                    clampToMap = false;
                }
                break;
            case 2:
                if(GameState2.matchPeriod == 0) {
                    cameraMode = 3;
                    targetX = 8471;
                    targetY = 8003;
                } else {
                    cameraMode = 0;
                }
                break;
            case 4:
            case 8:
                cameraMode = 0;
                break;
            case 512:
                if(cameraMode != 8) {
                    cameraMode = 8;
                    targetPoint = GameTables.layerGrid[GameState2.scrollOffset][GameState2.frameCounter];
                    clampToMap = false;
                }
                break;
            case 16777216:
            case 33554432:
                // The camera retargets and snaps when the colorTable entry for the current
                // spriteCount is a different array from the one being followed.
                if(cameraMode != 2 || targetPoint != GameTables.colorTable[GameTables.spriteCount]) {
                    cameraMode = 2;
                    targetPoint = GameTables.colorTable[GameTables.spriteCount];
                    snapPending = true;
                    clampToMap = false;
                }
                break;
            case 67108864:
                if(cameraMode != 0) {
                    cameraMode = 0;
                    snapPending = true;
                }
            }
            break;
        case 2:
            if(GameState2.matchMode == 2) {
                cameraMode = 0;
                clampToMap = true;
            } else if((GameTables.layerFlags[10] & 8192) == 0 || (GameTables.layerFlags[10] & 65536) != 0) {
                if(GameState2.pieceYs != null && (GameTables.layerFlags[10] & 32) != 0 && (GameTables.layerFlags[10] & 1024) == 0) {
                    if(GameTables.layerFlags[3] >= 128) {
                        cameraMode = 2;
                        targetPoint = GameState2.pieceYs;
                    }
                } else {
                    cameraMode = 1;
                    clampToMap = true;
                }
            } else if(GameTables.rowOffsets[1] > 8003 && GameTables.rowOffsets[1] < 24009) {
                cameraMode = 0;
            } else if(GameTables.layerFlags[3] >= 128) {
                cameraMode = 2;
                targetPoint = GameTables.rowOffsets;
            }
            break;
        case 16:
        case 2048:
        case 4096:
            if((GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
                cameraMode = 2;
                targetPoint = GameState2.moveHistory;
            }
            break;
        case 32:
        case 8192:
            if((GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
                if(GameLoop.isInFireZone()) {
                    if(GameState2.scoreTable != null) {
                        cameraMode = 6;
                    }
                } else {
                    cameraMode = 2;
                    targetPoint = GameState2.pieceCounts;
                }
            }
            break;
        case 64:
            if(GameState2.selectedItem == 524288) {
                if((GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
                    cameraMode = 2;
                    targetPoint = GameState2.moveHistory;
                }
            } else if(GameState2.selectedItem == 262144 && (GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
                cameraMode = 2;
                targetPoint = GameState2.pieceCounts;
            }
            break;
        case 128:
            // Entering mode 7 sets the pan state only once, and the early target lets the first
            // frames head toward the start of the sweep.
            if(cameraMode != 7) {
                panDirection = -1;
                targetX = -128;
                targetY = frameWidth;
                swapRowAxis = true;
                swapColAxis = true;
                clampToMap = false;
                maxStep = 12;
                instantMove = true;
                cameraMode = 7;
            }
            break;
        case 1024:
            if(phase == 1) {
                cameraMode = 3;
                snapPending = true;
                targetX = 8471;
                targetY = 16007;
            } else if(phase > 22) {
                if((GameState2.selectedItem & 24576) != 0) {
                    if((GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
                        // Entry 22 of moveHistory equal to 12 selects the scoreTable view;
                        // otherwise the camera follows bonusTable when activeCell is 0 and
                        // scoreTable exists.
                        if(GameState2.moveHistory[22] == 12) {
                            if(GameState2.scoreTable != null) {
                                cameraMode = 6;
                            }
                        } else if(GameState2.activeCell == 0 && GameState2.scoreTable != null) {
                            cameraMode = 2;
                            targetPoint = GameState2.bonusTable;
                        }
                    }
                } else {
                    cameraMode = 0;
                }
            }
            break;
        default:
            cameraMode = 0;
        }

        switch(cameraMode) {
        case 0:
            // Only a layerFlags[1] strictly between -768 and 32783 is accepted; otherwise the
            // previous target is kept.
            if(GameTables.layerFlags[1] > -768 && GameTables.layerFlags[1] < 32783) {
                targetX = GameTables.layerFlags[0];
                targetY = GameTables.layerFlags[1];
            }
            break;
        case 1:
            // Mode 1 prefers zOffsets when it is the same array as yOffsets, then yOffsets, then
            // layerFlags, and needs bit 128 of layerFlags[10] for the first two.
            if((GameTables.layerFlags[10] & 128) != 0 && GameTables.yOffsets != null && GameTables.zOffsets != null && GameTables.yOffsets == GameTables.zOffsets) {
                targetX = GameTables.zOffsets[0];
                targetY = GameTables.zOffsets[1];
            } else if(GameTables.yOffsets != null && (GameTables.layerFlags[10] & 128) != 0) {
                targetX = GameTables.yOffsets[0];
                targetY = GameTables.yOffsets[1];
            } else if(GameTables.layerFlags[1] > -768 && GameTables.layerFlags[1] < 32783) {
                targetX = GameTables.layerFlags[0];
                targetY = GameTables.layerFlags[1];
            }
            break;
        case 2:
            targetX = targetPoint[0];
            targetY = targetPoint[1];
            swapRowAxis = false;
            swapColAxis = false;
            break;
        case 6:
            targetX = GameState2.scoreTable[0];
            targetY = GameState2.scoreTable[1];
            break;
        case 3:
        case 4:
        case 5:
        default:
            break;
        case 7:
            // With swapRowAxis set, targetX becomes the camera y directly, so the goal y stays at
            // -128 whatever pieceSize is.
            targetX = -128 + (pieceSize >> 1);
            swapRowAxis = true;
            instantMove = true;
            if(panDirection >= 0) {
                maxStep = 4;
            } else {
                targetY = 32015;
            }

            projectToScreen(targetX, targetY, 0);
            int goalY;
            if(!swapRowAxis) {
                goalY = screenPos[1] - (pieceSize >> 1);
            } else {
                goalY = targetX - (pieceSize >> 1);
            }

            int goalX;
            if(!swapColAxis) {
                goalX = screenPos[0] - (frameWidth >> 1);
            } else {
                goalX = targetY - (frameWidth >> 1);
            }

            boolean arrived;
            // The pan counts as arrived when both axes are within 5 pixels of the goal.
            if(cameraX >= goalX - 5 && cameraX <= goalX + 5 && cameraY >= goalY - 5 && cameraY <= goalY + 5) {
                arrived = true;
            } else {
                arrived = false;
            }

            if(arrived) {
                // On arrival the sweep turns: left of 556 it heads for y 32015, right of 556 for y
                // 0, and at exactly 556 the direction stays as it is.
                if(cameraX < 556 && panDirection != 1) {
                    panDirection = 1;
                    targetY = 32015;
                }

                if(cameraX > 556 && panDirection != 0) {
                    panDirection = 0;
                    targetY = 0;
                }

                targetX = -128;
                swapRowAxis = true;
                maxStep = 3;
            }
            break;
        case 8:
            // Mode 8 aims 768 field units toward smaller x than the followed point.
            targetX = targetPoint[0] - 768;
            targetY = targetPoint[1];
            swapRowAxis = false;
            swapColAxis = false;
        }

        if(clampToMap) {
            if(targetX < 2560) {
                targetX = 2560;
            }

            if(targetY < 0) {
                targetY = 0;
            }

            if(targetY > 32015) {
                targetY = 32015;
            }
        }

        // The upper x bound applies in every mode, not only when clampToMap is set.
        if(targetX > 15662) {
            targetX = 15662;
        }

        // clampCamera writes the raw goal into cameraX and cameraY; the lines below measure the
        // step from the previous eased position.
        clampCamera();
        // Deltas are kept in 1/256-pixel units so that dividing by 4 or 6 keeps precision.
        int deltaX = cameraX - lastCameraX << 8;
        int deltaY = cameraY - lastCameraY << 8;
        if(snapPending) {
            snapPending = false;
            lastCameraX = cameraX;
            lastCameraY = cameraY;
        } else {
            if((GameTables.layerFlags[10] & 32) != 0 && (GameTables.layerFlags[10] & 1024) == 0 || (GameTables.layerFlags[10] & 64) != 0 | (GameTables.layerFlags[10] & 8192) != 0) {
                // Each update covers a quarter or a sixth of the remaining distance; for example,
                // 60 pixels divided by 6 gives a 10-pixel step.
                deltaX /= 4;
                deltaY /= 4;
            } else {
                deltaX /= 6;
                deltaY /= 6;
            }

            if(!instantMove) {
                // Without instantMove the default cap of 7 becomes 56 pixels per update.
                maxStep <<= 3;
            }

            if(deltaX > maxStep << 8) {
                deltaX = maxStep << 8;
            }

            if(deltaY > maxStep << 8) {
                deltaY = maxStep << 8;
            }

            if(deltaX < -maxStep << 8) {
                deltaX = -maxStep << 8;
            }

            if(deltaY < -maxStep << 8) {
                deltaY = -maxStep << 8;
            }

            // The shift floors, so small negative deltas still move one pixel while small positive
            // ones move none; for example, -100 gives -1.
            cameraX = lastCameraX + (deltaX >> 8);
            cameraY = lastCameraY + (deltaY >> 8);
            lastCameraX = cameraX;
            lastCameraY = cameraY;
        }
    }

    /**
     * Projects the target, shifts it horizontally by a look-ahead that depends on the heading in
     * yOffsets[17], centres the view on it, and bounds the result.
     */
    protected static void clampCamera() {
        projectToScreen(targetX, targetY, 0);
        if(cameraMode == 1 && (GameTables.layerFlags[10] & 128) != 0 && GameTables.yOffsets != null && (GameTables.frameData[GameState2.retryCount][0] & 2) == 2) {
            int inside = 0;
            int outside = 0;
            int heading = GameTables.yOffsets[17];
            // A heading strictly between 64 and 192 counts as inside and one outside 64 to 192
            // counts as outside; exactly 64 or 192 shifts nothing.
            if(heading <= 192 && heading >= 64) {
                if(heading < 192 && heading > 64) {
                    inside = 1;
                }
            } else {
                outside = 1;
            }

            // Bit 0 of the retry's frameData entry sets the shift direction; a yOffsets[22] of 85
            // suppresses the narrow shift.
            if((GameTables.frameData[GameState2.retryCount][0] & 1) == 1) {
                if(inside != 0) {
                    screenPos[0] -= stepWide;
                } else if(outside != 0 && GameTables.yOffsets[22] != 85) {
                    screenPos[0] -= stepNarrow;
                }
            } else if(inside != 0 && GameTables.yOffsets[22] != 85) {
                screenPos[0] += stepNarrow;
            } else if(outside != 0) {
                screenPos[0] += stepWide;
            }
        } else if((GameTables.layerFlags[10] & 128) != 0 && (GameTables.frameData[GameState2.retryCount][0] & 2) == 0 && GameTables.yOffsets != null) {
            int outside = 0;
            int inside = 0;
            int heading = GameTables.yOffsets[17];
            if(heading <= 192 && heading >= 64) {
                if(heading < 192 && heading > 64) {
                    inside = 1;
                }
            } else {
                outside = 1;
            }

            if(inside != 0) {
                screenPos[0] -= stepMicro;
            } else if(outside != 0) {
                screenPos[0] += stepMicro;
            }
        }

        if(!swapColAxis) {
            // Centring subtracts half the width; for example, screen x 557 with frameWidth 176
            // gives cameraX 469.
            cameraX = screenPos[0] - (frameWidth >> 1);
        } else {
            cameraX = targetY - (frameWidth >> 1);
        }

        if(!swapRowAxis) {
            cameraY = screenPos[1] - (frameHeight >> 1);
        } else {
            cameraY = targetX - (frameHeight >> 1);
        }

        if(cameraX < 0) {
            cameraX = 0;
        }

        // The right bound depends on frameWidth, for example 936 for a width of 176; cameraY has
        // no upper bound.
        if(cameraX > 1112 - frameWidth) {
            cameraX = 1112 - frameWidth;
        }

        if(cameraY < -128) {
            cameraY = -128;
        }

    }

    static {
        int[][] columnStops = new int[][]{{0, 24, 47, 71, 89}, {0, 24, 48, 69, 86}, {0, 24, 47, 65}, {0, 21, 44, 72}, {0, 15, 39, 62, 79}};
        int[] columnWidths = new int[]{101, 94, 77, 83, 92};
        int[] columnPadding = new int[]{0, 0, 0, 0, 0};
        // levelTable starts as three rows of five zeroed ints.
        levelTable = new int[3][5];
    }
}
