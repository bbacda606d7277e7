package draderel.whac;

import java.io.InputStream;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The activity the manifest launches. The game thread is static, so it outlives the activity
 * object: a new activity only hands its view to the running thread.
 */
public class Main extends Activity {

	static GameThread gameThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A thread that has already run to its end can't be started again, so it is replaced.
		// The statics outlive it: the new run starts with no language loaded, as the language
		// question expects.
		if(gameThread == null || !gameThread.isAlive()){
			Text.localeLoaded = -1;
			gameThread = new GameThread(this);
		}
		else{
			gameThread.recreateView(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Screen.suspend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Screen.resume();
	}

	/**
	 * The data packages are class-path resources at the root, such as "/splash".
	 */
	InputStream getResourceAsStream(String path) {
		return Main.class.getResourceAsStream(path);
	}

	/**
	 * Only "Version name" is known; it answers the manifest's versionName. Any other key gives
	 * null.
	 */
	String getAppProperty(String key) {
		if("Version name".equals(key)){
			return getVersionName();
		}
		return null;
	}

	String getVersionName() {
		try{
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException e){
			return null;
		}
	}

	/**
	 * Ends the activity only; System.exit would end the hosting process too.
	 */
	void exitApplication() {
		finish();
	}

	static void logMessage(String message) {
		Log.i("whac", message);
	}
}
