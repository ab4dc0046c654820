/*
 * Single-method interface for components that can be told to refresh.
 */
package app.list;

public interface Refreshable {
  public void refresh();
}
