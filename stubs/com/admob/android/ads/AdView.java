package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob ad service's view, which is outside code and not rebuilt here: a plain,
 * empty View that the layout can inflate. It loads and shows no ads (the game has them switched
 * off: Game.ENABLE_ADMOB).
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
