/*
 * Parses data/languages.xml once into a map from language name to key-value strings, held by a
 * lazily created singleton. The first language in the file is the default, replaced by one whose
 * name equals the default locale string; translate returns the key itself when nothing is loaded
 * or the key is missing.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public final class LanguageStrings 
{
	// ============
	// Одиночка
	// ============
	private static LanguageStrings instance = null;
	public static LanguageStrings getInstance()
	{
		if (instance == null)
            instance = new LanguageStrings();

        return instance;
	};
	
	// ============
	// Поля
	// ============
	private HashMap<String, HashMap<String, String>> translations;
	private HashMap<String, String> currentStrings;
	public String currentLanguage;

	// ============
	// Конструкторы
	// ============
	private LanguageStrings()
	{
		translations = null;
		currentStrings = null;
		currentLanguage = null;
		translations = new HashMap<String, HashMap<String, String>>();
		loadLanguages();
		// Locale.toString yields forms such as en_US, so an entry matches only if its name
		// attribute is that exact string.
		String lang = Locale.getDefault().toString();
		HashMap<String, String> t = translations.get(lang);
		if (t != null)
		{
			currentStrings = t;
			currentLanguage = lang;
		};
	};

	// ============
	// Методы
	// ============
	private void loadLanguages()
	{
		try
		{
			XmlReader reader = new XmlReader();
			Element xmlLangs = reader.parse(new InputStreamReader(Gdx.files.internal("data/languages.xml").read(), "utf8"));
			Array<Element> all = xmlLangs.getChildrenByNameRecursively("language");
			for (int i=0; i < all.size; i++)
			{
				Element item = all.get(i);
				String loc = item.getAttribute("name");
				HashMap<String, String> t = new HashMap<String, String>();
				// A repeated language name replaces the earlier map.
				translations.put(loc, t);
				Array<Element> strings = item.getChildrenByName("string");
				for (int j = 0; j < strings.size; j++)
				{
					Element string = strings.get(j);
					String key = string.getAttribute("key");
					String value = string.getAttribute("value");
					t.put(key, value);
				};
				if (i == 0)
				{
					currentStrings = t;
					currentLanguage = loc;
				};
			};
		}
		catch(Exception e)
		{
			// On any failure the languages parsed so far stay; if none were, currentStrings
			// remains null and translate echoes keys.
			System.out.println("Error loading languages file " + "data/languages.xml");
		};
	};

	// Переводим строку в текущей локали
	public final String translate(String key)
	{
		String res = key;
		if (currentStrings != null)
		{
			String tmp = currentStrings.get(key);
			if (tmp != null)
				res = tmp;
		};
		return res;
	};
};
