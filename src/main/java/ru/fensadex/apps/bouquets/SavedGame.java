/*
 * Bundles the move history with the current prices of the undo, remove and change actions, so a
 * game can be stored and restored through libGDX JSON. write saves the GameLog under "gameLog" and
 * each price under its own key, and read takes them back under the same names. The getters hand
 * back what the constructor or read stored.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class SavedGame implements Json.Serializable {
    private GameLog _gameLog;
    private int _curPriceUndo;
    private int _curPriceRemove;
    private int _curPriceChange;

    public SavedGame() {

    }

    /**
     * The gameLog is stored as given, so later changes to that GameLog are also seen through
     * getGameLog.
     */
    public SavedGame(GameLog gameLog, int curPriceUndo, int curPriceRemove, int curPriceChange) {
        _gameLog = gameLog;
        _curPriceUndo = curPriceUndo;
        _curPriceRemove = curPriceRemove;
        _curPriceChange = curPriceChange;
    }

    public int getCurPriceChange() {
        return _curPriceChange;
    }

    public int getCurPriceRemove() {
        return _curPriceRemove;
    }

    public int getCurPriceUndo() {
        return _curPriceUndo;
    }

    public GameLog getGameLog() {
        return _gameLog;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        _gameLog = json.readValue("gameLog", GameLog.class, jsonData);
        // Each price key must be present, because its Integer value is unboxed into an int field.
        _curPriceUndo = json.readValue("curPriceUndo", Integer.class, jsonData);
        _curPriceRemove = json.readValue("curPriceRemove", Integer.class, jsonData);
        _curPriceChange = json.readValue("curPriceChange", Integer.class, jsonData);
    }

    @Override
    public void write(Json json) {
        json.writeValue("gameLog", _gameLog);
        json.writeValue("curPriceUndo", _curPriceUndo);
        json.writeValue("curPriceRemove", _curPriceRemove);
        json.writeValue("curPriceChange", _curPriceChange);
    }
}
