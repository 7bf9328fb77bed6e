/*
 * Runs the game's main canvas: the constructor loads lookup tables and resources, starts phase 0
 * and moves to state 2 (running), and run() is the loop that advances game logic and paces frames.
 * Each loop pass polls keys, advances the current phase, then repaints synchronously. Phase covers
 * loading sequences, logo display, menu frame updates and the match, and paint() picks what to
 * draw from state and phase. Every field is static, shared between the loop thread, the paint call
 * and the key callbacks. setState and setPhase both clear pending input before switching.
 */
package unnamed;

import com.ea.game.ProjectMain;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {
  public static ProjectMain project;
  private static Thread gameThread;
  private static boolean ready;
  /**
   * 1 is set during construction, 2 means running, 3 paused and 4 makes the loop exit the app;
   * only state 2 advances logic or draws.
   */
  private static int state;
  /**
   * 0, 3 and 5 run stepped loading sequences, 2 shows logos, 1 and 4 update frames, 6 runs the
   * match and 7 updates frames after the match map is marked dirty.
   */
  public static int phase;
  private static Image logoImage;
  private static int logoIndex;
  private static int logoTime;
  /**
   * Starts at -2 for each loading phase, so the first tick reaches -1 and the second reaches 0,
   * which unloads the game; -1 after an error makes the next tick restart from 0.
   */
  private static int stepIndex;
  private static int stepCount;
  private static int nextPhase;
  private static int subMode;
  /**
   * Passed to every loading step and reset to -1 when a sequence finishes.
   */
  public static int selectedItem = -1;
  public static int stepError;
  private static long fpsWindowStart;
  private static int frameCount;
  private static long lastFrameTime;
  /**
   * Keeps paint from running twice at once; it is cleared again on state changes and on entering
   * phase 6.
   */
  private static volatile boolean painting;
  private static GameScreen instance;

  public static boolean introDone = false;
  public static int pendingKey = 0;

 public static boolean stepFailed = false;

  public GameScreen(final ProjectMain midlet) {
    new Object();
    System.currentTimeMillis();
    instance = this;
    project = midlet;
    
    // Sets ready, so paint may run from here on, even before the loading below finishes.
    setState(1);
	SoundManager.init(midlet);
	ResourceLoader.bind(midlet);

	MathUtil.scratchInts = MathUtil.decodeWords(ResourceLoader.readBytes("/sintab.bin"));
	MathUtil.atanTable = MathUtil.unpackTiles(ResourceLoader.readBytes("/atan.bin"));

   MathUtil.quadPoints = new int[4][2];
   MathUtil.hitPoint = new int[2];

   GameLoop.startGame();
    BoardRenderer.prepare();

    GameTables.layerGrid  = new int[2][11][55];
    GameTables.frameData   = new short[2][16];
    GameTables.layerFlags = new int[18];
    GameTables.levelGrid   = new int[2][12];
    GameTables.tileRows    = new int[18][11];
    GameTables.xOffsets    = new int[55];

    ResourceInit.loadAll();

    // These casts throw ClassCastException if ResourceData holds arrays of a different type.
    GameTables.fixedTable = (int [])ResourceData.fixedTable;
    GameTables.shortBuffer = (short [])ResourceData.shortBuffer;
    GameTables.byteBuffer = (byte [])ResourceData.byteBuffer;
    GameTables.gridTable = (int [])ResourceData.gridTable;
    GameTables.hitTable = (int [])ResourceData.hitTable;

    AppBootstrap.attach(midlet);
    GameScreenLogic.initGame(instance);
    MatchRenderer.loadTables();
    // Starts loading sequence subMode 2; when it finishes the loop moves to phase 1.
    setPhase(0);
    loadSoundNames();
    readMoreGamesConfig();
    // Running state sets repaintCount to 5 and lets the loop start advancing phase 0.
    setState(2);
  }

  public final synchronized void start() {
    // Only one loop thread exists at a time; after stop() clears the field, a new call starts a
    // fresh thread.
    if (gameThread == null) {
      (gameThread = new Thread(this)).start();
    }
  }

  public final synchronized void stop() {
    // The loop checks this field on each pass, so it ends after its current iteration.
    gameThread = null;
  }

  public final void keyRepeated(int key) {
  }

  public final void keyReleased(int key) {
    SoundManager.setKeyState(key, false);
  }

  public final void keyPressed(int key) {
    // Clears key codes -6 and -7 before recording the new key, so neither stays held once another
    // key goes down.
    SoundManager.setKeyState(-6, false);
    SoundManager.setKeyState(-7, false);
    SoundManager.setKeyState(key, true);
  }

  public final void hideNotify() {
    pause(0);
  }

  public final void showNotify() {
    resume(0);
  }

  public static void pause(int tag) {
    // Pauses only from running, and only if SoundManager.resetIfIdle accepts the tag; the tag is 0
    // from hideNotify, 2 from a stalled frame and 3 from paint.
    if (state == 2   && SoundManager.resetIfIdle(tag)) {
      setState(3);
    }
  }

  public static void resume(int tag) {
    if (state == 3 && SoundManager.resetPending(tag)) {
      // Clears input held during the pause so it does not act on the first resumed frame.
      pendingKey = 0;
      SoundManager.keyState = 0;
      setState(2);
    }

  }

  public final void run() {
    long idle;
    long delay;
    try {
    while (gameThread != null) {
    // This 10 ms sleep comes on every pass, on top of the frame delay below.
    try { Thread.sleep(10L); } catch (Exception e) { }
    GameScreen screen = this;
    SoundManager.flushKeys();
    if (state == 2) {
      SoundManager.consumePending();
      SoundManager.flushKeys();
      switch (phase) {
        default:
          break;
        // Sets repaintCount to 1 so paint redraws the scene, then shares the frame update with
        // phases 1 and 4.
        case 7:
          GameState.repaintCount = 1;
          // falls through to the frame update
        case 1:
        case 4:
          GameScreenLogic.updateFrame(pendingKey);
          pendingKey = 0;
          break;
        case 6:
          // mapDirty is set by setState(3) during a match, so after a resume the match moves to
          // phase 7 instead of updating.
          if (GameState2.mapDirty) {
        	GameState2.mapDirty = false;
            setPhase(7);
          } else {
        	  GameLoop.update();
          }
          Bootstrap.updateView();
          break;
        case 5:
        case 0:
        case 3:
          // Trace for stepCount 16: ticks take stepIndex -1, 0 (unload, then step 0), up to 15,
          // then 16 and 17 do nothing, and 18 ends the sequence.
          stepIndex++;
          stepError = 0;
          if (stepIndex == 0) {
            try {
              switch (phase) {
                case 0:
                case 3:
                case 5:
                  GameScreenLogic.unloadGame();
                  MatchRenderer.releaseResources();
                  break;
                default:
                  break;
              }
              // A failed unload resets to -1, so the next tick runs the unload again.
              if (stepError != 0) {
                stepIndex = -1;
              }
            } catch (Exception ex) {
              stepIndex = -1;
            }
          }
          if (isStepFinished()) {
            selectedItem = -1;
            setPhase(nextPhase);
          } else if (stepIndex >= 0 && stepIndex < stepCount) {
            switch (phase) {
              case 0:
              case 3:
                GameScreenLogic.runStep(subMode, stepIndex, selectedItem, 0);
                break;
              case 1:
              case 2:
              case 4:
              case 6:
              default:
                break;
              case 5:
                // Phase 5 runs steps 0-5 through runStep, then MatchRenderer.initState(0..6) for
                // steps 6-12 and GameLoop.setupLevel(0..2) for steps 13-15.
                if (stepIndex < 6) {
                  GameScreenLogic.runStep(subMode, stepIndex, selectedItem, 0);
                  // After step 5 the scene is ready, and paint starts drawing it over the loading
                  // bar.
                  if (stepIndex == 5) {
                    GameScreenLogic.setScene(4);
                    introDone = true;
                  }
                } else if (stepIndex < 13) {
                  // steps 6..12 initialise the match renderer; a failure marks the step as failed
                  try {
                    MatchRenderer.initState(stepIndex - 6);
                  } catch (Exception e) {
                    stepError = 1;
                  }
                } else if (stepIndex < 16) {
                  GameLoop.setupLevel(stepIndex - 13);
                }
                Thread.yield();
                break;
            }
          }
          // A failed step past 0 sends stepIndex back to -1, so the whole sequence, unload
          // included, starts again.
          if (stepError != 0) {
            stepFailed = true;
            if (stepIndex > 0) {
              stepIndex = -1;
            }
          }
          break;
        case 2:
          int i = -1;
          // The logo timer uses the int-truncated clock, matching how logoTime is stored.
          idle = (int)System.currentTimeMillis() - logoTime;
          // logoIndex is -1 only on the first tick after setPhase(2), so the game is unloaded
          // once.
          if (logoIndex < 0) {
            GameScreenLogic.unloadGame();
          }
          // Each logo shows for 3000 ms: logo0 loads at once, logo1 after 3 s, and after another 3
          // s logoIndex reaches 2 and the loop moves to phase 3.
          if (idle > 3000 || logoIndex < 0) {
            logoIndex++;
            logoImage = null;
            // Drops the previous logo and collects garbage before the next image loads.
            System.gc();
            if (logoIndex >= 2) {
              i = 3;
            } else {
              logoImage = ResourceLoader.loadImage(
                  new StringBuffer().append("/logo").append(logoIndex).append(".png").toString());
            }
            logoTime = (int)System.currentTimeMillis();
          }
          if (i >= 0) {
            setPhase(3);
          }
          break;
      }
      SoundManager.syncKeys();
    }
    // Exits the app and clears the thread, but the rest of this pass still repaints and sleeps.
    if (state == 4) {
      project.exitApp();
      screen.stop();
    }
    SoundManager.syncKeys();
    screen.repaint();
    screen.serviceRepaints();
    // Measures time since the end of the last sleep; a gap over 2500 ms is treated as an
    // interruption and pauses with tag 2.
    idle = System.currentTimeMillis() - lastFrameTime;
    if (idle > 2500L) {
      pause(2);
    }
    // frameCount counts frames within the current one-second window.
    if (System.currentTimeMillis() - fpsWindowStart >= 1000L) {
      frameCount = 0;
      fpsWindowStart = System.currentTimeMillis();
    }
    frameCount++;
    if (phase == 6) {
        // Aims for about 84 ms per match frame; e.g. 30 ms of work gives a 54 ms sleep. Other
        // phases get 1, raised to the 20 ms floor below.
        delay = 84L - idle;
    } else {
      delay = 1;
    }
    if (delay < 20L) {
      delay = 20L;
    }
    try {
      if (delay > 0L) {
        Thread.sleep(delay);
      }
    } catch (Exception ex) {
    }

    // Taken after the sleep, so the next idle covers only the next pass's work and its 10 ms
    // sleep.
    lastFrameTime = System.currentTimeMillis();
  }
} catch (Exception ex) { }
  }

  public final void paint(final Graphics g) {
    boolean lockAcquired = false;
    try {
      if (ready) {
    	// Pauses when the canvas is hidden and resumes when it is shown again while paused,
    	// covering devices whose notifications do not arrive.
    	if (!isShown()) {
          GameScreen.pause(3);
        } else if (state == 3) {
          GameScreen.resume(3);
        }
        if (!painting) {
          painting = true;
          // Records that this call set the flag, so finally clears it only for the call that set
          // it and never for one skipped by the guard.
          lockAcquired = true;
          switch (state) {
            default:
              break;
            case 2:
                  switch (phase) {
                    case 5:
                      GameState.drawLoadingBar(g, stepIndex, stepCount);
                      // introDone becomes true after loading step 5, so the scene is drawn under
                      // the loading bar from then on.
                      if (introDone) {
                        GameState.repaintCount = 1;
                        GameState.paintScreen(g);
                      }
                      break;
                    case 0:
                    case 3:
                      GameState.drawLoadingBar(g, stepIndex, stepCount);
                      break;
                    case 1:
                    case 4:
                      GameState.paintScreen(g);
                      break;
                    case 2: {
                      // logo/splash rendering
                      Graphics gc = g;
                      // Fills the 176x220 area white and centres the logo at 88,110, half of each
                      // dimension.
                      g.setGrayScale(255);
                      gc.fillRect(0, 0, 176, 220);
                      if (logoImage != null) {
                          g.setClip(0, 0, 176, 220);  // reset clip before logo draw
                          gc.drawImage(logoImage, 88, 110, Graphics.VCENTER|Graphics.HCENTER);
                      }
                      break;
                    }
                    case 6:
                      try {
                        MatchRenderer.paintScene(g);
                      } catch (Exception ignored) {}
                      break;
                    case 7:
                      // repaintCount is set to 1 by the run loop in phase 7 before each frame
                      // update.
                      if (GameState.repaintCount > 0) {
                    	try {
                          MatchRenderer.paintScene(g);
                    	} catch (Exception ignored) {}
                      }
                      break;
                    default:
                      break;
                  }
                  break;
          }
          painting = false;
        }
      }
    } catch (Exception ignored) {
    } finally {
      if (lockAcquired) {
        painting = false;
      }
    }
  }

  public static void setState(final int nextState) {
    // Any state change drops a pending key.
    pendingKey = 0;
    state = nextState;
    switch (nextState) {
      default:
      case 0:
        return;
      case 1:
        painting = false;
        ready = true;
        break;
      case 2:
        painting = false;
        GameState.repaintCount = 5;
        break;
      case 3:
        painting = false;
        CameraView.panEnabled = true;
        // Pausing during a match either marks the map dirty, which leads to phase 7 on resume, or,
        // when matchState is 128, moves the game to state 128 unless currentScreen is 2 or 7.
        if ( phase == 6) {
          if (GameState2.matchState != 128) {
            GameState.eventFlags[1] = 0;
            GameState2.mapDirty = true;
          } else if (GameState.currentScreen != 2 && GameState.currentScreen != 7) {
            GameLoop.changeState(128, -1, -1, -1);
          }
        }
    }
  }

  public static void setPhase(final int newPhase) {
    pendingKey = 0;
    SoundManager.keyState = 0;
    phase = newPhase;
    switch (newPhase) {
      default:
      case 1:
        return;
      case 2:
        logoIndex = -1;
        logoImage = null;
        break;
      case 3:
        GameScreenLogic.buildTitleImage();
        // Loading subMode 1, 16 steps, then phase 4; sound is stopped for the load.
        stepIndex = -2;
        subMode = 1;
        stepCount = 16;
        nextPhase = 4;
          SoundManager.stopSound();
        stepFailed = false;
          break;
      case 5:
        GameScreenLogic.buildTitleImage();
        // Loading subMode 3, then the match in phase 6; introDone restarts false, so the scene
        // stays hidden until step 5.
        stepIndex = -2;
        subMode = 3;
        stepError = 0;
        stepCount = 16;
        nextPhase = 6;
        introDone = false;
          SoundManager.stopSound();
        stepFailed = false;
        break;
      case 0:
        // Loading subMode 2, then phase 1; unlike phases 3 and 5, it neither builds the title
        // image nor stops sound.
        stepIndex = -2;
        subMode = 2;
        stepCount = 16;
        nextPhase = 1;
        stepFailed = false;
        break;
      case 7:
        // Match mode 3 gets scene 3; every other mode gets scene 0.
        if (GameState2.matchMode == 3) {
          GameScreenLogic.setScene(3);
        } else {
          GameScreenLogic.setScene(0);
        }
        break;
      case 6:
          painting = false;
        break;
      case 4:
    	GameState.selectedItem = -1;
    	// Starts sound 0 only if nothing is playing, then drops the title image built for the
    	// loading screen.
    	if (!SoundManager.isPlaying()) {
          GameLoop.playSound(0);
    	}
        GameScreenLogic.clearTitleImage();
        break;
    }

  }
  private static void loadSoundNames() {
	  String names[] = new String[4];
	  for (int i=0; i < 4; i++) {
		  // Registers the four sounds as snd0 to snd3.
		  names[i] = "snd"+i;
	  }
	  SoundManager.loadSounds(names, 4);
  }

  public static void playSound(int sound) {
	SoundManager.playSound(sound);
  }

  public static void setMusic(boolean enabled) {
	SoundManager.setSoundEnabled(enabled);
  }

  public static void setSfx(boolean enabled) {
	  SoundManager.setVibrateEnabled(enabled);
  }

  public static void resetInput() {
	SoundManager.vibrate2();
  }

  public static boolean isSoundOn() {
	  return SoundManager.isSoundEnabled();
  }


  public static boolean isStepFinished() {
    // With stepCount 16 this is true at 18, two idle ticks after the last step at 15.
    if (stepIndex >= stepCount + 2) {
      return true;
    }
    return false;
  }
  /**
   * Reads the MoreGames configuration from the ADF (JAD) properties.
   * Sets the product slots, their buy/category URIs and MG_MODE.
   */
  public static void readMoreGamesConfig() {
      GameState.teamSlots = new int[3];
      GameState.moreGamesUris = new String[3][2];

      String mgImpl = project.getAppProperty("MG_Impl");
      // A missing property counts as off; matching is case-insensitive because the value is
      // lowercased.
      mgImpl = (mgImpl == null) ? "off" : mgImpl.toLowerCase();

      // Only static, wap and wapstatic are accepted; any other value is treated as off.
      if (!mgImpl.equals("static") && !mgImpl.equals("wap") && !mgImpl.equals("wapstatic")) {
          mgImpl = "off";
      } else {
          // the WAP URI is read but not used here
          project.getAppProperty("MoreGames_WAP_URI");
      }

      if (mgImpl.equals("off")) {
          GameState.MG_MODE = -1;
          return;
      }

      String productList = project.getAppProperty("MG_PRODUCTS");
      if (productList == null || productList.trim().equals("")) {
          GameState.MG_MODE = -1;
          return;
      }

      int teamCount = 0;
      String remaining = productList.trim();
      int commaIdx = 0;

      while (commaIdx >= 0) {
          String token;
          // Example "a,b": the first pass takes "a" and moves commaIdx to 2, the second finds no
          // comma, takes "b" and sets commaIdx to -1, which ends the loop. Tokens are not trimmed,
          // so a space after a comma stays in the token and it matches no product name.
          int nextComma = remaining.indexOf(',', commaIdx);
          if (nextComma > 0) {
              token = remaining.substring(commaIdx, nextComma).toLowerCase();
          } else {
              token = remaining.substring(commaIdx).toLowerCase();
          }
          commaIdx = (nextComma == -1) ? -1 : nextComma + 1;

          // Match against known product names
          for (int i = 0; i < 3; i++) {
              if (token.equals(GameState.productNames[i])) {
                  // Slots fill in list order, while the URIs are stored by product index i, not by
                  // slot.
                  GameState.teamSlots[teamCount] = i;

                  // Buy URI
                  String buyUri = project.getAppProperty("MG_BUYURI_" + token.toUpperCase());
                  if (buyUri != null && !buyUri.trim().equals("")) {
                      GameState.moreGamesUris[i][0] = buyUri.trim();
                  } else {
                      GameState.moreGamesUris[i][0] = null;
                  }

                  // Category URI
                  String catUri = project.getAppProperty("MG_CATURI_" + token.toUpperCase());
                  if (catUri != null && !catUri.trim().equals("")) {
                      GameState.moreGamesUris[i][1] = catUri.trim();
                  } else {
                      GameState.moreGamesUris[i][1] = null;
                  }

                  teamCount++;
              }
          }

          // Fill unused slots
          for (int i = teamCount; i < 3; i++) {
              GameState.teamSlots[i] = -1;
          }
      }

      GameState.moreGamesCount = (byte) teamCount;

      if (teamCount == 0) {
          GameState.MG_MODE = -1;
          return;
      }

      // wap keeps the URIs and sets mode 1; static clears all URIs, and both static and wapstatic
      // set mode 0.
      if (mgImpl.equals("wap")) {
          GameState.MG_MODE = 1;
          return;
      }

      if (mgImpl.equals("static")) {
          for (int i = 0; i < 3; i++) {
              GameState.moreGamesUris[i][0] = null;
              GameState.moreGamesUris[i][1] = null;
          }
      }
      GameState.MG_MODE = 0;
  }
}
