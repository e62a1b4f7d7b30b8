/*
 * Tracks request callbacks by tag: register, release after each outcome, remove when an error
 * calls for it.
 */
package ee.syrenor.image.request;

import ee.syrenor.base.dto.RetrofitError;

public interface RequestManager {

  Cancelable register(Cancelable req, String tag);

  boolean shouldRemove(RetrofitError r);

  void remove(String tag);

  void release(String tag);
}
