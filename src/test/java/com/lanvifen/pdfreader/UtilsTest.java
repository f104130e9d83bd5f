/*
 * Checks that Utils.cut and Utils.cutBy drop a character that crosses the limit instead of
 * splitting it.
 */
package com.lanvifen.pdfreader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void cutsDropAMultiByteCharacterThatCrossesTheLimit() {
        assertEquals("a", Utils.cut("a\u00e9", 2));
        assertEquals("a\ud83d\ude00", Utils.cutBy("a\ud83d\ude00b", 5));
        assertEquals("a", Utils.cutBy("a\ud83d\ude00b", 4));
    }
}
