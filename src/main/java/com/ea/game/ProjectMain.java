/*
 * Binds MIDlet lifecycle calls to one static GameScreen: it is built in the constructor, shown,
 * started and resumed in startApp, paused in pauseApp, and stopped and cleared in destroyApp.
 */
package com.ea.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.SoundManager;

public class ProjectMain extends MIDlet {
    private static GameScreen game;
    private static Display display;
    public ProjectMain() {
        System.gc();
        game = new GameScreen(this);
    }

    public void startApp() {
    	display = Display.getDisplay(this);
    	// game is null after destroyApp, so startApp then only fetches the display.
    	if(game != null) {
        	display.setCurrent(game);
    		game.start();
    		GameScreen.resume(1);
    	}
    }

    public void pauseApp() {
    	GameScreen.pause(1);
    }

    /*Tool function:*/
    public final void exitApp() {
        // Cleanup runs before notifyDestroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional) {
    	if(game!=null){
    		game.stop();
    	}
    	SoundManager.releasePlayer();
        game = null;
    }
}
