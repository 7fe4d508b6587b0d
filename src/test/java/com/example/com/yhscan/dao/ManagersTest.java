/*
 * Runs each of the three table managers through one cycle against Robolectric's application
 * context: start empty, insert two rows, query by a two-column where clause, update one row,
 * delete it, and check what remains. The assertions expect a query with no match to return null
 * rather than an empty list, and queryAll to list rows in insertion order. The last test opens the
 * inspect-lot table first and then uses LossManger on the same database.
 */
package com.example.com.yhscan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.com.yhscan.entity.InspectLot;
import com.example.com.yhscan.entity.Lgort;
import com.example.com.yhscan.entity.LossRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The three table managers insert, query (null when nothing matches), update and delete. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ReflectionHelpers sets these static fields by name, so renaming a field in a manager makes
     * this step throw before any test runs.
     */
    @Before
    public void freshManagers() {
        // process-wide singletons: one per test, on this test's database files
        ReflectionHelpers.setStaticField(LossManger.class, "lossManager", null);
        ReflectionHelpers.setStaticField(LgortManger.class, "lgortManager", null);
        ReflectionHelpers.setStaticField(InspectLotManger.class, "inspectLotManager", null);
    }

    @Test
    public void lossManger() {
        LossManger m = LossManger.getInstance(app);
        // On a fresh table the result is null, not an empty list.
        assertNull(m.queryAll());
        // The checks only need insert's result to be positive.
        assertTrue(m.insert(new LossRate("500501000638", "1100", "0.015")) > 0);
        assertTrue(m.insert(new LossRate("500501000578", "1100", "0.02")) > 0);
        // The placeholders are filled in order from the arguments: material number first, factory
        // second.
        String where = "material_number=? and factory=?";
        assertEquals("[500501000638-1100-0.015]", m.query(null, where, new String[]{"500501000638", "1100"}, null, null, null, null).toString());
        // The same material under factory 1200 matches no row, so the result is null.
        assertNull(m.query(null, where, new String[]{"500501000638", "1200"}, null, null, null, null));
        // Exactly one row matches both keys, so update reports one changed row, and the other
        // material keeps 0.02.
        assertEquals(1, m.update(new LossRate("500501000638", "1100", "0.018"), where, "500501000638", "1100"));
        // The updated row keeps its place ahead of the second row.
        assertEquals("[500501000638-1100-0.018, 500501000578-1100-0.02]", m.queryAll().toString());
        assertEquals(1, m.delete(where, "500501000638", "1100"));
        assertEquals("[500501000578-1100-0.02]", m.queryAll().toString());
    }

    @Test
    public void lgortManger() {
        LgortManger m = LgortManger.getInstance(app);
        assertNull(m.queryAll());
        assertTrue(m.insert(new Lgort("1100", "1001", "原料库")) > 0);
        assertTrue(m.insert(new Lgort("1100", "2001", "成品库")) > 0);
        String where = "factory=? and local=?";
        assertEquals("[1100-2001-成品库]", m.query(null, where, new String[]{"1100", "2001"}, null, null, null, null).toString());
        // Factory 1200 has no rows at all, so this query also returns null.
        assertNull(m.query(null, where, new String[]{"1200", "2001"}, null, null, null, null));
        assertEquals(1, m.update(new Lgort("1100", "2001", "成品二库"), where, "1100", "2001"));
        assertEquals("[1100-1001-原料库, 1100-2001-成品二库]", m.queryAll().toString());
        assertEquals(1, m.delete(where, "1100", "2001"));
        assertEquals("[1100-1001-原料库]", m.queryAll().toString());
    }

    @Test
    public void inspectLotManger_sharesLossDbWithLossManger() {
        InspectLotManger m = InspectLotManger.getInstance(app); // opens loss.db before LossManger does
        assertNull(m.queryAll());
        // Both lots share the same code, so PRUEFLOS alone tells them apart in the where clause.
        String code = "100125_000000500501000638_20261203_1", where = "code2=? and PRUEFLOS=?";
        assertTrue(m.insert(new InspectLot(code, "8900021", "MES1000")) > 0);
        assertTrue(m.insert(new InspectLot(code, "8900022", "MES2000")) > 0);
        // query returns a list, and get(0) reads its single match.
        assertEquals("MES1000", m.query(null, where, new String[]{code, "8900021"}, null, null, null, null).get(0).getZMESJYP());
        assertNull(m.query(null, where, new String[]{code, "8900023"}, null, null, null, null));
        assertEquals(1, m.update(new InspectLot(code, "8900021", "MES1001"), where, code, "8900021"));
        assertEquals("MES1001", m.query(null, where, new String[]{code, "8900021"}, null, null, null, null).get(0).getZMESJYP());
        assertEquals(1, m.delete(where, code, "8900021"));
        // Once 8900021 is deleted, the only row left is 8900022.
        assertEquals("8900022", m.queryAll().get(0).getPRUEFLOS());
        assertEquals(1, m.queryAll().size());
        // the loss table lives in the same file
        assertTrue(LossManger.getInstance(app).insert(new LossRate("500501000638", "1100", "0.015")) > 0);
        // LossManger sees just its own row, because loss rates and inspect lots are kept in
        // separate tables.
        assertEquals(1, LossManger.getInstance(app).queryAll().size());
        // The loss insert leaves the inspect-lot count unchanged at one.
        assertEquals(1, m.queryAll().size());
    }
}
