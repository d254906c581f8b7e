/*
 * Supplies the text shown for the list section at a given position.
 */
package app.fastscroll;

public interface SectionTextProvider {

    CharSequence getSectionText(int position);
}
