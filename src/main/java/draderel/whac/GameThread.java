/*
 * Runs the whole app flow on one thread that starts as soon as the drawing surface exists. It
 * inflates the main layout and registers itself as the canvas view's surface callback and key and
 * touch listener. The loop then loads resources behind progress bars, shows the intro, the
 * language choice and the sound prompt, and repeats main menu and game sessions before it saves
 * data and exits. Drawing goes through requestRepaint, which blocks until a canvas can be locked.
 * Key and touch input is passed on to whatever Screen.screen currently holds.
 */
package draderel.whac;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.admob.android.ads.AdView;

/**
 * Thread that runs the game.
 * This thread runs the main loop.
 */
public class GameThread extends Thread implements SurfaceHolder.Callback, View.OnKeyListener, View.OnTouchListener{
		
	/**
	 * Set by recreateView and used later for the layout lookup and for exitApplication when the
	 * game loop ends.
	 */
	private Main mainActivity;
	
	/**
	 * Only wires up the view here; the thread itself is started later, from surfaceCreated.
	 */
	public GameThread(Main main) {
		Debug.println("GameThread.GameThread()");

		recreateView(main);
	}
	
	/**
	 * Guards start(), because a Thread can be started only once and a second start() throws
	 * IllegalThreadStateException; recreating the view fires surfaceCreated again.
	 */
	private boolean threadStarted = false;
	
	private SurfaceView surfaceView = null;        // Handle to the surface manager object we interact with
	private AdView mAd = null;
	boolean 		recreate = false;
	public static final int SHOW_AD = 1;
	public static final int HIDE_AD = 2;
	
	/**
	 * Re-inflates the layout on the given activity and attaches this object to the new
	 * SurfaceView. Because threadStarted stays true, the later surfaceCreated call does not start
	 * the thread again.
	 */
	void recreateView(Main main) {
		
		mainActivity = main;
		
		recreate = true;
		this.mainActivity.setContentView(R.layout.main);
		
		surfaceView = (SurfaceView)mainActivity.findViewById(R.id.canvas);
				
		surfaceView.getHolder().addCallback(this);
	    // Focus is needed so that key events reach onKey.
	    surfaceView.setFocusable(true);
	    surfaceView.setFocusableInTouchMode(true);
	    surfaceView.setOnKeyListener(this);
	    surfaceView.setOnTouchListener(this);
	}
	
	
	public Handler adhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	public void showAd(){
	}

	public void hideAd(){
	}
	
	/**
	 * Runs on the calling thread and draws one frame synchronously. It polls lockCanvas every 250
	 * ms while no surface is available, so it can block for as long as the surface is missing. An
	 * interrupt is swallowed and polling goes on.
	 */
	void requestRepaint(Screen screen) {
		Debug.println("GameThread.requestRepaint() START");
		Canvas canvas = null;
		try{
			// wait until the surface is available for drawing
			while(canvas == null){
				canvas = surfaceView.getHolder().lockCanvas();
				if(canvas == null){
					try{
						Thread.sleep(250);
					}
					catch(InterruptedException e){}
				}
			}
			
			screen.onDraw(canvas);			
		}finally{
			// The canvas stays null only if locking threw. Otherwise it is posted in finally, so
			// an exception in onDraw still releases the surface.
			if (canvas != null) {				
			   surfaceView.getHolder().unlockCanvasAndPost(canvas);
			}
		}
		Debug.println("GameThread.requestRepaint() END");
	}
	
	public void run() {
		Debug.println("GameThread.run()");
		
        runGameLoop();
        
        Debug.println("GameThread.run() DONE");
   	}	

	/**
	 * The size goes into static Screen fields, which painting code such as Intro's centering
	 * reads.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Debug.println("GameThread.surfaceChanged()");
    	Screen.width = width; 
    	Screen.height = height;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Main.logMessage("surface Created()");
		Debug.println("GameThread.surfaceCreated()");
		if(threadStarted == false){
			threadStarted = true;
			this.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Main.logMessage("surface Destroyed()");
		Debug.println("GameThread.surfaceDestroyed()");
	}
	
    /**
     * The order matters: Screen and Storage must be initialised before the intro, and text and
     * dialog resources must be loaded before any dialog is shown. Every exit path, including
     * errors, ends in exitApplication through finally.
     */
    public void runGameLoop(){
        Debug.println("ScreenThread.run()");
        
        boolean fadedIn = false;
        
        try{            
            // The progress screen uses a plain background until Dialog resources exist, and
            // switches to the dialog background after they are loaded.
            Screen.drawProgressBackgroundWithDialogBackground = false;
			
			Screen.init(mainActivity);

            // Splits one progress bar into equal thirds for Screen, Storage and Intro loading; for
            // example, a total of 300 gives each of them 100.
            int progress = Screen.initProgress() / 3;
            int tp;
            Screen.loadResources(progress);
            Storage.init(progress);
            // Sound stays off until the user answers the sound prompt.
            Storage.optionSelections[Storage.OPTION_SOUND] = Storage.OPTION_OFF;
            Intro intro = new Intro();
            intro.reset();
            intro.loadResources(progress);
            Screen.endProgress(true);
            Screen.show(intro, 40, 1, 0);
            
			System.gc();
			System.gc();
                    
            // The second bar gives a third to text resources. If only one language exists, a
            // second third goes to loading its text and the rest goes to Dialog. For example, 300
            // gives 100/100/100 with one language and 100/200 with several, where the text then
            // gets its own bar after the selection.
            progress = Screen.initProgress();
            tp = progress / 3;
            Text.loadResources(tp);
            progress -= tp;
            int loadLocale = Storage.getOption(Storage.OPTION_LANGUAGE);
                    
            if(Text.languageCount == 1){
                Text.loadText(loadLocale, tp);
                progress -= tp;
            }
            
            Dialog.loadResources(progress);
            Screen.endProgress(true);
            Screen.drawProgressBackgroundWithDialogBackground = true;
            
            // Fading in first makes the language selection dialog visible; the choice is saved
            // before its text is loaded.
            if(Text.languageCount > 1){
                if(!fadedIn){
                    Screen.fadeIn();
                    fadedIn = true;
                }
                        
                loadLocale = Dialog.showLanguageSelection(null, Entity.NO_BARS);
                Storage.setOptionValue(Storage.OPTION_LANGUAGE, loadLocale, 0, true, true);
                        
                Text.loadText(loadLocale, Screen.initProgress());
                Screen.endProgress(true);
            }
            
            Screen.enableSuspend = true;

            // fadedIn makes sure the screen fades in only once, whichever branch ran.
            if(!fadedIn){
                Screen.fadeIn();
                fadedIn = true;
            }

            // ask whether sound should be enabled
            if(Dialog.choice(16777236, Dialog.YES_NO, null, Entity.NO_BARS) == 16777237){
                Storage.optionSelections[Storage.OPTION_SOUND] = Storage.OPTION_ON;
            }

            boolean startDirectlyToGame = false;
                
            while(true){
                // Any menu result other than the start-game value ends the loop and leads to
                // saving and exit.
                int result = startDirectlyToGame ? 16777220 : Dialog.showMainMenu();
                
                if(result != 16777220) break;
                Sound.fadeMusic();
                Game.loadResources(Screen.initProgress());
                Screen.endProgress(true);
                
                Screen.initScene(Game.game, 3);
                
                Game.addGameTouchButtons();
                
                // startGame runs synchronously, so the loop goes on only after the session
                // returns.
                Game.startGame();
            
                Screen.fadeOut(false);
                
                Dialog.background = null;
                Screen.fadeIn();

				// Clears the softkey labels and the game touch buttons so the main menu starts
				// without game controls.
				Screen.setSoftkeyLabel(0, -1);
                Screen.setSoftkeyLabel(1, -1);
                Screen.removeTouchButtons(TouchButtons.BUTTON_TYPE_GAME,0);
				startDirectlyToGame = false;
            }

            Screen.fadeOut(false);
            Storage.synchronizeData(0);
        }catch(Exception e){
			e.printStackTrace();

			Screen.showError(e.toString());

			return;
        } finally{
			Debug.println("ScreenThread.run() Exiting application...");

            mainActivity.exitApplication();
        }
    }
    

	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Returning false for the back key, or when no screen is active, leaves the event
		// unconsumed so the system handles it.
		if(Screen.screen == null || keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		else{
			return Screen.screen.onKeyEvent(keyCode, keyEvent);
		}
	}	
	
	/**
	 * Touches are not consumed until a screen exists to take them.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(Screen.screen == null){
			return false;
		}
		else{
			return Screen.screen.onTouchEvent(event);
		}
	}
}
