/*
 * Lets a request callback be told to stop reporting results.
 */
package ee.syrenor.image.request;

public interface Cancelable {
  void cancel();
}
