package com.renbevia.renbevia.home.contacts;

/**
 * Supplies the fast-scroll bubble label for any adapter position.
 */
public interface BubbleTextGetter {
    /**
     * This method should return the one or two letters to be shown on the scroll bubble to
     * represent the section at this position.
     * @param pos the position to get the popup text from
     * @return the text to show.
     */
    String getTextToShowInBubble(int pos);
}
