/*
 * Keeps one manager per application and switches the display between full screens and popups.
 * getInstance builds a new instance when asked for a different application. For a ScreenBase, show
 * hides any open popup, binds the first screen to the activity and sets its view, and on later
 * calls only resumes the screen already active; any other widget must be a Popup, which pauses the
 * active screen and is then shown.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

import com.javaground.android.AndroidBridgeActivity;

public class ScreenManager
{
	private AppBase game;
	private static ScreenManager instance;
	private ScreenBase activeScreen;
	private Popup popup;

	private ScreenManager()
	{
		DisplayHolder.ping(this);
	}

	public static ScreenManager getInstance(AppBase application)
	{
		if (instance != null && instance.getGame() != application)
		{
			instance = null;
		}

		if (instance == null)
		{
			instance = new ScreenManager();
			instance.setGame(application);
		}

		return instance;
	}

	private AppBase getGame()
	{
		return game;
	}

	public void show(Widget component)
	{
		if (component instanceof ScreenBase)
		{
			if (popup != null)
			{
				popup.hide();
				popup = null;
			}

			ScreenBase scene = (ScreenBase)component;

			if (activeScreen == null)
			{
				activeScreen = scene;

				AndroidBridgeActivity activity = DisplayHolder.getActivity();
				activity.bindScreen(scene);
				activity.setContentView(DisplayHolder.getView());
			}
			else
			{
				activeScreen.onResume();
			}
		}
		else
		{
			if (activeScreen != null)
			{
				activeScreen.onPause();
			}

			popup = (Popup)component;
			popup.show();
		}
	}

	public void setGame(AppBase app)
	{
		game = app;
	}

	// Vibrate device for given milliseconds
	public boolean vibrate(int ms)
	{
		boolean result = false;
		try
		{
			Vibrator v = (Vibrator)DisplayHolder.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null)
			{
				// A length of 0 cancels; true means the service was found and used, false that it
				// was missing or the call threw.
				if (ms == 0)
				{
					v.cancel();
				}
				else
				{
					v.vibrate(ms);
				}
				result = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
