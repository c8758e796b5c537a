/*
 * Keeps a history of at most five LogItem entries as a doubly linked list, oldest at first and
 * newest at last. add appends and evicts the oldest entry once five are held, and removeLast pops
 * the newest. For JSON, the entries are written oldest-first under "field", and read re-adds them
 * through add, so the five-entry cap also applies to loaded data.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class GameLog implements Json.Serializable {
    public final class LogNode {
        LogItem item;
        LogNode next;
        LogNode prev;

        public LogNode(LogItem item) {
            this.item = item;
        }
    }

    private LogNode first;
    private LogNode last;
    /**
     * Counts the nodes from 0 to 5; add keeps it from passing 5, and removeLast lowers it.
     */
    private byte size;

    public void add(LogItem item) {
        LogNode node = new LogNode(item);

        if (last == null) {
            last = node;
            first = last;
        } else {
            LogNode temp = last;
            last = node;
            last.prev = temp;
            temp.next = last;
        }

        // Example: with five entries, adding a sixth links it at the end, then drops the old first
        // node, so size stays 5.
        if (size > 0 && size >= 5) {
            LogNode oldFirst = first;
            first = oldFirst.next;
            oldFirst.next = null;
            first.prev = null;
        } else {
            ++size;
        }
    }

    public void clear() {
        while (last != null) {
            removeLast();
        }
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public LogItem last() {
        return last == null ? null : last.item;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Items are appended in stored order, so if a saved array held more than five, only the
        // last five remain.
        Array<LogItem> logitems = json.readValue("field", Array.class, LogItem.class, jsonData);

        for (LogItem logItem : logitems) {
            add(logItem);
        }
    }

    /**
     * Unlinks the newest node; when it was the only one, first is cleared as well, so both ends
     * stay null together.
     */
    public void removeLast() {
        if (last != null) {
            LogNode n = last.prev;
            last.prev = null;
            last = n;
            if (last != null) {
                last.next = null;
            } else {
                first = null;
            }
            --size;
        }
    }

    public byte size() {
        return size;
    }

    @Override
    public void write(Json json) {
        // The list is walked from first to last, so the array is written oldest entry first.
        Array<LogItem> array = new Array<LogItem>(size);

        LogNode node = first;

        // An empty log writes an empty "field" entry, which read takes back as no entries.
        if (node != null) {
            do {
                array.add(node.item);
                node = node.next;
            } while (node != null);
        }
        json.writeValue("field", array);
    }
}
