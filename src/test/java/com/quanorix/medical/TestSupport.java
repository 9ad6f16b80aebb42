package com.quanorix.medical;

import android.app.Application;
import android.os.Looper;

import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.Navigator;
import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: the app keeps state in statics that outlive one test.
 */
public final class TestSupport {

    /**
     * Forgets the database, the kiosk's cached colours, the folder path and Picasso (whose loader
     * thread ends with the test that started it), so each test starts like a new process.
     */
    public static void resetStatics() throws Exception {
        // Fields are set to null by name; a renamed field fails with NoSuchFieldException.
        setStatic(DBManager.class, "instance", null);
        setStatic(Picasso.class, "singleton", null);
        setStatic(KioskFragment.class, "mColorsText", null);
        Navigator.clearPathStack();
    }

    /**
     * Resets the statics and opens the database, as the app's start does.
     */
    public static Application openDatabase() throws Exception {
        resetStatics();
        // init has to come after the reset, which drops the previous DBManager instance.
        Application app = RuntimeEnvironment.getApplication();
        DBManager.init(app);
        return app;
    }

    public static void setStatic(Class<?> _class, String _field, Object _value) throws Exception {
        Field field = _class.getDeclaredField(_field);
        // setAccessible also allows private fields; a static field takes null as its target
        // object.
        field.setAccessible(true);
        field.set(null, _value);
    }

    /**
     * Runs the main looper until the condition holds; background threads (network, parser,
     * downloads) post their results to it. Fails after the timeout.
     */
    public static void idleUntil(Callable<Boolean> _condition, long _timeoutMs) throws Exception {
        // This is a wall-clock deadline; the condition is checked after each drain of the main
        // looper.
        long end = System.currentTimeMillis() + _timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (_condition.call()) {
                return;
            }
            // The short pause lets background threads post results before the next drain.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in " + _timeoutMs + " ms");
    }

    /**
     * @return the item with the given id from the stand-in server's catalogue, stubs/data/catalog.json
     */
    public static JsonObject catalogItem(int _id) throws IOException {
        try (FileReader reader = new FileReader("stubs/data/catalog.json")) {
            // The "catalog" array is read, ids are compared as integers, and the first match wins.
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("catalog")) {
                if (element.getAsJsonObject().get("id").getAsInt() == _id) {
                    return element.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("no item " + _id);
    }

    /**
     * Stores every item of the stand-in server's catalogue, as the app stores a parsed item.
     */
    public static void storeCatalog(boolean _downloaded) throws IOException {
        // The file is read again on every call.
        try (FileReader reader = new FileReader("stubs/data/catalog.json")) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("catalog")) {
                // Every item gets the same downloaded flag; the other two flags are always false.
                DBManager.getInstance().storeDataItem(DataItem.buildItem(element.getAsJsonObject()), _downloaded, false, false);
            }
        }
    }
}
