/*
 * A fixed window of the six most recent item ids, newest at index 0; push shifts every entry one
 * place toward the end, dropping the last, and getOldest reads that end slot, which stays null
 * until six pushes.
 */
package ru.fensadex.apps.bouquets;

// ==================================================
public final class RecentQueue
{
    // ============
    // Поля
    // ============
	private int capacity;
    public Integer[] items;

    // ============
    // Конструкторы
    // ============
	public RecentQueue() 
	{
		this.capacity = 6;
		this.items = new Integer[capacity];
	};

    // ============
    // Методы
    // ============

    // Очистка
	public final void clear() 
	{
        for (int i = 0; i < capacity; i++)
        	this.items[i] = null;
	};

    // Добавление элемента
	public final void push(Integer item) 
	{
        // Example: after pushing 1, 2 and 3 the array reads [3, 2, 1, null, null, null].
        for (int i = capacity - 1; i > 0; i--) 
        	this.items[i] = items[i-1];
        this.items[0] = item;
	};
	
	public final Integer getOldest()
	{
		return items[capacity - 1];
	};

	@Override
	public final String toString()
	{
		StringBuilder res = new StringBuilder();
		res.append("UserItems:");
		for (int i = 0; i < capacity; i++)
			res.append(" [" + items[i] + "]");
		return res.toString();
	};
};
// ==================================================
