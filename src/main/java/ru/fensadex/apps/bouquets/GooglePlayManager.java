/*
 * Registers a Google Play license key parameter on the app's shared purchase config, then passes
 * that config and the app's observer to setup.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.pay.PurchaseManagerConfig;

public final class GooglePlayManager extends PurchaseController
{	
	public GooglePlayManager(Game app)
	{
		super(app);
		// Код лицензионного ключа.
		PurchaseManagerConfig config = app.purchaseConfig;
		String GPKEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	      config.addStoreParam("GooglePlay", GPKEY);
		setup(app.purchaseObserver, config);
	};
}
