/*
 * Adds a Yandex license key parameter to the app's shared purchase config, then calls setup with
 * it and the app's observer.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.pay.PurchaseManagerConfig;

public final class YandexPurchaseManager extends PurchaseController
{
	public YandexPurchaseManager(Game app)
	{
		super(app);
		// Код лицензионного ключа.
		PurchaseManagerConfig config = app.purchaseConfig;
		String key = "YOUR_YANDEX_STORE_LICENSE_KEY";
		config.addStoreParam("Yandex", key);
		setup(app.purchaseObserver, config);
	};
};
