/*
 * Creates the storage and repository implementations that screens use. The database-backed ones
 * take the shared mDaoSession from the App application object, reached by casting
 * getApplicationContext(). The banner and category repositories take only a lookup key string.
 * Each call builds a new instance, so callers do not share one repository.
 */
package prinonor.disneyjigsaw_goo;

import android.content.Context;

import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.storage.BannerRepositoryImpl;
import prinonor.disneyjigsaw_goo.storage.CategoryRepositoryImpl;
import prinonor.disneyjigsaw_goo.storage.PuzzlePackRepositoryImpl;
import prinonor.disneyjigsaw_goo.storage.PuzzleStorageImpl;
import prinonor.disneyjigsaw_goo.storage.RecentlyPlayedRepositoryImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.BannerRepository;
import prinonor.disneyjigsaw_goo.storage.interfaces.CategoryRepository;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzlePackRepository;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzleStorage;
import prinonor.disneyjigsaw_goo.storage.interfaces.RecentlyPlayedRepository;

/**
 * Provides the production implementations of the storage and repository interfaces.
 */
public class Injection {

  /**
   * The context's application must be an App; any other Application subclass makes this cast throw
   * ClassCastException.
   */
  public static PuzzleStorage providePuzzleStorage(Context context) {
    App application = (App) context.getApplicationContext();
    return new PuzzleStorageImpl(application.mDaoSession);
  }

  public static BannerRepository provideBannerRepository(String LOOKUP) {
    return new BannerRepositoryImpl(LOOKUP);
  }

  public static CategoryRepository provideCategoryRepository(String LOOKUP) {
    return new CategoryRepositoryImpl(LOOKUP);
  }

  public static RecentlyPlayedRepository provideRecentlyPlayedRepository(Context context) {
    App application = (App) context.getApplicationContext();
    return new RecentlyPlayedRepositoryImpl(application.mDaoSession);
  }

  /**
   * The activity serves both as the repository's context and as the source of the App session, so
   * the repository is tied to that activity's lifetime.
   */
  public static PuzzlePackRepository providePuzzlePackRepository(BaseIABActivity activityContext, String LOOKUP) {
    App application = (App) activityContext.getApplicationContext();
    return new PuzzlePackRepositoryImpl(activityContext, application.mDaoSession, LOOKUP);
  }
}
