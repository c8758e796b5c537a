/*
 * Base for store-specific purchase wrappers: a subclass constructor calls setup with an observer
 * and config, and install later binds a purchase manager. install uses an already assigned manager
 * if there is one, otherwise adopts whatever manager PurchaseSystem holds; purchase, restore and
 * clearManager act only while a manager is set.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;

public abstract class PurchaseController 
{
	// ============
	// Поля
	// ============
	protected PurchaseManager manager;
	public PurchaseObserver observer;
	public PurchaseManagerConfig config;
	public Game app;
	
	// ============
	// Конструкторы
	// ============
    public PurchaseController(Game app)
    {
    	this.app = app;
    };

	// ============
	// Методы
	// ============

    /** Вызов установки класса-обертки магазина */
	public final void install()
	{
		if (manager != null)
		{
			PurchaseSystem.setManager(manager);
			manager.install(observer, config, true);
		} else
		{
			// If PurchaseSystem has no manager either, install does nothing and purchase and
			// restore stay no-ops.
			if (PurchaseSystem.hasManager())
			{
				manager = PurchaseSystem.getManager();
				new StringBuilder("calls PurchaseSystem.install() via reflection ").append(manager.storeName());
				PurchaseSystem.install(observer, config);
			}; 
		};
	};

    /** Установка параметров класса магазина */
	public final void setup(PurchaseObserver observer, PurchaseManagerConfig config)
	{
		// Clearing manager here sends the next install down the branch that takes the manager from
		// PurchaseSystem.
		this.manager = null;
		this.observer = observer;
		this.config = config;
	};

    /** Покупка по идентификатору */
	public final void purchase(String ident)
	{
		if (this.manager != null)
			this.manager.purchase(ident);
	};

    /** Восстановление покупок */
	public final void restore()
	{
		if (this.manager != null)
			this.manager.purchaseRestore();
	};

    /** Сброс класса магазина */
	public final void clearManager()
	{
		if (this.manager != null)
			this.manager = null;
	};
};
