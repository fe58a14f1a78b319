/*
 * Single-method callback that receives one result value of type O.
 */
package activityresult;

public interface ResultCallback<O> {
  void onResult(O result);
}
