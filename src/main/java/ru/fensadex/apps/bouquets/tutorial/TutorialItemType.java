/*
 * Step kinds; TutorialSequence builds Grow, Click, SelectGroup and Collect steps and ends with
 * End.
 */
package ru.fensadex.apps.bouquets.tutorial;

public enum TutorialItemType {
    Click, Grow, SelectGroup, Collect, End
}
