/*
 * Two-hook callback contract: a primary and a secondary action.
 */
package app.util;

public interface ActionCallback {

    void onPrimaryAction();

    void onSecondaryAction();
}
