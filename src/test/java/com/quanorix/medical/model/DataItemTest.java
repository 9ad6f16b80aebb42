package com.quanorix.medical.model;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.quanorix.medical.TestSupport;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.parser.ParserListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataItemTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.openDatabase();
    }

    @Test
    public void buildItemReadsFullJsonAndDefaultsNullParts() throws Exception {
        DataItem issue = DataItem.buildItem(TestSupport.catalogItem(101));
        assertEquals("Kardiologia 1-2026", issue.getName());
        assertEquals(30, issue.getOrder());
        assertEquals(3, issue.getPages().size());
        assertEquals(5, issue.getActions().size());
        assertEquals(2, issue.getActions().get(0).getExtras().getPhotos().size());
        assertEquals(1999, issue.getPayments().getPrice());
        assertEquals(101, issue.getSettings().getId());

        JsonObject json = TestSupport.catalogItem(102);
        for (String key : new String[]{"actions", "pages", "settings", "payments"}) {
            json.add(key, JsonNull.INSTANCE);
        }
        DataItem bare = DataItem.buildItem(json);
        assertTrue(bare.getActions().isEmpty());
        assertTrue(bare.getPages().isEmpty());
        assertNotNull(bare.getSettings());
        assertFalse(bare.getPayments().isBought());
    }

    @Test
    public void parserReportsFailureOnMissingKey() throws Exception {
        JsonObject broken = TestSupport.catalogItem(101);
        broken.remove("kolejnosc");
        JsonArray catalog = new JsonArray();
        catalog.add(broken);
        final boolean[] failed = {false};
        new DataModelParser(RuntimeEnvironment.getApplication()).parseResult(catalog, new ParserListener() {
            public void onParseStarted() {
            }

            public void onElementParsed(DataItem _data) {
            }

            public void onParseFinished(List<DataItem> _resultList) {
            }

            public void onParseFinishedBackgroundThread(List<DataItem> _resultList) {
            }

            public void onParseFailed() {
                failed[0] = true;
            }
        });
        TestSupport.idleUntil(() -> failed[0], 5000);
    }

    @Test
    public void equalsWithEntityWritesChangedPriceOfUnboughtItem() throws Exception {
        DBManager db = DBManager.getInstance();
        db.storeDataItem(DataItem.buildItem(TestSupport.catalogItem(101)), false, false, false);
        JsonObject json = TestSupport.catalogItem(101);
        json.getAsJsonObject("payments").addProperty("price", 2499);

        assertTrue(DataItem.buildItem(json).equals(db.getItemById(101)));
        assertEquals(2499, db.getItemById(101).getPayments().getPrice());

        db.storeDataItem(DataItem.buildItem(TestSupport.catalogItem(102)), false, false, false);
        JsonObject bought = TestSupport.catalogItem(102);
        bought.getAsJsonObject("payments").addProperty("price", 1);
        DataItem.buildItem(bought).equals(db.getItemById(102));
        assertEquals(1499, db.getItemById(102).getPayments().getPrice());
    }

    @Test
    public void entityEqualsDeletesStoredActionTheNewItemLacks() throws Exception {
        DBManager db = DBManager.getInstance();
        db.storeDataItem(DataItem.buildItem(TestSupport.catalogItem(101)), false, false, false);
        JsonObject json = TestSupport.catalogItem(101);
        json.getAsJsonArray("actions").remove(4);

        DataItemEntity stored = db.getItemById(101);
        assertTrue(stored.equals(DataItem.buildItem(json)));
        assertEquals(null, db.getActionById(305));
        assertNotNull(db.getActionById(304));
    }

    @Test
    public void updateKeepsEveryIncomingAction() throws Exception {
        DBManager db = DBManager.getInstance();
        JsonObject json = TestSupport.catalogItem(101);
        while (json.getAsJsonArray("actions").size() > 1) {
            json.getAsJsonArray("actions").remove(1);
        }
        db.storeDataItem(DataItem.buildItem(json), false, false, false);

        db.updateDataItem(db.getItemById(101), DataItem.buildItem(TestSupport.catalogItem(101)), true);
        assertEquals(5, db.getItemById(101).getActions().size());
        assertEquals(2, db.getActionById(301).getPhotos().size());
        assertEquals("+48221234567", db.getActionById(305).getFullLink());
    }

    @Test
    public void paymentModelIsStoredAsEntity() throws Exception {
        DBManager db = DBManager.getInstance();
        db.storePayment(DataItem.buildItem(TestSupport.catalogItem(101)).getPayments());
        assertEquals(1, db.getPaymentsAll().size());
        assertEquals(1999, db.getPaymentsAll().get(0).getPrice());
    }
}
