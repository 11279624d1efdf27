/*
 * Loads the text table from resource 6, for which load reports 2. It checks lookups by id in the
 * first and then the second selected language, including ids from 9000 up that come from the
 * campaign entries.
 */
package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import unnamed.Text;
import unnamed.TileLoader;

class TextTableTest {
    @Test
    void textsComeFromTheSelectedLanguageAndTheCampaignEntries() throws Exception {
        TileLoader.init(null);
        assertEquals(2, TileLoader.load(aa.readResource(6)));
        TileLoader.select(0);
        TileLoader.activate(1);
        assertEquals("Play", Resources.getText(10).toString());
        assertNull(Resources.getText(15));
        Text entry = Resources.getText(9003);
        assertEquals("Stage 4", entry.toString());
        // As asserted, 9003 gives stage 4, and 9100 and 9129 give the locked stages 1 and 30;
        // 9030, 9099 and 9130 give null.
        assertEquals("Stage 30 (locked)", Resources.getText(9129).toString());
        assertNull(Resources.getText(9030));
        assertNull(Resources.getText(9099));
        assertNull(Resources.getText(9130));

        TileLoader.select(1);
        assertEquals("Spielen", Resources.getText(10).toString());
        // the slot re-reads its entries' texts into the objects they already hold
        r.refreshSlot();
        assertEquals("Etappe 4", entry.toString());
        assertEquals("Etappe 1 (gesperrt)", Resources.getText(9100).toString());
    }
}
