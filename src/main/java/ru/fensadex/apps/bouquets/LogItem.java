package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.LinkedList;
import java.util.List;

/**
 * One log snapshot: the field cells plus level, score and collected count at that moment.
 */
public class LogItem implements Json.Serializable {
    private List<CellData> _field;
    private int _level;
    private int _score;
    private int _collected;

    public LogItem() {

    }

    public LogItem(List<CellData> field, int level, int score, int collected) {
        _field = field;
        _level = level;
        _score = score;
        _collected = collected;
    }

    /**
     * Reads each cell as a triple of row, column and item id stored as floats, truncating them to ints.
     */
    public void fillFieldFloat(Json json, JsonValue jsonData) {
        Array<Array> arr = json.readValue("field", Array.class, Array.class, jsonData);

        for (Array element : arr) {
            Float row = (float)element.get(0);
            Float column = (float)element.get(1);
            Float itemId = (float)element.get(2);
            _field.add(new CellData(row.intValue(), column.intValue(), itemId.intValue()));
        }
    }

    public void fillFieldInteger(Json json, JsonValue jsonData) {
        Array<Array> arr = json.readValue("field", Array.class, Array.class, jsonData);

        // Each stored element is expected to be a three-item array in the order row, column, item id.
        for (Array element : arr) {
            Integer row = (int)element.get(0);
            Integer column = (int)element.get(1);
            Integer itemId = (int)element.get(2);
            _field.add(new CellData(row, column, itemId));
        }
    }

    public int getCollected() {
        return _collected;
    }

    public List<CellData> getField() {
        return _field;
    }

    public int getLevel() {
        return _level;
    }

    public int getScore() {
        return _score;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A new list is made on every read, so cells are never appended to a previous load.
        _field = new LinkedList<CellData>();

        // Older saves may store the cell values as floats
        try {
            // Integer parsing is tried first; any failure falls back to reading floats, after
            // cells already added are kept.
            fillFieldInteger(json, jsonData);
        } catch (Exception e) {
            fillFieldFloat(json, jsonData);
        }

        // These fields must be present; a missing one leaves a null that fails to unbox.
        _level = json.readValue("level", Integer.class, jsonData);
        _score = json.readValue("score", Integer.class, jsonData);
        _collected = json.readValue("collected", Integer.class, jsonData);
    }

    @Override
    public void write(Json json) {
        // Cells are written as [row, column, item id] arrays, the same order the read methods expect.
        Array<Array> data = new Array<Array>();

        for (CellData c : _field) {
            Array<Integer> arr = new Array<Integer>();

            arr.add(c.row);
            arr.add(c.column);
            arr.add(c.itemId);

            data.add(arr);
        }

        json.writeValue("field", data);
        json.writeValue("level", _level);
        json.writeValue("score", _score);
        json.writeValue("collected", _collected);
    }
}
