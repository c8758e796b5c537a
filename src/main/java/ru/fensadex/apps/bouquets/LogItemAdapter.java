/*
 * An empty subclass of LogItem that adds no members or behaviour of its own.
 */
package ru.fensadex.apps.bouquets;

public class LogItemAdapter extends LogItem {}
