/*
 * Holds compile-time switches for diagnostics and test shortcuts. println and print write to
 * standard output only when DEBUG is true, and DEBUG is a final false constant, so both print
 * nothing as written.
 */
package draderel.whac;

final class Debug {

	static final boolean DEBUG = false;
	
	static final void println(String s) {
		if(DEBUG)  System.out.println(s);
	}
	
	static final void print(String s){
		if(DEBUG) System.out.print(s);
	}
	
	static final boolean FAKE_SAVE = false; 
	static final int FAKE_SAVE_DIFFICULTY = 0;
	static final boolean DIRECTLY_TO_GAME = false;
	static final boolean QUICK_START = false;
	static final boolean PROGRESS = false;
	static final boolean LOADING = false;
	static final boolean HIGHSCORE = false;
	static final boolean DIALOG = false;
	
	static final boolean TEXT = false;
	
	static final boolean SOUND = DEBUG && false;
}
