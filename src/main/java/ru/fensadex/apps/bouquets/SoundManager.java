/*
 * Wraps an AssetManager to load, play and toggle game sounds and one looping music track. Each
 * soundEntries row holds a key and an asset path; load queues them with the music and reads the
 * saved on/off flags, prepare must follow once the assets have finished loading to fill the key
 * map and start music, and unload releases the same paths. Toggles save the new flag in
 * EncryptedPreferences.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;
import java.util.Map;

import ru.fensadex.util.EncryptedPreferences;

public final class SoundManager
{
    // ============
    // Поля
    // ============
    private AssetManager assets;
    private String[][] soundEntries;
    private String musicPath;
    private Map<String, Sound> sounds;
    private Music music;
    public boolean musicOn, soundOn;
    private EncryptedPreferences settings;

    // ============
    // Конструкторы
    // ============
    public SoundManager(AssetManager assets, String[][] soundEntries, String musicPath)
    {
        this.assets = assets;
        this.soundEntries = soundEntries;
        this.musicPath = musicPath;
        this.sounds = new HashMap<String, Sound>();
        settings = EncryptedPreferences.getInstance();
    };

    // ============
    // Методы
    // ============

    // Загрузка
    public final void load()
    {
        for (String[] se : soundEntries)
            assets.load(se[1], Sound.class);
        assets.load(musicPath, Music.class);

        // Both flags default to true when no setting has been saved.
        musicOn = settings.getBoolean("music", true);
        soundOn = settings.getBoolean("sound", true);
    };

    // Проигрывание звука по идентификатору
    public final void playSound(String soundKey)
    {
        // Until prepare fills the map, or for an unknown key, get yields null and nothing plays.
        Sound snd = sounds.get(soundKey);
        if (soundOn && snd != null)
            snd.play();
    };

    // Выгрузка
    public final void unload()
    {
        for (String[] se : soundEntries)
            assets.unload(se[1]);
        assets.unload(musicPath);
    };

    // Подготовка к использованию
    public final void prepare()
    {
        for (String[] se : soundEntries)
            sounds.put(se[0], assets.get(se[1], Sound.class));
        music = assets.get(musicPath, Music.class);
        music.setLooping(true);
        if (musicOn)
            music.play();
    };

    // Переключение музыки
    public final void toggleMusic()
    {
        musicOn = !musicOn;
        // Music.stop rewinds the track, so turning music back on restarts it from the beginning.
        music.stop();
        if (musicOn)
            music.play();
        else
            music.pause();
        settings.putBoolean("music", musicOn);
    };

    // Переключение звуков
    public final void toggleSound()
    {
        soundOn = !soundOn;
        settings.putBoolean("sound", soundOn);
    };
};
