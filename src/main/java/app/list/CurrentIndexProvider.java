/*
 * Interface for objects that report their current index as an int.
 */
package app.list;

/**
 * 用于获取当前索引
 */
public interface CurrentIndexProvider {
  int getCurrentIndex();
}
