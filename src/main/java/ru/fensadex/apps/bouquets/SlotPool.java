/*
 * Preallocates 72 BouquetSlot objects and hands them out by setting their inUse flag, so slots are
 * reused rather than created; releaseAll frees every slot at once.
 */
package ru.fensadex.apps.bouquets;

// ==================================================
public final class SlotPool
{
    // ============
    // Поля
    // ============
	private BouquetSlot[] slots;

    // ============
    // Конструкторы
    // ============
	public SlotPool()
	{
		slots = new BouquetSlot[72];
		for (int i = 0; i < slots.length; i++)
			slots[i] = new BouquetSlot();
	};

    // ============
    // Методы
    // ============

    // Получаем свободный слот из пула
	public final BouquetSlot acquire()
	{
		BouquetSlot slot = null;
		// Linear scan returns the first free slot; when all 72 are taken it returns null.
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i].inUse == false)
			{
				slots[i].inUse = true;
				slot = slots[i];
				break;
			};
		};
		return slot;
	};

    // Освобождаем все занятые слоты
	public final void releaseAll()
	{
		for (int i = 0; i < slots.length; i++)
			slots[i].inUse = false;
	};
};
// ==================================================
