package abid.pricereminder;

import abid.pricereminder.data.database.PriceReminderDbHelper;
import abid.pricereminder.synch.SyncManager;
import abid.pricereminder.synch.SyncService;

import android.app.Application;

import java.lang.reflect.Field;

/**
 * The test application (robolectric.properties): Robolectric makes a new one for every test but keeps
 * the classes, so the app's per-process singletons (the database helper, the cached sync account and
 * the sync adapter)
 * are dropped here, as if each test ran in a new process.
 */
public class FreshProcessApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      // The old helper is closed before it is dropped, so its connection does not stay open into
      // the next test.
      PriceReminderDbHelper helper = (PriceReminderDbHelper) clear(PriceReminderDbHelper.class, "instance");
      if (helper != null) {
        helper.close();
      }
      clear(SyncManager.class, "newAccount");
      clear(SyncService.class, "syncAdapter");
    } catch (ReflectiveOperationException e) {
      // A renamed or missing field fails the run, rather than letting state leak between tests.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Reads a static field, sets it to null and returns the old value.
   */
  private static Object clear(Class<?> owner, String name) throws ReflectiveOperationException {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    Object old = field.get(null);
    field.set(null, null);
    return old;
  }
}
