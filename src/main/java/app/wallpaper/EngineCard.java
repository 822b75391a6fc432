/*
 * Adapts a renderer service and an EngineRenderer into an ICard. The constructor initialises the
 * service with the app context and gives it a home action that sends an action map with target
 * "home" to the lockscreen event handler. onCreateView returns one cached IView whose getView
 * loads the "suoping" view from a file stream, while its pause and resume calls go straight to the
 * service.
 */
package app.wallpaper;

import android.os.Bundle;
import android.view.View;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEngine;
import com.selrorix.plugin.card.impl.IEventCallback;
import com.selrorix.plugin.card.impl.IPlugin;
import com.selrorix.plugin.card.impl.IView;
import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class EngineCard implements ICard {
	private Logger log = LoggerFactory.getLogger(EngineCard.class);

	final ServiceImpl cardRenderer;
	private IView view;
	private final EngineRenderer engine;

	protected EngineCard(CardEventImpl card, ServiceImpl renderer) {
		engine = new EngineRenderer(card);
		cardRenderer = renderer;
		cardRenderer.init(AppContext.getContext());
		cardRenderer.setHomeAction(new Runnable() {

			@Override
			public void run() {
				IActionMap am = ActionCreator.createActionMap();
				am.put("target", ActionCreator.createStringAction("home"));
				AppContext.getLockScreenProvider().getLockscreenEventHandler().accept(am);

			}
		});
	}

	@Override
	public void onCreate(IPlugin plugin) {
	}

	@Override
	public IView onCreateView() {
		// The engine already exists from the constructor; this call only returns it.
		onCreateEngine();
		if (view == null) {
			view = new IView() {

				@Override
				public View getView() {
					View view = null;
					// A new view is loaded on every getView call; a missing file yields null after
					// the stack trace is printed.
					try {
						view = cardRenderer.loadView("suoping", new FileInputStream("/sdcard/lockscreen"), true, true);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					return view;
				}

				@Override
				public void pauseModule() {
					cardRenderer.pause();
				}

				@Override
				public void pauseModule(boolean ui) {
					cardRenderer.pause();
				}

				@Override
				public void resumeModule() {
					cardRenderer.resume(true);
				}
			};
			log.info("holder oncread");
		}
		return view;

	}

	@Override
	public void onDestory() {
		// Only drops the cached IView, so the next onCreateView builds a fresh one; the renderer
		// service is left as it is.
		if (view != null) {
			view = null;
		}
	}

	@Override
	public void callPlugin(IAction iAction, IEventCallback iEventCallback) {
	}

	@Override
	public int version() {
		return 0;
	}

	@Override
	public int cardType() {
		return 5;
	}

	@Override
	public String[] getLibrarys() {
		return new String[0];
	}

	@Override
	public IView onCreateView(Bundle bundle) {
		return onCreateView();
	}

	@Override
	public IEngine onCreateEngine() {
		return this.engine;
	}

}
